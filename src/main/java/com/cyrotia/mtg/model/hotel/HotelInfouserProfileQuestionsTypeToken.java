/*
 * Captures List<Question> for Gson adapter lookups of HotelInfo's userProfileQuestions.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HotelInfouserProfileQuestionsTypeToken extends TypeToken<List<Question>> {
}
