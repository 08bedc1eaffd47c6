/*
 * Gives Gson the List<String> type for reading and writing DestinationInfoDoc.languages.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DestinationInfoDoclanguagesTypeToken extends TypeToken<List<String>>{
}
