package com.cyrotia.mtg.model.mobile;

/**
 * Corners are kept as four separate floats; nothing checks that north lies above south or east
 * above west.
 */
public class BoundingBox {

    private float north;
    private float south;
    private float east;
    private float west;

    public BoundingBox() {}

    /**
     * Arguments go in the order north, south, east, west, which is not the order of the getters; a
     * swapped pair is stored as given.
     */
    public BoundingBox(float n, float s, float e, float w) {
        north = n;
        south = s;
        east  = e;
        west  = w;
    }

    public float getEast() {
        return east;
    }

    public float getNorth() {
        return north;
    }

    public float getSouth() {
        return south;
    }

    public float getWest() {
        return west;
    }

    public void setEast(float east) {
        this.east = east;
    }

    public void setNorth(float north) {
        this.north = north;
    }

    public void setSouth(float south) {
        this.south = south;
    }

    public void setWest(float west) {
        this.west = west;
    }
}
