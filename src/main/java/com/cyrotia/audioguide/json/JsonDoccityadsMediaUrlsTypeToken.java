/*
 * Gives Gson the full Map<String, String> type for cityadsMediaUrls.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.reflect.TypeToken;

public class JsonDoccityadsMediaUrlsTypeToken extends TypeToken<java.util.Map<java.lang.String, java.lang.String>> {
}
