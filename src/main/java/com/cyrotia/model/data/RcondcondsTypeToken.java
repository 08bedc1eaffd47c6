/*
 * Captures ArrayList<Rcond> as a concrete type so Gson can find a matching list adapter.
 */
package com.cyrotia.model.data;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RcondcondsTypeToken extends TypeToken<ArrayList<Rcond>> {
}
