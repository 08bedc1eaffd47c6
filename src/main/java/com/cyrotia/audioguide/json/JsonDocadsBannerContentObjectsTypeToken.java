/*
 * Gives Gson the full Map<String, AdsBannerContentDocWrapper> type for adsBannerContentObjects.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.reflect.TypeToken;

public class JsonDocadsBannerContentObjectsTypeToken extends TypeToken<java.util.Map<java.lang.String, AdsBannerContentDocWrapper>> {
}
