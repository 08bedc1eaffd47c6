/*
 * Reifies List<Double> so Gson can resolve an adapter at runtime.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoDaysDatatemperature_meanTypeToken extends TypeToken<List<Double>> {}
