/*
 * Names the generic type Set<Language> so Gson can resolve it for BannerLanguages.exclude.
 */
package com.cyrotia.mtg.model.json;

public class AdsBannerContentDoc$BannerLanguagesexcludeTypeToken extends com.google.gson.reflect.TypeToken<java.util.Set<com.cyrotia.mtg.model.misc.Language>> {
}
