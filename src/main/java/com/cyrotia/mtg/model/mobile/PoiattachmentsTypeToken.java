/*
 * Captures List<NamedList> as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.NamedList;

import java.util.List;

public class PoiattachmentsTypeToken extends TypeToken<List<NamedList>> {

}
