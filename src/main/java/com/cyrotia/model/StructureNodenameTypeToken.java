/*
 * Captures Map<Language, String> as a runtime type for Gson's generic deserialization.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

public class StructureNodenameTypeToken extends TypeToken<Map<Language, String>> {
}
