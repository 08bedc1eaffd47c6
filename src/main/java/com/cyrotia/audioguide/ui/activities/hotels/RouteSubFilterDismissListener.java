/*
 * Runs when a sub-filter popup closes: resets the parent row's arrow, compares each child option's
 * selection with the snapshot in checkedStates, and refreshes the filter UI only if at least one
 * differs. Without a snapshot only the arrow is reset.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;

final class RouteSubFilterDismissListener implements PopupWindow.OnDismissListener {
    final HotelInfoRouteActivity activity;
    final ImageView arrowView;
    final FilterOption parentOption;

    RouteSubFilterDismissListener(HotelInfoRouteActivity activity, ImageView view, FilterOption option) {
        this.activity = activity;
        this.arrowView = view;
        this.parentOption = option;
    }

    @Override
    public final void onDismiss() {
        this.arrowView.setRotation(0.0f);
        if (this.activity.checkedStates == null) {
            return;
        }
        int i = 0;
        boolean changed = false;
        // checkedStates is read by the child's position, so the snapshot must follow the same
        // child order as getChildren; the loop stops at the first mismatch.
        for (FilterOption child : this.parentOption.getChildren()) {
            if (child.selected && !this.activity.checkedStates.get(i) || !child.selected && this.activity.checkedStates.get(i)) {
                changed = true;
                break;
            } else {
                i++;
            }
        }
        if (changed) {
            // Size class 0, or size class 1 in portrait, gets a full refresh; otherwise the first
            // count from applyFiltersAndCount is shown and the chips and list are rebuilt in
            // place.
            if (AGActionBarActivity.screenSizeClass == 0 || (AGActionBarActivity.screenSizeClass == 1 && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                this.activity.refreshFilterUi(true);
            } else {
                int[] counts = this.activity.applyFiltersAndCount();
                activity.filterPopup.poiFilteredText.setText("" + counts[0]);
                this.activity.rebuildFilterChips();
                activity.filterPopup.filterAdapter.notifyDataSetChanged();
            }
        }
    }
}
