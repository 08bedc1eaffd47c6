/*
 * Captures the Map<String, String> type for Gson adapter lookup at runtime.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NodeDocinternalRefsTypeToken extends TypeToken<Map<String, String>> {}
