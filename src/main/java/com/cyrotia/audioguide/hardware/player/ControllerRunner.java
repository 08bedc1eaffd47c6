/*
 * Builds a controller in a fixed order: createItem first, because prepare reads the item it makes,
 * then getController.
 */
package com.cyrotia.audioguide.hardware.player;

public final class ControllerRunner {

    public static HardwareController build(ControllerBase controller) {
        controller.createItem();
        controller.prepare();
        return controller.getController();
    }
}
