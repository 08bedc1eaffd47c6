package com.cyrotia.audioguide.data;

import java.util.List;

/**
 * The tag keys of one POI.
 */
public class PoiTagKeys {
    private final String poiId;
    private final List<String> tagKeys;

    public PoiTagKeys(String poiId, List<String> tagKeys) {
        this.poiId = poiId;
        this.tagKeys = tagKeys;
    }

    public String getPoiId() {
        return poiId;
    }

    public List<String> getTagKeys() {
        return tagKeys;
    }
}
