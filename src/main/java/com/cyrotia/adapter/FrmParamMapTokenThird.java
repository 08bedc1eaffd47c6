/*
 * Subclass of TypeToken that captures Map<String, FrmParam> as a full generic type.
 */
package com.cyrotia.adapter;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.contact.FrmParam;

import java.util.Map;

public final class FrmParamMapTokenThird extends TypeToken<Map<String, FrmParam>> {
}
