/*
 * Type token that fixes Map<Language, String> for QuestionAnswer's texts adapter.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

public class QuestionAnswertextsTypeToken extends TypeToken<Map<Language, String>> {

}
