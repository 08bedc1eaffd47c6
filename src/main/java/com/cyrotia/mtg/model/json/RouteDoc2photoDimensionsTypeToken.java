/*
 * Gives Gson the full Map<String, int[]> type, which erasure would otherwise lose.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class RouteDoc2photoDimensionsTypeToken extends
		TypeToken<Map<String, int[]>> {

}
