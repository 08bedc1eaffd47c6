/*
 * Declares how a cluster of type C is built from a frame shape and a list of points.
 */
package com.cyrotia.audioguide.cluster;

import com.cyrotia.audioguide.geometry.Coordinate2;
import com.cyrotia.audioguide.geometry.Shape;

import java.util.List;

public interface ClusterFactory<P extends Coordinate2, F extends Shape, C extends Cluster<P, F, C>> {

    public C create(F frame, List<P> points);

}
