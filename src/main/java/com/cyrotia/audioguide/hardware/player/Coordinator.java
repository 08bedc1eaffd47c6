/*
 * Builds the controller for one tour stop at index 0. createItem wraps the stop in a PlaybackItem,
 * and prepare picks the controller type from deferred. The constructor sets deferred to true and
 * nothing here changes it, so prepare yields a DeferredController. If createItem has not run, item
 * is null and the controller stays null.
 */
package com.cyrotia.audioguide.hardware.player;

import com.cyrotia.audioguide.hardware.speech.AudioPlayer;
import com.cyrotia.audioguide.model.AGPoi;

public final class Coordinator extends ControllerBase {

    private SimpleController controller;
    private PlaybackItem item;
    private int index;
    private boolean deferred;
    private AGPoi stop;

    public Coordinator(AGPoi poi) {
        controller = null;
        item = null;
        stop = poi;
        index = 0;
        deferred = true;
    }

    @Override
    final void prepare() {
        if (item != null) {
            if (deferred) {
                controller = new DeferredController(AudioPlayer.getInstance(),
                        item);
                return;

            } else {
                controller = new SimpleController(AudioPlayer.getInstance(),
                        item);
            }
        }
    }

    @Override
    final void createItem() {
        item = new PlaybackItem(stop, index);
    }

    @Override
    final HardwareController getController() {
        return controller;
    }
}
