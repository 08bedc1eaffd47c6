/*
 * Captures the Map from String to BoundingBox type so Gson keeps both type arguments.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.BoundingBox;

import java.util.Map;

public class MapPropertyDocrouteFindingAreasTypeToken extends TypeToken<Map<String, BoundingBox>> {}
