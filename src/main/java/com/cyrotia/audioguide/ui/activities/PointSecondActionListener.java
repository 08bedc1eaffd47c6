/*
 * Click handler bound to one route point. It closes the edit panel's menu, clears the panel's
 * edited data and then has the route editor move that point down.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

final class PointSecondActionListener implements View.OnClickListener {
	final FastMapActivity activity;

	final Point point;

	PointSecondActionListener(FastMapActivity activity, Point point) {
		super();
		this.activity = activity;
		this.point = point;
	}

	@Override
	public final void onClick(View view) {
		activity.editPanel.hideMenu();
		activity.editPanel.clearEditedData();
		activity.routeEditorPanel.moveDown(point);
	}
}
