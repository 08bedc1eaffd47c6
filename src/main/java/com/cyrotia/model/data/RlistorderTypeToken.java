/*
 * Captures List<Rorder> so Gson can find an adapter for the order list.
 */
package com.cyrotia.model.data;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RlistorderTypeToken extends TypeToken<List<Rorder>> {
}
