/*
 * Declares an empty class, held as a field by each ClusterImpl.
 */
package com.cyrotia.audioguide.cluster.impl;

public final class ClusterSupport {
}
