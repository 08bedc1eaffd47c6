/*
 * Models a circle as a center coordinate and a radius, testing membership with the haversine
 * distance from GeoMath, reading the center's Y as latitude and X as longitude.
 */
package com.cyrotia.audioguide.geometry;

import com.cyrotia.audioguide.geo.GeoMath;

public class Circle implements Shape {
    public Coordinate2 center;

    public Double radius;

    public Circle() {
    }

    public Circle(Coordinate2 c, Double d) {
        this.center = c;
        this.radius = d;
    }

    public Circle(Double lat, Double lng, Double radius) {
        this(new Point2(lat, lng), radius);
    }

    /**
     * Radius must be non-null, since the comparison unboxes it; a point exactly at radius counts
     * as inside.
     */
    public final boolean contains(Coordinate2 c) {
        return GeoMath.haversineDistance(
                    c.getY(), c.getX(),
                    center.getY(), center.getX()
               ) <= radius;
    }

    @Override
    public String toString() {
        return "Circle(c=" + center.toString() + ", r=" + radius + ")";
    }
}
