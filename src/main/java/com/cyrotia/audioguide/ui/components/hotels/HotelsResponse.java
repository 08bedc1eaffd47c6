/*
 * Wrapper for a JSON object with a hotels array; @Expose marks the field for Gson's exposure
 * filter.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HotelsResponse {
    @Expose
    public List<HotelInfo2> hotels;
}
