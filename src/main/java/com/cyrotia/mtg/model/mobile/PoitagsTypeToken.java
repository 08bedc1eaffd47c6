/*
 * Captures List<String> as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PoitagsTypeToken extends TypeToken<List<String>> {

}
