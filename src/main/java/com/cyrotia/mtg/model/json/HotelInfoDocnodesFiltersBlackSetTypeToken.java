/*
 * Carries Set<String> to Gson for HotelInfoDoc.nodesFiltersBlackSet reads and writes.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public class HotelInfoDocnodesFiltersBlackSetTypeToken extends TypeToken<Set<String>>{
}
