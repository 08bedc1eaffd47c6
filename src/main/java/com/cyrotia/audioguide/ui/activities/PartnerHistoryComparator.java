/*
 * Orders partner history entries by sortKey in descending order, so larger keys come first; the
 * comparator holds no state, so one shared instance is used.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

final class PartnerHistoryComparator implements Comparator<PartnerHistoryData> {
    public static final PartnerHistoryComparator INSTANCE = new PartnerHistoryComparator();

    private PartnerHistoryComparator() {
    }

    @Override
    public final int compare(PartnerHistoryData historyData1, PartnerHistoryData historyData2) {
        return historyData2.sortKey.compareTo(historyData1.sortKey);
    }
}
