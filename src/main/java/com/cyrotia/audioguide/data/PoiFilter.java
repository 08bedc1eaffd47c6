package com.cyrotia.audioguide.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Link filter for POIs: the link's params are passed on, and "poiList" holds the ids of the
 * POIs whose tags match the link's "filters".
 */
public class PoiFilter extends BasicFilter implements IFilter {
    private static final String TAG = "PoiFilter";

    public PoiFilter() {
    }

    /**
     * @return true if the POI has a tag starting with one of the filter tags
     */
    private boolean filterByTag(PoiTagKeys poi, List<String> filterTags) {
        if (poi.getTagKeys() == null) {
            return false;
        }
        for (String ft : filterTags) {
            for (String tag : poi.getTagKeys()) {
                if (tag.startsWith(ft)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no filter tags every POI is listed.
     */
    private ArrayList<String> getFilteredList() {
        ArrayList<String> filteredList = new ArrayList<>();
        List<String> filterTags = Collections.emptyList();
        if (inputParams.get("filters") != null) {
            filterTags = (List<String>) inputParams.get("filters");
        }
        for (PoiTagKeys poi : AppData.getInstance().getPOITagKeys()) {
            if ((filterTags.isEmpty() || filterByTag(poi, filterTags)) && !filteredList.contains(poi.getPoiId())) {
                filteredList.add(poi.getPoiId());
            }
        }
        return filteredList;
    }

    @Override
    public void apply(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
        if (inputParams.get("params") instanceof Map) {
            params.putAll((Map<String, Object>) inputParams.get("params"));
        }
        params.put("poiList", getFilteredList());

        if (inputParams.containsKey("activity")) {
            activityToStart = getActivityByName((String) inputParams.get("activity"));
        } else {
            activityToStart = ".hotels.HotelInfoPOIStaticGridActivity";
        }
    }
}
