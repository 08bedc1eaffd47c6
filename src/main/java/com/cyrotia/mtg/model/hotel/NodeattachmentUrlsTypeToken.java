/*
 * Subclassing TypeToken fixes the generic type List<String> for Gson lookups.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NodeattachmentUrlsTypeToken extends TypeToken<List<String>> {
}
