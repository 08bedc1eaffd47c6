/*
 * Captures the nested Map<Language, List<QuestionItem>> as a runtime type, so Gson can rebuild
 * both the map and its lists.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.Language;

import java.util.List;
import java.util.Map;

public class StructureNodequestionItemsTypeToken extends TypeToken<Map<Language, List<QuestionItem>>> {
}
