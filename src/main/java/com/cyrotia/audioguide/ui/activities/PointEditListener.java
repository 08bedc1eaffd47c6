/*
 * Click handler bound to one route point. It closes the edit panel's menu, switches the panel into
 * edit mode and then loads that point for editing.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

final class PointEditListener implements View.OnClickListener {
	final FastMapActivity activity;

	final Point point;

	PointEditListener(FastMapActivity activity, Point point) {
		super();
		this.activity = activity;
		this.point = point;
	}

	@Override
	public final void onClick(View view) {
		activity.editPanel.hideMenu();
		activity.editPanel.setEditMode(true);
		activity.editPanel.editRoutePoint(point);
	}
}
