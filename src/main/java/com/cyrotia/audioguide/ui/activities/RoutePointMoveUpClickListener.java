package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Hides and resets the edit panel, then moves the captured point up in the route editor.
 */
final class RoutePointMoveUpClickListener
implements View.OnClickListener {
    final RouteActivity activity;
    final Point point;

    RoutePointMoveUpClickListener(RouteActivity routeActivity, Point point) {
        this.activity = routeActivity;
        this.point = point;
    }

    @Override
    public final void onClick(View view) {
        this.activity.editPanel.hideMenu();
        this.activity.editPanel.clearEditedData();
        this.activity.routeEditorPanel.moveUp(this.point);
    }
}
