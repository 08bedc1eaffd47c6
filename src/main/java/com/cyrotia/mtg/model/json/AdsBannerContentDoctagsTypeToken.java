package com.cyrotia.mtg.model.json;

/**
 * Captures List<String> for tags, so Gson keeps the element type at runtime.
 */
public class AdsBannerContentDoctagsTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<java.lang.String>> {
}
