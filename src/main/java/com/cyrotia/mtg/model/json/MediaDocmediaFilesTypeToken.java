/*
 * Captures the nested map-of-maps type, with String keys throughout, for Gson.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MediaDocmediaFilesTypeToken extends TypeToken<Map<String, Map<String, String>>> {}
