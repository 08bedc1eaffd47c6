package com.cyrotia.audioguide.cluster.impl;

import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Point2;

public final class RectangleIntersector {

    /**
     * checked stops the recursion. The swapped call runs once with true, so each rectangle's
     * corners are tested against the other rectangle.
     */
    public final <G1 extends BoundingBox2, G2 extends BoundingBox2> boolean intersects(G1 rx, G2 ry, boolean checked) {
        // rectangles intersect when one of them contains a corner of the other,
        // or when they cross so that their extents overlap on both axes
        return
                rx.contains(ry.minCorner)
                        || rx.contains(ry.maxCorner)
                        || rx.contains(new Point2(ry.minCorner.getX(), ry.maxCorner.getY()))
                        || rx.contains(new Point2(ry.maxCorner.getX(), ry.minCorner.getY()))
                        || (!checked && intersects(ry, rx, true))
                        || (rx.minCorner.getX() <= ry.maxCorner.getX() && ry.minCorner.getX() <= rx.maxCorner.getX()
                                && rx.minCorner.getY() <= ry.maxCorner.getY() && ry.minCorner.getY() <= rx.maxCorner.getY());
    }
}
