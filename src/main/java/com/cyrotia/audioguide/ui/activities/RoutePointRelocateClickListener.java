/*
 * Click listener that moves one point of the route being edited to a position the user picks on
 * the map. A click shows the route-finding area around the route's first point or the map centre,
 * hides the edit menu, shows a one-second tip, and installs a position selector. The selector
 * updates the point's coordinates, reloads and redraws the edited route, stores it as a favourite,
 * and re-applies the current zoom.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

final class RoutePointRelocateClickListener
implements View.OnClickListener {
    /**
     * Kept for the selector callback, which updates this point and the activity's panels after the
     * click has returned.
     */
    final RouteActivity activity;
    final Point point;

    RoutePointRelocateClickListener(RouteActivity routeActivity, Point point) {
        this.activity = routeActivity;
        this.point = point;
    }

    @Override
    public final void onClick(View view) {
        UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute();
        // Passes the first point of the edited route to drawRouteFindingArea, or the map centre when there
        // is no edited route or it has no points.
        if (editedUserRoute != null && !editedUserRoute.getPoints().isEmpty()) {
            Point firstPoint = editedUserRoute.getPoints().get(0);
            this.activity.drawRouteFindingArea(new LatLng(firstPoint.getLat().doubleValue(), firstPoint.getLng().doubleValue()));
        } else {
            this.activity.drawRouteFindingArea(this.activity.mapFragment.mapView.getMapCenter());
        }
        this.activity.editPanel.hideMenu();
        this.activity.showTimedDialog(1000L, this.activity.getString(R.string.planning_tool_select_point_tip));
        AppData.getInstance().setPositionSelector(new MarkerSelectListener(){

            @Override
            public final boolean onMarkerSelected(LatLng latLng, Marker marker) {
                // The selector clears itself first, so only the first map selection after the
                // click moves the point.
                AppData.getInstance().setPositionSelector(null);
                point.setLat(latLng.getLat());
                point.setLng(latLng.getLng());
                activity.routeEditorPanel.loadRoute(AppData.getInstance().getEditedUserRoute());
                activity.refreshRouteArea();
                FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                activity.mapFragment.onZoomChanged(activity.mapFragment.mapView.getZoomLevel());
                return false;
            }
        });
    }

}
