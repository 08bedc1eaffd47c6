/*
 * Type token for List<String>, used for Question's selectedAnswerIds.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QuestionselectedAnswerIdsTypeToken extends TypeToken<List<String>> {

}
