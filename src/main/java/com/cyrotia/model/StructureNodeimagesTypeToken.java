/*
 * Captures List<ImageFile> as a runtime type so Gson keeps the element type.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StructureNodeimagesTypeToken extends TypeToken<List<ImageFile>> {
}
