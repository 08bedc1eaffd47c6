package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Reopens the edit panel in edit mode for the captured point, without resetting it first.
 */
final class RoutePointEditClickListener
implements View.OnClickListener {
    final RouteActivity activity;
    final Point point;

    RoutePointEditClickListener(RouteActivity routeActivity, Point point) {
        this.activity = routeActivity;
        this.point = point;
    }

    @Override
    public final void onClick(View view) {
        this.activity.editPanel.hideMenu();
        this.activity.editPanel.setEditMode(true);
        this.activity.editPanel.editRoutePoint(this.point);
    }
}
