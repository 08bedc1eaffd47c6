package com.cyrotia.audioguide.geometry;

import java.util.Comparator;

/**
 * Compares {@link Coordinate2} objects using the x value.
 */

public final class PointXComparator implements Comparator<Coordinate2> {

    @Override
    public final int compare(final Coordinate2 source, final Coordinate2 target) {
        // Double.compareTo orders NaN last and -0.0 before 0.0.
        return source.getX().compareTo(target.getX());
    }
}
