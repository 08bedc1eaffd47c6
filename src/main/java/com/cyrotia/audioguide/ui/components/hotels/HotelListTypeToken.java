/*
 * Captures List<HotelInfo2> as a Gson type so hotel lists deserialize with their element type.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class HotelListTypeToken extends TypeToken<List<HotelInfo2>> {
};
