package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Hides and resets the edit panel, then moves the captured point up in the route editor.
 */
final class RouteActivity$24
implements View.OnClickListener {
    final RouteActivity this$0;
    final Point val$pt;

    RouteActivity$24(RouteActivity routeActivity, Point point) {
        this.this$0 = routeActivity;
        this.val$pt = point;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.editPanel.hideMenu();
        this.this$0.editPanel.clearEditedData();
        ((RouteActivity)this.this$0).routeEditorPanel.moveUp(this.val$pt);
    }
}
