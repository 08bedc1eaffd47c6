/*
 * Captures List<Question> so Gson reads each element as a Question.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.hotel.Question;

import java.util.List;

public class NodeDocuserProfileTypeToken extends TypeToken<List<Question>> {}
