/*
 * Captures the generic type Set<String> so Gson can find its adapter.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public class NodeIndexadvIdsTypeToken extends TypeToken<Set<String>> {
}
