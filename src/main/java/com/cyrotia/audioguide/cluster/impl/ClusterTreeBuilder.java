/*
 * Builds a cluster tree: the factory makes one root holding all points, then splitToDepth
 * recursively splits each node holding more than 500 points, alternating latitude and longitude
 * splits from one level to the next.
 */
package com.cyrotia.audioguide.cluster.impl;

import com.cyrotia.audioguide.cluster.ClusterFactory;
import com.cyrotia.audioguide.cluster.SplittableCluster;
import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Coordinate2;

import java.util.List;

public final class ClusterTreeBuilder<P extends Coordinate2, C extends SplittableCluster<P, BoundingBox2, C>, F extends ClusterFactory<P, BoundingBox2, C>> {

    private void splitToDepth(C cluster, int maxItems, boolean isByLatitude) {
        // if fits size - no more splits
        if (cluster.size() <= maxItems)
            return;

        if (isByLatitude)
            cluster.splitByLatitude();
        else
            cluster.splitByLongitude();

        // children step
        for (C child : cluster.getChildren())
            splitToDepth(child, maxItems, !isByLatitude);
    }

    public final C build(BoundingBox2 frame, F factory, List<P> points) {
        C root = factory.create(frame, points);
        // Starts with a latitude split; a node of exactly 500 points stays a leaf, while 1200
        // points split into halves near 600 that are split again by longitude.
        splitToDepth(root, 500, true);
        return root;
    }
}
