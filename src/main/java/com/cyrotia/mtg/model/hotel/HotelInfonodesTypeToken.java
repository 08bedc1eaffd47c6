/*
 * Captures Map<String,Node> for Gson adapter lookups of HotelInfo's nodes.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class HotelInfonodesTypeToken extends TypeToken<Map<String,Node>> {
}
