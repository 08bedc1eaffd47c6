/*
 * Captures ArrayList<String> so Gson can find an adapter for the values list.
 */
package com.cyrotia.model.data;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RcondvaluesTypeToken extends TypeToken<ArrayList<String>> {
}
