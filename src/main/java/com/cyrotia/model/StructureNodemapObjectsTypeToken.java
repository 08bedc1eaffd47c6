/*
 * Captures List<String> as a runtime type so Gson keeps the element type.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StructureNodemapObjectsTypeToken extends TypeToken<List<String>> {
}
