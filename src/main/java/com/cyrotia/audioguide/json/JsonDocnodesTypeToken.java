/*
 * Gives Gson the full Map<String, Node> type for nodes.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.hotel.Node;

public class JsonDocnodesTypeToken extends TypeToken<java.util.Map<java.lang.String, Node>> {
}
