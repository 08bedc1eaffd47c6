/*
 * List<Double> token used by MeteoHoursData for field id 405.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoHoursDatawindspeedTypeToken extends TypeToken<List<Double>> {}
