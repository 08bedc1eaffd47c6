/*
 * Starts picking a new map position for one route point. A click centres the route area on the
 * edited route's first point, or on the map centre when there is no route or it has no points. It
 * then closes the edit menu, shows a 3-second tip and installs a marker selector in AppData. On
 * selection, the selector writes the coordinates into the point, reloads the edited route into the
 * editor, shows the calculation area and saves the route as a favourite.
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

final class PointSelectClickListener implements View.OnClickListener {
	final FastMapActivity activity;

	final Point point;

	PointSelectClickListener(FastMapActivity activity, Point point) {
		super();
		this.activity = activity;
		this.point = point;
	}

	@Override
	public final void onClick(View view) {
		UserRoute editedUserRoute = AppData.getInstance()
		        .getEditedUserRoute();
		if (editedUserRoute == null || editedUserRoute.getPoints().isEmpty()) {
			activity.showRouteArea(activity.mapView.getMapCenter());
		}
		else {
			Point firstPoint = editedUserRoute.getPoints().get(0);
			activity.showRouteArea(new LatLng(firstPoint.getLat().doubleValue(),
			        firstPoint.getLng().doubleValue()));
		}

		activity.editPanel.hideMenu();
		activity.showTimedDialog(3000,
		        activity.getString(R.string.planning_tool_select_point_tip));

		AppData.getInstance().setPositionSelector(new MarkerSelectListener() {
			@Override
			final public boolean onMarkerSelected(LatLng latLng, Marker marker) {
				// Clearing the selector first makes it one-shot, so later map selections no longer
				// reach this point.
				AppData.getInstance().setPositionSelector(null);
				point.setLat(latLng.getLat());
				point.setLng(latLng.getLng());
				activity.routeEditorPanel.loadRoute(AppData.getInstance()
				        .getEditedUserRoute());
				activity.showRouteCalculationArea();
				FavoritesHelper.addFavoriteRoute(AppData.getInstance()
				        .getEditedUserRoute());
				activity.mapView.getZoomLevel();
				return false;
			}
		});
	}
}
