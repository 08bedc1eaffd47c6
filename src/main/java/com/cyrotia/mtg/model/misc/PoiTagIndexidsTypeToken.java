/*
 * Captures Set<String> as a reified generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public class PoiTagIndexidsTypeToken extends TypeToken<Set<String>> {
}
