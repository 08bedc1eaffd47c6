/*
 * Captures Map<String,Object> for Gson adapter lookups of Link's params.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class LinkparamsTypeToken extends TypeToken<Map<String,Object>> {
}
