/*
 * Build contract used by ControllerRunner: make a playback item, prepare a controller for it, then
 * hand that controller back.
 */
package com.cyrotia.audioguide.hardware.player;

public abstract class ControllerBase {

    abstract void prepare();

    abstract void createItem();

    abstract HardwareController getController();

}
