/*
 * Reacts to the closing of the route filter popup: saves the node's filter state, closes any open
 * sub-filter popup, clears the active sub-filter key and reapplies the filters.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.widget.PopupWindow;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

final class RouteFilterPopupDismissListener implements PopupWindow.OnDismissListener {
    final HotelInfoRouteActivity activity;

    RouteFilterPopupDismissListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        this.activity.saveNodeFilterState();
        if (this.activity.subFilterPopup != null) {
            this.activity.subFilterPopup.popup.dismiss();
        }
        this.activity.activeSubFilterKey = null;
        this.activity.applyFilters();
        // On size class 0, or size class 1 in portrait, the filtered counts are also recomputed.
        if (AGActionBarActivity.screenSizeClass == 0 || (AGActionBarActivity.screenSizeClass == 1 && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            this.activity.applyFiltersAndCount();
        }
    }
}
