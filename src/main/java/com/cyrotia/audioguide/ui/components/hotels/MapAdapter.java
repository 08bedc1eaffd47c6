package com.cyrotia.audioguide.ui.components.hotels;

/**
 * Entry of the edit panel's POI map; the panel keeps the map but puts nothing in it.
 */
public final class MapAdapter {
}
