/*
 * Type token for List<Shape>, letting Gson find the adapter for AGPoi.areas.
 */
package com.cyrotia.audioguide.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.audioguide.geometry.Shape;

import java.util.List;

public final class AGPoiListToken extends TypeToken<List<Shape>> {
}
