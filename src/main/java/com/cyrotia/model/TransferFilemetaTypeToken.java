/*
 * Captures Map<Meta, Object> as a Gson type token for the meta map's adapter.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class TransferFilemetaTypeToken extends TypeToken<Map<Meta, Object>> {
}
