/*
 * Marker type for anything the player can report as its current item; it declares no methods.
 */
package com.cyrotia.audioguide.hardware.player;

public interface Playable {

}
