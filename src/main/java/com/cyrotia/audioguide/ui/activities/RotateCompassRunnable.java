package com.cyrotia.audioguide.ui.activities;

/**
 * Keeps the compass view rotated to match the map's current rotation each time it runs.
 */
final class RotateCompassRunnable
implements Runnable {
    final RouteActivity activity;

    RotateCompassRunnable(RouteActivity routeActivity) {
        this.activity = routeActivity;
    }

    @Override
    public final void run() {
        this.activity.compassView.setRotation(this.activity.mapFragment.mapView.getMapRotation());
    }
}
