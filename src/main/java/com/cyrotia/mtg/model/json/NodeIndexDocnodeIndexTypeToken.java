/*
 * Captures the Map from String to NodeIndex type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.NodeIndex;

import java.util.Map;

public class NodeIndexDocnodeIndexTypeToken extends TypeToken<Map<String, NodeIndex>> {}
