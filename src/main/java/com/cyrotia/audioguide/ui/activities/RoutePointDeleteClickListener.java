package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Hides and resets the edit panel, then deletes the captured point from the route editor.
 */
final class RoutePointDeleteClickListener
implements View.OnClickListener {
    final RouteActivity activity;
    final Point point;

    RoutePointDeleteClickListener(RouteActivity routeActivity, Point point) {
        this.activity = routeActivity;
        this.point = point;
    }

    @Override
    public final void onClick(View view) {
        this.activity.editPanel.hideMenu();
        this.activity.editPanel.clearEditedData();
        this.activity.routeEditorPanel.removePoint(this.point);
    }
}
