/*
 * Mutable rectangle given by north, south, east and west edges, with helpers for its four corners,
 * center and size, and an inclusive test for whether a location lies inside.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Location;

public class BoundingBox {
    public double north;
    public double south;
    public double east;
    public double west;

    public BoundingBox() {
    }

    public BoundingBox(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    /**
     * Dimension 0 of the envelope supplies the west and east edges, dimension 1 the south and
     * north edges.
     */
    public BoundingBox(Envelope env) {
        this.west = env.getMinimum(0);
        this.south = env.getMinimum(1);
        this.east = env.getMaximum(0);
        this.north = env.getMaximum(1);
    }

    /**
     * Plain averages of opposite edges: north 10, south 0, east 20, west 10 gives (5, 15).
     */
    public LatLon getCenter() {
        return new LatLon((north + south) / 2, (east + west) / 2);
    }

    public LatLon getNECornerPoint() {
        return new LatLon(north, east);
    }

    public LatLon getSWCornerPoint() {
        return new LatLon(south, west);
    }

    public LatLon getNWCornerPoint() {
        return new LatLon(north, west);
    }

    public LatLon getSECornerPoint() {
        return new LatLon(south, east);
    }

    public LatLon getSize() {
        return new LatLon(north - south, east - west);
    }


    /**
     * All four edges are inclusive, so a location exactly on the border counts as inside.
     */
    public boolean has(Location l) {
        return l.getLng() >= west && l.getLng() <= east && l.getLat() >= south && l.getLat() <= north;
    }

    @Override
    public String toString() {
        // Prints the edges as west, east, south, north, which is not the constructor's order.
        return "[" + west + ", " + east + ", " + south + ", " + north + "]";
    }
}
