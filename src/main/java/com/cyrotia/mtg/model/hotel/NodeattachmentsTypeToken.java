/*
 * Subclassing TypeToken fixes the generic type List<NamedList> for Gson lookups.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.NamedList;

import java.util.List;

public class NodeattachmentsTypeToken extends TypeToken<List<NamedList>> {
}
