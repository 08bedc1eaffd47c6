/*
 * List<Double> token used for field id 92 in MeteoHoursData.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoHoursDatasnowfractionTypeToken extends TypeToken<List<Double>> {}
