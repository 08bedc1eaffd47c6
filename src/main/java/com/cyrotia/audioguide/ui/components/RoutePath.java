package com.cyrotia.audioguide.ui.components;

import android.graphics.Paint;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

/**
 * A line drawn on the map through its points with its paint. mode and transportType name the
 * means of travel of a route leg, tag marks the path for its owner.
 */
public class RoutePath {
    public ArrayList<LatLng> points = new ArrayList<>();
    public Paint paint;
    public String mode;
    public String transportType;
    public String tag;

    public void addPoint(LatLng point) {
        points.add(point);
    }
}
