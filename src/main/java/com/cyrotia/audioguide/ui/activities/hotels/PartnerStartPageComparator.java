/*
 * Singleton comparator with no state that hands ordering of PartnerHistoryData to a static method
 * on HotelInfoStartPageActivity, so the start page and other callers sort with the same rule.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

/**
 * Stateless comparator for PartnerHistoryData that uses the ordering from
 * HotelInfoStartPageActivity.
 */
public final class PartnerStartPageComparator implements Comparator<PartnerHistoryData> {
    /**
     * Shared instance; the private constructor below keeps it the only one.
     */
    public static final PartnerStartPageComparator INSTANCE = new PartnerStartPageComparator();

    private PartnerStartPageComparator() {
    }

    @Override
    public final int compare(PartnerHistoryData data1, PartnerHistoryData data2) {
        return HotelInfoStartPageActivity.compareBySortKeyDescending(data1, data2);
    }
}
