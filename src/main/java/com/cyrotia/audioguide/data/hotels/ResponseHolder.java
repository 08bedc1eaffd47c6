package com.cyrotia.audioguide.data.hotels;

/**
 * Either the parsed reply of a request, or the HTTP status code of a failed one.
 */
public class ResponseHolder<T> {

    private T response;

    private String responseCode;

    public ResponseHolder(String responseCode) {
        this.responseCode = responseCode;
    }

    public ResponseHolder(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
