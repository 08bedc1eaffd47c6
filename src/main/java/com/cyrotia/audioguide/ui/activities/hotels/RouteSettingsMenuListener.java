/*
 * Handles taps in the route settings popup menu; only the item with index 1 acts, toggling the
 * always-speak preference and updating its checkbox icon.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;

final class RouteSettingsMenuListener implements ItemPopupMenu.ItemClickListener {
    final HotelInfoRouteActivity activity;

    RouteSettingsMenuListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(FilterIconSpec icon, View view) {
        if (icon.index == 1) {
            boolean enabled = AppPreferences.getInstance().isSpeechAlways();
            AppPreferences.getInstance().setSpeechAlways(!enabled);
            // enabled holds the value before the toggle, so a setting that was on now shows the
            // unchecked box.
            if (enabled) {
                this.activity.settingsPopup.setItemIcon(1, R.drawable.box_unchecked_128_white);
            } else {
                this.activity.settingsPopup.setItemIcon(1, R.drawable.box_checked_128_white);
            }
            this.activity.settingsPopup.adapter.notifyDataSetChanged();
            this.activity.settingsPopup.gridView.setAdapter(this.activity.settingsPopup.adapter);
        }
        // Every tap is reported as handled, including items the listener ignores.
        return true;
    }
}
