package com.cyrotia.mtg.model.json;

/**
 * Captures List<String> for targetIds, so Gson keeps the element type at runtime.
 */
public class AdsBannerContentDoctargetIdsTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<java.lang.String>> {
}
