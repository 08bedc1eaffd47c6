/*
 * Captures List<String> so Gson keeps the element type at runtime.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NodeDocadvIdsTypeToken extends TypeToken<List<String>> {}
