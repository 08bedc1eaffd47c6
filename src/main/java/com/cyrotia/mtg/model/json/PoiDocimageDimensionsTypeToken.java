/*
 * Captures Map<String, int[]> for reading and writing PoiDoc imageDimensions.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PoiDocimageDimensionsTypeToken
        extends TypeToken<Map<String, int[]>> {
}
