/*
 * Closes the sub-filter popup for one parent filter option; when none of its children is selected,
 * the parent is dropped from the expanded keys and from the filter popup.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.FilterOption;

final class RouteSubFilterCloseListener implements View.OnClickListener {
    final HotelInfoRouteActivity activity;
    final FilterOption parentOption;

    RouteSubFilterCloseListener(HotelInfoRouteActivity activity, FilterOption option) {
        this.activity = activity;
        this.parentOption = option;
    }

    @Override
    public final void onClick(View view) {
        // A parent with no children counts as having none selected, so it is removed too.
        boolean none = true;
        for (FilterOption child : parentOption.getChildren()) {
            if (child.selected) {
                none = false;
                break;
            }
        }
        if (none) {
            this.activity.expandedFilterKeys.remove(this.parentOption.key);
            activity.filterPopup.removeFilter(this.parentOption.key);
        }
        // The active sub-filter key and the shade are cleared before the popup is dismissed.
        this.activity.activeSubFilterKey = null;
        if (activity.filterPopup != null) {
            activity.filterPopup.shade.setVisibility(View.GONE);
        }
        activity.subFilterPopup.popup.dismiss();
    }
}
