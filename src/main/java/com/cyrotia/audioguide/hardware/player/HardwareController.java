/*
 * Base for player controllers that drive one shared AudioPlayerControl device. start and stop do
 * nothing unless a subclass overrides them, and release only pauses the device.
 */
package com.cyrotia.audioguide.hardware.player;

import com.cyrotia.audioguide.hardware.speech.AudioPlayerControl;

public abstract class HardwareController {
    public AudioPlayerControl device;

    protected HardwareController(AudioPlayerControl audioPlayerControl) {
        device = audioPlayerControl;
    }

    public abstract Playable getItem();

    public abstract void onFinish();

    public abstract void onUpdate();

    public void start(int what, boolean resume) {

    }

    public void stop() {

    }

    public final void release() {
        device.pause();
    }
}
