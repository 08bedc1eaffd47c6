package com.cyrotia.audioguide.ui.components;

import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the destination chooser with its cities. Its flag image is images/countries/[id].png;
 * a flag that arrives late refreshes the country's marker. viewType 4 is the row that holds the
 * cities of the expanded country, linkedCountryId the country it belongs to.
 */
public class CityDrawableCallback {
    public String id;
    public String name;
    public LatLng location;
    public List<City> cities = new ArrayList<>();
    public boolean expanded;
    public int viewType;
    public String linkedCountryId;

    public String getName() {
        return name;
    }
}
