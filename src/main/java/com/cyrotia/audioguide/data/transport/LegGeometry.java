package com.cyrotia.audioguide.data.transport;

/**
 * Points of a leg, encoded as "lon lat;" pairs, and their count.
 */
public class LegGeometry {

    private String points;
    private int length;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
