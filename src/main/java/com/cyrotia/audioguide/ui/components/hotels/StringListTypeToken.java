/*
 * Captures List<String> as a Gson type token, keeping the element type for deserialization.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<String>> {
}
