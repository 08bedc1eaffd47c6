/*
 * Captures LinkedHashMap<String, PoiTagIndex> as a reified type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

public class PoiTagIndexchildTagsTypeToken extends TypeToken<LinkedHashMap<String, PoiTagIndex>> {
}
