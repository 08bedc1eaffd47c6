/*
 * Captures Map<String, String> so imageNodeIds values are typed as strings.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PoiDocimageNodeIdsTypeToken extends TypeToken<Map<String, String>> {
}
