/*
 * Type token subclass keeping Map<String,BoundingBox> generics for MapArea's routeFindingAreas.
 */
package com.cyrotia.mtg.model.mobile;

@SuppressWarnings("serial")
public class MapArearouteFindingAreasTypeToken extends com.google.gson.reflect.TypeToken<java.util.Map<String,BoundingBox>>{};
