package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

/**
 * Stateless comparator for PartnerHistoryData that uses the ordering from
 * HotelInfoPartnersHistoryActivity.
 */
public final class PartnerHistoryComparator implements Comparator<PartnerHistoryData> {
    public static final PartnerHistoryComparator INSTANCE = new PartnerHistoryComparator();

    private PartnerHistoryComparator() {
    }

    @Override
    public final int compare(PartnerHistoryData obj, PartnerHistoryData obj2) {
        return HotelInfoPartnersHistoryActivity._lambda$WNpilmU2E_zRUcUgji1FVRo_7wI(obj, obj2);
    }
}
