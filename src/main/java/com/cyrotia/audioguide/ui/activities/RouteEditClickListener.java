/*
 * Turns on edit mode in the activity's route editor panel and then refreshes the route it shows.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

final class RouteEditClickListener implements View.OnClickListener {

	final FastMapActivity activity;

	RouteEditClickListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.routeEditorPanel.setEditMode(true);
		activity.routeEditorPanel.refreshRoute();

	}
}
