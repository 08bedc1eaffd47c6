package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.mtg.model.hotel.FilterParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdvFilter extends BasicFilter implements IFilter {
    private static final String TAG = "AdvFilter";

    public AdvFilter() {
    }

    /**
     * An ad passes only if the tag check passes and params holds a "type" string that contains the
     * ad's type as a substring.
     */
    private boolean filterAdv(AdsEntry adv, FilterParameters fp) {

        boolean inResult = true;

        // USE TAGS
        if (!fp.getTags().isEmpty()) {
            // With no filter tags the tag check is skipped entirely.
            inResult = filterByTag(adv, fp);
        }

        // check param TYPE
        return inResult && fp.getParams().containsKey("type") && adv.type != null
                && ((String) fp.getParams().get("type")).contains(adv.type);
    }

    /**
     * @return true if object has at least one from filtered tags. If filtered tags list is empty, no tags are checked
     */
    private boolean filterByTag(AdsEntry o, FilterParameters fp) {
        // Matches by prefix: filter tag "food" accepts ad tag "food_italian".
        List<String> filterTags = fp.getTags();

        for (String ft : filterTags) {
            if (o.tagKeys == null) {
                // Replaces a null tag list on the shared AdsEntry itself; an ad with no tags never
                // matches.
                o.tagKeys = new ArrayList<>();
            }
            for (String tag : o.tagKeys) {
                if (tag.startsWith(ft)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Result holds campaign ids in the order AdsManager returns ads.
     */
    private ArrayList<String> getFilteredList() {
        ArrayList<String> filteredList = new ArrayList<>();
        AdsManager mgr = AdsManager.getInstance();
        List<AdsEntry> advList = mgr.getAds();

        FilterParameters fp = new FilterParameters();
        if (inputParams.containsKey("filters")) {
            // "filters" must hold a List and "params" a Map, or the cast fails here.
            fp.setTags((List<String>) inputParams.get("filters"));
        }
        if (inputParams.containsKey("params")) {
            fp.setParams((Map<String, Object>)inputParams.get("params"));
        }

        for (AdsEntry adv : advList) {
            if (filterAdv(adv, fp)) {
                filteredList.add(adv.campaignId);
            }
        }

        return  filteredList;
    }

    @Override
    public void apply(Map<String, Object> inputParams) {
        // Must be set before getFilteredList, which reads the field.
        this.inputParams = inputParams;
        params.put("advList", getFilteredList());

        //выбираем активити где мы же не знаем какое активити выбирали для запроса
        if (inputParams.containsKey("activity")) {
            // An unknown name yields "" from getActivityByName.
            activityToStart = getActivityByName((String)inputParams.get("activity"));
        } else {
            //возвращаем то которое всегда действует по умолчанию
            activityToStart = ".hotels.HotelInfoAdvertisementsGridActivity";
        }
    }

}
