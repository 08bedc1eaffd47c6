/*
 * Captures Map<String, String> as a runtime type for Gson's generic deserialization.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class StructureNodeinternalRefsTypeToken extends TypeToken<Map<String, String>> {
}
