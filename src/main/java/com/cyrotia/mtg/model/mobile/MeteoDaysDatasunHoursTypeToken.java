/*
 * Type token subclass keeping List<String> generics available to Gson at runtime.
 */
package com.cyrotia.mtg.model.mobile;

@SuppressWarnings("serial")
public class MeteoDaysDatasunHoursTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<String>>{};
