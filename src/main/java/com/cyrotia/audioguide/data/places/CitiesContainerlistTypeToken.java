/*
 * Captures the List<City> type so Gson can pick its adapter.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CitiesContainerlistTypeToken extends TypeToken<java.util.List<City>> {
	
}
