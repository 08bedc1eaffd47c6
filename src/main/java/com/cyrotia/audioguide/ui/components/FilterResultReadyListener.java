package com.cyrotia.audioguide.ui.components;

import com.cyrotia.audioguide.model.AGPoi;

import java.util.List;

/**
 * Receives the POIs that match the current filter.
 */
public interface FilterResultReadyListener {
    void onFilterResultReady(List<AGPoi> pois);
}
