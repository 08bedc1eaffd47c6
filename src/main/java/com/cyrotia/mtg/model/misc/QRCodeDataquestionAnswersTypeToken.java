/*
 * Captures List<Question> so QRCodeData can read and write its answers through a Gson list
 * adapter.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.hotel.Question;

import java.util.List;

public class QRCodeDataquestionAnswersTypeToken extends TypeToken<List<Question>> {

}
