package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/**
 * HTTP status code of a reply and its JSON body as a map.
 */
public class ResponseData {

    private int code;

    private Map<String, Object> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", body=" + body + "}";
    }
}
