package com.cyrotia.utils.hotels;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client of the app, so its connection pool and threads are shared.
 */
public class HttpClientProvider {

    private static HttpClientProvider instance;

    public final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpClientProvider getInstance() {
        if (instance == null) {
            instance = new HttpClientProvider();
        }
        return instance;
    }
}
