/*
 * Captures Map<String, String> so Gson can pick an adapter for the social network map.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class ContactsocialNetworksTypeToken
	extends TypeToken<Map<String, String>>
{
}
