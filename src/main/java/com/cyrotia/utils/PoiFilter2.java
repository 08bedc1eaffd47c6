/*
 * Filters POIs by a case-insensitive substring match on their titles and returns a new list.
 */
package com.cyrotia.utils;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.AGPoi;

import java.util.ArrayList;
import java.util.List;

public final class PoiFilter2 {

    public static List<AGPoi> filterPoisByTitle(final String query, List<AGPoi> pois) {

        final List<AGPoi> filteredList = new ArrayList<>();

        // A null or empty input is replaced by the destination POIs from AppData.
        if(pois == null || pois.isEmpty()) {
            pois = AppData.getInstance().getDestAGPOIs();
        }

        // An empty query keeps every POI, and query must be non-null.
        if (query.isEmpty()) {
            filteredList.addAll(pois);
        } else {
            for (final AGPoi agPOI : pois) {
                // POIs with null titles are skipped. "Old Town" matches the query "town" because
                // both sides are lowercased.
                if (agPOI.poi.getTitle() != null &&
                        agPOI.poi.getTitle().toLowerCase(
                                AGApplication.getAppContext().getResources().getConfiguration().locale
                        ).contains(query.toLowerCase())) {
                    filteredList.add(agPOI);
                }
            }
        }
        return filteredList;
    }
}
