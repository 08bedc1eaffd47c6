/*
 * Captures Map<String, int[]> so Gson reads each value as an int array.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NodeDocphotoDimensionsTypeToken extends TypeToken<Map<String, int[]>> {}
