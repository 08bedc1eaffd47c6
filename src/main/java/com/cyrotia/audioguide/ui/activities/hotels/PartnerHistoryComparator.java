/*
 * Singleton comparator with no state that hands ordering of PartnerHistoryData to a static method
 * on HotelInfoPartnersHistoryActivity, so list sorting there and anywhere else uses the same rule.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

/**
 * Stateless comparator for PartnerHistoryData that uses the ordering from
 * HotelInfoPartnersHistoryActivity.
 */
public final class PartnerHistoryComparator implements Comparator<PartnerHistoryData> {
    /**
     * Shared instance; the private constructor below keeps it the only one.
     */
    public static final PartnerHistoryComparator INSTANCE = new PartnerHistoryComparator();

    private PartnerHistoryComparator() {
    }

    @Override
    public final int compare(PartnerHistoryData data1, PartnerHistoryData data2) {
        return HotelInfoPartnersHistoryActivity.compareBySortKeyDescending(data1, data2);
    }
}
