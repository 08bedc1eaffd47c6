/*
 * Gives Gson the Map<String, int[]> type for HotelInfoDoc.logoDimensions.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class HotelInfoDoclogoDimensionsTypeToken extends TypeToken<Map<String, int[]>>{
}
