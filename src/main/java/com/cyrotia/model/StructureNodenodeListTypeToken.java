/*
 * Captures List<String> as a runtime type for Gson despite generic erasure.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StructureNodenodeListTypeToken extends TypeToken<List<String>> {
}
