/*
 * Subclassing TypeToken keeps List<ContactMeta> available at runtime for Gson's adapter lookup in
 * Wifi.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.adapter.ContactMeta;

import java.util.List;

public class WifiinetConnsTypeToken
    extends TypeToken<List<ContactMeta>>
{}
