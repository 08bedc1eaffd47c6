/*
 * Subclassing TypeToken captures List<FormRequest> so Gson sees the full generic type.
 */
package com.cyrotia.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class FormRequestListToken extends TypeToken<List<FormRequest>> {
}
