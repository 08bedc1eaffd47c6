package com.cyrotia.audioguide.url;

public interface UrlResolverListener {
    void onUrlResolved(String hotelId, String destinationId);
}
