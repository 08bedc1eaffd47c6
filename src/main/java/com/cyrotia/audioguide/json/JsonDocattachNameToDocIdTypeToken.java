/*
 * Gives Gson the full Map<String, String> type for attachNameToDocId.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.reflect.TypeToken;

public class JsonDocattachNameToDocIdTypeToken extends TypeToken<java.util.Map<java.lang.String, java.lang.String>> {
}
