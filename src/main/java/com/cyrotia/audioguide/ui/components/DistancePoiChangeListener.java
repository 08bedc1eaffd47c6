package com.cyrotia.audioguide.ui.components;

/**
 * Called when distances switch between the user's position and the base point.
 */
public interface DistancePoiChangeListener {
    void onDistancePoiChanged();
}
