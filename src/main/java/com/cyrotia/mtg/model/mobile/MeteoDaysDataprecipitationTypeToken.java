/*
 * Type token subclass keeping List<Double> generics available to Gson at runtime.
 */
package com.cyrotia.mtg.model.mobile;

@SuppressWarnings("serial")
public class MeteoDaysDataprecipitationTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<Double>>{};
