package com.cyrotia.audioguide.ui.activities;

/**
 * Keeps the compass view rotated to match the map's current rotation each time it runs.
 */
final class RouteActivity$15
implements Runnable {
    final RouteActivity this$0;

    RouteActivity$15(RouteActivity routeActivity) {
        this.this$0 = routeActivity;
    }

    @Override
    public final void run() {
        this.this$0.compassView.setRotation(this.this$0.mapFragment.mapView.getMapRotation());
    }
}
