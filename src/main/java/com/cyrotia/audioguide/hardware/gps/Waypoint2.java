/*
 * Immutable waypoint holding a position and a name, built only from a WaypointData.
 */
package com.cyrotia.audioguide.hardware.gps;

import com.cyrotia.mtg.model.mobile.LatLng;

import crash.log.util.gpx.WaypointData;

public final class Waypoint2 {
    private LatLng position;
    private String name;

    private Waypoint2(double latitude, double longitude, String name) {
        this.position = new LatLng(latitude, longitude);
        this.name = name;
    }

    /**
     * Package-private, so waypoints are created only inside this package, for example by
     * GpxParser.
     */
    Waypoint2(WaypointData wd) {
        this(wd.lat, wd.lon, wd.name);
    }

    @Override
    public final String toString() {
        // Gives the position alone; the name isn't part of the text.
        return position.toString();
    }


}
