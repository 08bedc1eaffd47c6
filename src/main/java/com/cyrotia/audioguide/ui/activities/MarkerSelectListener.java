/*
 * Callback given a selected map marker and its position; returns a boolean.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

public interface MarkerSelectListener {
    boolean onMarkerSelected(final LatLng latLng, Marker clusterItem);
}
