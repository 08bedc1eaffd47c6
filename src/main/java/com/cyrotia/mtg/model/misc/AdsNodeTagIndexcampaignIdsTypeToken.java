/*
 * Carries the generic Set<Integer> type to Gson past type erasure.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public class AdsNodeTagIndexcampaignIdsTypeToken extends
		TypeToken<Set<Integer>> {

}
