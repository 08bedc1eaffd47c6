/*
 * Captures the generic type List<List<Location>> for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RegionLocationpolygonsTypeToken extends TypeToken<List<List<Location>>> {
}
