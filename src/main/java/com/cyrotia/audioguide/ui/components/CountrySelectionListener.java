package com.cyrotia.audioguide.ui.components;

/**
 * Called when a country marker is tapped on the destination map.
 */
public interface CountrySelectionListener {
    void onCountrySelected(CityDrawableCallback country);
}
