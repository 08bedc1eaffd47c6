/*
 * Type token subclass keeping List<Integer> generics available to Gson at runtime.
 */
package com.cyrotia.mtg.model.mobile;

@SuppressWarnings("serial")
public class MeteoDaysDatarelativehumidity_minTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<Integer>>{};
