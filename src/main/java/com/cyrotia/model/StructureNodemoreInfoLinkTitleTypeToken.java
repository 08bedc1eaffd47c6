/*
 * Captures Map<Language, String> as a runtime type so Gson keeps both type arguments.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

public class StructureNodemoreInfoLinkTitleTypeToken extends TypeToken<Map<Language, String>> {
}
