/*
 * Captures List<IArea> as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.List;

public class PoiareasTypeToken extends TypeToken<List<IArea>> {

}
