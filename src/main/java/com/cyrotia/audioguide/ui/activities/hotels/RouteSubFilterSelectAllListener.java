/*
 * Selects or clears every child option of a sub-filter from the select-all button, choosing the
 * direction from the button's tag and then redrawing the list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;

final class RouteSubFilterSelectAllListener implements View.OnClickListener {
    final HotelInfoRouteActivity activity;
    final FilterOption parentOption;

    RouteSubFilterSelectAllListener(HotelInfoRouteActivity activity, FilterOption option) {
        this.activity = activity;
        this.parentOption = option;
    }

    @Override
    public final void onClick(View view) {
        // A null tag makes the tap do nothing.
        Object obj = activity.subFilterPopup.selectAllButton.getTag();
        if (obj != null) {
            int count = 0;
            // The filled state is recognised from either a resource path string or the drawable
            // id; a filled button means all children were selected, so the tap clears them, and
            // any other tag selects them all.
            if (obj instanceof String && (obj.equals("res/drawable/ic_background_square_2.xml")) || (obj instanceof Integer && (Integer) obj == R.drawable.ic_background_square_2)) {
                count = 1;
            }
            boolean select = count == 0;
            if (select) {
                for (FilterOption child : parentOption.getChildren()) {
                    child.selected = true;
                }
                activity.subFilterPopup.selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
                activity.subFilterPopup.selectAllButton.setTag(R.drawable.ic_background_square_2);
            } else {
                for (FilterOption child : parentOption.getChildren()) {
                    child.selected = false;
                }
                activity.subFilterPopup.selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
                activity.subFilterPopup.selectAllButton.setTag(R.drawable.ic_background_square);
            }
            activity.subFilterPopup.adapter.notifyDataSetChanged();
            // The adapter is set on the list again after notifyDataSetChanged.
            activity.subFilterPopup.listView.setAdapter(activity.subFilterPopup.adapter);
        }
    }
}
