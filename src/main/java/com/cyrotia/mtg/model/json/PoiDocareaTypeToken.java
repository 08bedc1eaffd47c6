/*
 * Captures List<Double> so Gson can adapt the PoiDoc area list.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PoiDocareaTypeToken
        extends TypeToken<List<Double>> {
}
