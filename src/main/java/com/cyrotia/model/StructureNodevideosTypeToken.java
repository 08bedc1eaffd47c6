/*
 * Captures List<Map<Language, VideoFile>> as a runtime type, so Gson rebuilds each map in the
 * list.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.Language;

import java.util.List;
import java.util.Map;

public class StructureNodevideosTypeToken extends TypeToken<List<Map<Language, VideoFile>>> {
}
