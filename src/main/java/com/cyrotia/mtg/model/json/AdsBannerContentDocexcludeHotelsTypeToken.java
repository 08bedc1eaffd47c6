package com.cyrotia.mtg.model.json;

/**
 * Captures Set<String> for excludeHotels, so Gson keeps the element type at runtime.
 */
public class AdsBannerContentDocexcludeHotelsTypeToken extends com.google.gson.reflect.TypeToken<java.util.Set<java.lang.String>> {
}
