/*
 * Captures List<NamedList> so Gson reads each element as a NamedList.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.NamedList;

import java.util.List;

public class NodeDocdocumentsTypeToken extends TypeToken<List<NamedList>> {}
