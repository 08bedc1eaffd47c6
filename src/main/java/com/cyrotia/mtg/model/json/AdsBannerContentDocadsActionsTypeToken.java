package com.cyrotia.mtg.model.json;

/**
 * Captures List<AdsAction> for adsActions, so Gson keeps the element type at runtime.
 */
public class AdsBannerContentDocadsActionsTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<com.cyrotia.model.ads.AdsAction>> {
}
