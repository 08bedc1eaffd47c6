/*
 * Captures Map<String, QuestionItem> so Gson reads each value as a QuestionItem.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.hotel.QuestionItem;

import java.util.Map;

public class NodeDocquestionItemsTypeToken extends TypeToken<Map<String, QuestionItem>> {}
