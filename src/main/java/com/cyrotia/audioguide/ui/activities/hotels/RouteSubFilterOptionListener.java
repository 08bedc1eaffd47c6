/*
 * Toggles one child option of a sub-filter and keeps the popup's select-all button in line with
 * the children: the filled square when all are selected, the plain square when none are.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.FilterFullScreenPopup;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;

final class RouteSubFilterOptionListener implements FilterFullScreenPopup.OptionListener {
    final HotelInfoRouteActivity activity;
    final FilterOption parentOption;

    RouteSubFilterOptionListener(HotelInfoRouteActivity activity, FilterOption option) {
        this.activity = activity;
        this.parentOption = option;
    }

    @Override
    public final boolean onOptionSelected(FilterOption option) {
        if (option.selected) {
            option.selected = false;
        } else {
            option.selected = true;
        }
        // With a mix of selected and unselected children neither branch runs, so the button keeps
        // its current look; with no children both flags stay true and the all branch wins.
        boolean all = true;
        boolean none = true;
        for (FilterOption child : parentOption.getChildren()) {
            if (child.selected) {
                none = false;
            } else {
                all = false;
            }
        }
        if (all) {
            activity.subFilterPopup.selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
            // The tag mirrors the background so RouteSubFilterSelectAllListener can read the
            // button's state.
            activity.subFilterPopup.selectAllButton.setTag(R.drawable.ic_background_square_2);
        } else if (none) {
            activity.subFilterPopup.selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
            activity.subFilterPopup.selectAllButton.setTag(R.drawable.ic_background_square);
        }
        activity.subFilterPopup.adapter.notifyDataSetChanged();
        return true;
    }
}
