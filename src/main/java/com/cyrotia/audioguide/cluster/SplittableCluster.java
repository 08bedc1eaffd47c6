/*
 * Adds to the cluster contract two operations that turn a node into child clusters, one splitting
 * along latitude and one along longitude.
 */
package com.cyrotia.audioguide.cluster;

import com.cyrotia.audioguide.geometry.Coordinate2;
import com.cyrotia.audioguide.geometry.Shape;

import java.util.Collection;

public interface SplittableCluster<P extends Coordinate2, T extends Shape, C extends SplittableCluster<P, T, C>> extends Cluster<P, T, C> {

    public Collection<C> splitByLatitude();

    public Collection<C> splitByLongitude();
}
