/*
 * Stores objects as JSON strings in the app preferences under a key and reads them back with Gson.
 * A missing or empty stored string loads as null, and saving a null object or using a null key
 * does nothing. The Type overload serves generic types such as lists, whose element type a Class
 * cannot carry.
 */
package com.cyrotia.audioguide.geo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrotia.audioguide.AppPreferences;

import java.lang.reflect.Type;

public final class PreferenceJson {
    public static <K> K loadObject (final String prefId, final Class<K> clazz) {
        if (prefId == null) {
            return null;
        }

        final String json = AppPreferences.getInstance().getStringByKey(prefId);
        K result = null;

        if ( ! (json == null || json.length() == 0)) {
            final Gson gson = new GsonBuilder().create();
            result = gson.fromJson(json, clazz);
        }

        return result;
    }

    public static <K> K loadObject (final String prefId, final Type clsType) {
        // Unlike the Class overload, this one returns null for a null type rather than for a null
        // key.
        if (clsType == null) {
            return null;
        }
        final String json = AppPreferences.getInstance().getStringByKey(prefId);
        K result = null;

        if ( ! (json == null || json.length() == 0)) {
            final Gson gson = new GsonBuilder().create();
            result = gson.fromJson(json, clsType);
        }

        return result;
    }

    public static void saveObject (final String prefId, final Object obj) {
        if (prefId == null || obj == null) {
            return;
        }

        final Gson gson = new GsonBuilder().create();
        final String json = gson.toJson(obj);

        final AppPreferences prefs = AppPreferences.getInstance();
        prefs.setString(prefId, json);
    }
}
