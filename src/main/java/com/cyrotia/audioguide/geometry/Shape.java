package com.cyrotia.audioguide.geometry;

/**
 * A region that can test whether it contains a coordinate.
 */
public interface Shape {
    /**
     * Checks whether this shapes contains coordinate c.
     *
     * @param c point
     */
    public boolean contains(Coordinate2 c);
}
