package com.cyrotia.audioguide.geometry;

import java.util.Comparator;

/**
 * Compares {@link Coordinate2} objects using the y value.
 */

public final class PointYComparator implements Comparator<Coordinate2> {

    @Override
    public final int compare(final Coordinate2 source, final Coordinate2 target) {
        // Same ordering as PointXComparator, applied to y.
        return source.getY().compareTo(target.getY());
    }
}
