/*
 * List<Integer> token that MeteoHoursData uses when handling field id 626.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoHoursDataprecipitation_probabilityTypeToken extends TypeToken<List<Integer>> {}
