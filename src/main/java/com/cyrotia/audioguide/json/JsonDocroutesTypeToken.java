/*
 * Gives Gson the full Map<String, Route> type for routes.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.Route;

public class JsonDocroutesTypeToken extends TypeToken<java.util.Map<java.lang.String, Route>> {
}
