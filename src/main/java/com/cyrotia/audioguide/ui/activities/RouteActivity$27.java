package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.mtg.model.mobile.favorites.Point;

/**
 * Hides and resets the edit panel, then deletes the captured point from the route editor.
 */
final class RouteActivity$27
implements View.OnClickListener {
    final RouteActivity this$0;
    final Point val$pt;

    RouteActivity$27(RouteActivity routeActivity, Point point) {
        this.this$0 = routeActivity;
        this.val$pt = point;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.editPanel.hideMenu();
        this.this$0.editPanel.clearEditedData();
        ((RouteActivity)this.this$0).routeEditorPanel.removePoint(this.val$pt);
    }
}
