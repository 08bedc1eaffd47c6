/*
 * Captures the generic type List<String> so Gson can find its adapter.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NamedListlistTypeToken extends TypeToken<List<String>> {
}
