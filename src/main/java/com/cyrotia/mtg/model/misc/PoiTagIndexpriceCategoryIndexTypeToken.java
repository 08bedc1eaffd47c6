/*
 * Captures TreeMap<Integer, TreeSet<String>> as a reified generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;
import java.util.TreeSet;

public class PoiTagIndexpriceCategoryIndexTypeToken extends TypeToken<TreeMap<Integer, TreeSet<String>>> {
}
