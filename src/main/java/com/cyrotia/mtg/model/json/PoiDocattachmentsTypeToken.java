/*
 * Captures List<NamedList> so Gson builds NamedList elements for attachments.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.NamedList;

import java.util.List;

public class PoiDocattachmentsTypeToken extends TypeToken<List<NamedList>> {
}
