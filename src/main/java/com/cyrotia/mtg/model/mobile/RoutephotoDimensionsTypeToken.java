/*
 * Captures Map<String, int[]> for Route's photoDimensions adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class RoutephotoDimensionsTypeToken extends TypeToken<Map<String, int[]>> {
}
