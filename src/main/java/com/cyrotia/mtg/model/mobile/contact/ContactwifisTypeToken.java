/*
 * Captures List<Wifi> so Gson can pick an adapter for a wifi list.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ContactwifisTypeToken
	extends TypeToken<List<Wifi>>
{
}
