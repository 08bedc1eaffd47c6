/*
 * Gives Gson the Map<String, Object> type for HotelInfoDoc.params.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class HotelInfoDocparamsTypeToken extends TypeToken<Map<String, Object>>{
}
