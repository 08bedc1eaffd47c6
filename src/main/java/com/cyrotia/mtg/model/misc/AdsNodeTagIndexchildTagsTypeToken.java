/*
 * Carries the LinkedHashMap<String, AdsNodeTagIndex> type to Gson past type erasure.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

public class AdsNodeTagIndexchildTagsTypeToken extends
		TypeToken<LinkedHashMap<String, AdsNodeTagIndex>> {

}
