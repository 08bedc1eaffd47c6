/*
 * Watches the route search field: shows the clear icon only while the text holds non-blank
 * characters, and starts a SearchWordTask for the current node through the activity's shared
 * debouncer. Only afterTextChanged does any work.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cyrotia.audioguide.ui.components.tasks.SearchWordTask;

import java.util.Date;

final class RouteSearchTextWatcher implements TextWatcher {
    final HotelInfoRouteActivity activity;

    RouteSearchTextWatcher(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Whitespace-only text counts as empty, so the clear icon is hidden for it.
        if (this.activity.filterPopup.searchEdit.getText().toString().trim().isEmpty()) {
            this.activity.filterPopup.clearIcon.setVisibility(View.GONE);
        } else {
            this.activity.filterPopup.clearIcon.setVisibility(View.VISIBLE);
        }
        long timeMillis = new Date().getTime();
        // A task starts only while timestamp is 0. Later edits just move the timestamp
        // forward, so fast typing does not start a task per keystroke.
        if (this.activity.searchDebouncer.timestamp == 0) {
            this.activity.searchDebouncer.timestamp = timeMillis;
            // The task gets the debouncer, the node id and the field's Editable itself rather than
            // a copied string.
            new SearchWordTask(this.activity.searchDebouncer, this.activity.nodeId, this.activity.filterPopup.searchEdit.getText()).execute(new Void[0]);
            return;
        }
        this.activity.searchDebouncer.timestamp = timeMillis;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
