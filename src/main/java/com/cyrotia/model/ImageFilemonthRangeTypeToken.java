/*
 * Fixes the generic type List<Integer> for Gson adapter lookup.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ImageFilemonthRangeTypeToken extends TypeToken<List<Integer>> {
}
