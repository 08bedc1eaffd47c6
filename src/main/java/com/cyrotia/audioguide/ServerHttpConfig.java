package com.cyrotia.audioguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import tg.mob.dbtask.HttpConfig;

/**
 * Connection settings of the TG data server, read from the app's default preferences: the server
 * URL (the app's server unless set), and the signed-in user's id and token.
 */
public class ServerHttpConfig implements HttpConfig {

    public static final String KEY_SERVER_URL = "tg_server_url";

    private static final String DEFAULT_SERVER_URL = "https://tours.example";

    private final SharedPreferences preferences;

    public ServerHttpConfig(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String getBaseUrl() {
        return getServerUrl();
    }

    @Override
    public String getServerUrl() {
        return preferences.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * The signed-in user's id, as login and registration keep it; the user's objects are stored
     * under it. Null before the first login or registration.
     */
    @Override
    public String getAuthToken() {
        return HotelInfoPreferences.getUserId().isEmpty() ? null : HotelInfoPreferences.getUserId();
    }

    /**
     * The signed-in user's token, as login and registration keep it, sent with each request as
     * the bearer token.
     */
    @Override
    public String getUserAgent() {
        return HotelInfoPreferences.getToken().isEmpty() ? null : HotelInfoPreferences.getToken();
    }
}
