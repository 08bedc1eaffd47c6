/*
 * Route summary that adds distance and duration as numbers and as text, the path as coordinate
 * points, the waypoints, and a distance text formatted for a given locale.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.List;
import java.util.Locale;

public interface IRoute extends IPoiSummary {

    String getDurationText();

    int getDistanceMeters();

    int getDurationMinutes();

    LatLng[] getPath();

    List<Waypoint> getWaypoints();

    String getDistanceText(Locale locale);

}
