/*
 * Holds boxed X and Y values; the no-argument constructor leaves both null until PointAdapter
 * assigns the package-private fields.
 */
package com.cyrotia.audioguide.geometry;

public class Point2 implements Coordinate2 {
    Double x, y;

    public Point2() {}

    public Point2(Double x, Double y) {
        this.x = x;
        this.y = y;
    }

    public final Double getX() {
        return x;
    }

    public final Double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point: x=" + x + " y=" + y;
    }
}
