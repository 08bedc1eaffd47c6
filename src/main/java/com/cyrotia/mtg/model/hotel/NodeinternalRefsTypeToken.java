/*
 * Subclassing TypeToken fixes the generic type Map<String,String> for Gson lookups.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NodeinternalRefsTypeToken extends TypeToken<Map<String,String>> {
}
