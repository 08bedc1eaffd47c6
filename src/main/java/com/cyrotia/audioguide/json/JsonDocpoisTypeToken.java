/*
 * Gives Gson the full Map<String, Poi> type for pois.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.Poi;

public class JsonDocpoisTypeToken extends TypeToken<java.util.Map<java.lang.String, Poi>> {
}
