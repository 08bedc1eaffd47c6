/*
 * Same build steps as Coordinator for one stop at index 0, except that prepare does nothing.
 * createItem still builds the PlaybackItem, but no controller is made from it, and getController
 * returns the controller field as the constructor left it.
 */
package com.cyrotia.audioguide.hardware.player;

import com.cyrotia.audioguide.model.AGPoi;

public final class SimpleCoordinator extends ControllerBase {

    private SimpleController controller;
    private PlaybackItem item;
    private int index;
    private boolean deferred;
    private AGPoi stop;

    public SimpleCoordinator(AGPoi poi) {
        controller = null;
        item = null;
        stop = poi;
        index = 0;
        deferred = true;
    }

    @Override
    final void prepare() {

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
