package com.cyrotia.mtg.model.json;

/**
 * Captures List<String> for tagKeys, so Gson keeps the element type at runtime.
 */
public class AdsBannerContentDoctagKeysTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<java.lang.String>> {
}
