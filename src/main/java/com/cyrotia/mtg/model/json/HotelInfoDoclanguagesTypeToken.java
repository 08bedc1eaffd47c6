/*
 * Carries List<String> to Gson for HotelInfoDoc.languages adapter lookups.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HotelInfoDoclanguagesTypeToken extends TypeToken<List<String>>{
}
