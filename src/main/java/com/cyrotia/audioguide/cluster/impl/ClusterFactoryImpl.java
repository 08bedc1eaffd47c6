/*
 * Builds ClusterImpl nodes from a bounding box and a point list, giving ClusterTreeBuilder a
 * factory it can call for the root; each call yields a new, unsplit cluster.
 */
package com.cyrotia.audioguide.cluster.impl;

import com.cyrotia.audioguide.cluster.ClusterFactory;
import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Coordinate2;

import java.util.List;

public final class ClusterFactoryImpl<P extends Coordinate2> implements ClusterFactory<P, BoundingBox2, ClusterImpl<P>> {

    @Override
    public final ClusterImpl<P> create(BoundingBox2 frame, List<P> points) {
        return new ClusterImpl<P>(frame, points);
    }
}
