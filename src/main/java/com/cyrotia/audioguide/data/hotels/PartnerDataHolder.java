package com.cyrotia.audioguide.data.hotels;

/**
 * One partner found by the partner search.
 */
public class PartnerDataHolder {

    private String id;
    private String title;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
