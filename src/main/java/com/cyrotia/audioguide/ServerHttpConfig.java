package com.cyrotia.audioguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tg.mob.dbtask.HttpConfig;

/**
 * Connection settings of the TG data server, read from the app's default preferences: the server
 * URL (the app's server unless set) and the user's session token.
 */
public class ServerHttpConfig implements HttpConfig {

    public static final String KEY_SERVER_URL = "tg_server_url";
    public static final String KEY_AUTH_TOKEN = "tg_auth_token";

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
     * The session token; the user's objects are stored under it.
     */
    @Override
    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }

    /**
     * Sent with each request as the bearer token.
     */
    @Override
    public String getUserAgent() {
        return getAuthToken();
    }
}
