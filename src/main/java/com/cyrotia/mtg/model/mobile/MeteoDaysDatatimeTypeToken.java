/*
 * Captures List<String> as a concrete type for Gson adapter lookups.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoDaysDatatimeTypeToken extends TypeToken<List<String>> {}
