package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

/**
 * Click handler that lets the user move the captured route point by picking a new position on the
 * map.
 */
final class RouteActivity$22
implements View.OnClickListener {
    final RouteActivity this$0;
    final Point val$pt;

    RouteActivity$22(RouteActivity routeActivity, Point point) {
        this.this$0 = routeActivity;
        this.val$pt = point;
    }

    @Override
    public final void onClick(View view) {
        UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute();
        // Passes the first point of the edited route to drawRouteFindingArea, or the map centre when there
        // is no edited route or it has no points.
        if (editedUserRoute != null && !editedUserRoute.getPoints().isEmpty()) {
            Point firstPoint = (Point) editedUserRoute.getPoints().get(0);
            this.this$0.drawRouteFindingArea(new LatLng(firstPoint.getLat().doubleValue(), firstPoint.getLng().doubleValue()));
        } else {
            this.this$0.drawRouteFindingArea(this.this$0.mapFragment.mapView.getMapCenter());
        }
        this.this$0.editPanel.hideMenu();
        this.this$0.showTimedDialog(1000L, this.this$0.getString(R.string.planning_tool_select_point_tip));
        // The selector is one-shot: it is cleared first on selection, so later taps do not move
        // the point again.
        AppData.getInstance().setPositionSelector(new MarkerSelectListener(){

            @Override
            public final boolean onMarkerSelected(LatLng latLng, Marker marker) {
                AppData.getInstance().setPositionSelector(null);
                RouteActivity$22.this.val$pt.setLat(latLng.getLat());
                RouteActivity$22.this.val$pt.setLng(latLng.getLng());
                ((RouteActivity)RouteActivity$22.this.this$0).routeEditorPanel.loadRoute(AppData.getInstance().getEditedUserRoute());
                RouteActivity$22.this.this$0.refreshRouteArea();
                // Persists the edited route only after the point and editor panel are updated.
                FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                RouteActivity$22.this.this$0.mapFragment.onZoomChanged(RouteActivity$22.this.this$0.mapFragment.mapView.getZoomLevel());
                return false;
            }
        });
    }

}
