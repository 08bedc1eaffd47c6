/*
 * Lets MeteoHoursData fetch a List<Integer> adapter for field id 390.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoHoursDatapictocodeTypeToken extends TypeToken<List<Integer>> {}
