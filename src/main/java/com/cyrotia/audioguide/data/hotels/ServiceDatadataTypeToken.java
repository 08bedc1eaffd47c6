/*
 * Captures the Map<String,Object> type so Gson can pick its adapter.
 */
package com.cyrotia.audioguide.data.hotels;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class ServiceDatadataTypeToken extends TypeToken<Map<String,Object>> {
	
}
