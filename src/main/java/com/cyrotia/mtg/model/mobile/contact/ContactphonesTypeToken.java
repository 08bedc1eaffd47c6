/*
 * Captures List<Phone> so Gson can pick an adapter for a phone list.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ContactphonesTypeToken
	extends TypeToken<List<Phone>>
{
}
