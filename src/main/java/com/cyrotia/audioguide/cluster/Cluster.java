/*
 * Declares a tree node over points of type P that exposes its child nodes and a size.
 */
package com.cyrotia.audioguide.cluster;

import com.cyrotia.audioguide.geometry.Coordinate2;
import com.cyrotia.audioguide.geometry.Shape;

import java.util.List;

public interface Cluster<P extends Coordinate2, T extends Shape, C extends Cluster<P, T, C>> {

    public List<C> getChildren();

    public int size();
}
