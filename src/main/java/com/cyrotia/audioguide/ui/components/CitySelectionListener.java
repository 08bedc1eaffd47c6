package com.cyrotia.audioguide.ui.components;

import com.cyrotia.audioguide.data.places.City;

/**
 * Called when a city marker is tapped on the destination map.
 */
public interface CitySelectionListener {
    void onCitySelected(City city);
}
