/*
 * Captures List<String> so Gson reads PoiDoc tags as strings.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PoiDoctagsTypeToken
        extends TypeToken<List<String>> {
}
