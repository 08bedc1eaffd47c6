/*
 * Captures the generic type Map<String,int[]> for HotelInfo's logoDimensions adapter lookups.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class HotelInfologoDimensionsTypeToken extends TypeToken<Map<String,int[]>> {
}
