/*
 * Captures Map<String,int[]> as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PoiphotoDimensionsTypeToken extends TypeToken<Map<String,int[]>> {

}
