/*
 * Declares a point read as boxed X and Y values.
 */
package com.cyrotia.audioguide.geometry;

public interface Coordinate2 {

    public Double getX();

    public Double getY();
}
