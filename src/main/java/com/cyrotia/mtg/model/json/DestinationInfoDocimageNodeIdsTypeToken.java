/*
 * Carries Map<String, String> to Gson for DestinationInfoDoc.imageNodeIds adapter lookups.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class DestinationInfoDocimageNodeIdsTypeToken extends TypeToken<Map<String, String>>{
}
