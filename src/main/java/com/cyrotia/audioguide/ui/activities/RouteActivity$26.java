package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Reopens the edit panel in edit mode for the captured point, without resetting it first.
 */
final class RouteActivity$26
implements View.OnClickListener {
    final RouteActivity this$0;
    final Point val$pt;

    RouteActivity$26(RouteActivity routeActivity, Point point) {
        this.this$0 = routeActivity;
        this.val$pt = point;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.editPanel.hideMenu();
        this.this$0.editPanel.setEditMode(true);
        this.this$0.editPanel.editRoutePoint(this.val$pt);
    }
}
