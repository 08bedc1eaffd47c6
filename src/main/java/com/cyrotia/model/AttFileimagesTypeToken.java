/*
 * Concrete token capturing List<ImageFile> for Gson adapter lookups.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AttFileimagesTypeToken extends TypeToken<List<ImageFile>> {
}
