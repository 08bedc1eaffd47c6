/*
 * Carries the generic Set<String> type to Gson past type erasure.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public class AdsNodeTagIndexidsTypeToken extends TypeToken<Set<String>> {

}
