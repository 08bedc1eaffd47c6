/*
 * Mutable holder that pairs a route with an integer position.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.mobile.Route;

public final class RouteEntry {
    public Route route;
    public int position;
}
