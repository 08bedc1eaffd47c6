/*
 * Captures List<Question> as a runtime type so Gson keeps the element type.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.hotel.Question;

import java.util.List;

public class StructureNodeuserProfileTypeToken extends TypeToken<List<Question>> {
}
