/*
 * Captures Map<String, Object>; Gson's Object handling chooses value types from the JSON.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NodeDochrefTypeToken extends TypeToken<Map<String, Object>> {}
