/*
 * Captures List<ObjBox> as a runtime type for Gson adapter lookups.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DataBoxobjectsTypeToken extends TypeToken<List<ObjBox>> {
}
