/*
 * Type token for List<QuestionAnswer>, used to read and write Question's answers.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QuestionanswersTypeToken extends TypeToken<List<QuestionAnswer>> {

}
