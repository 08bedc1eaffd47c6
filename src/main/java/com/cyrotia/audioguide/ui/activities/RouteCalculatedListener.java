/*
 * Receives routing events and shows their results on the activity's map. When data loading
 * finishes, it refreshes the calculate-route and transport buttons. When a path arrives, it
 * dismisses any progress dialog and removes every earlier transport path and marker from both the
 * map and AppData. A null path then gets a not-found tip; otherwise the path is drawn in violet
 * and its formatted distance is shown for 5 seconds.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.Paint;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;

final class RouteCalculatedListener implements GraphHoperEventListener {
	final FastMapActivity activity;

	RouteCalculatedListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onDataLoadingFinished() {
		activity.updateCalcRouteButton();
		activity.updateTransportButton();
	}

	@Override
	public final void onPathCalculated(ArrayList<LatLng> path,
	        double distance,
	        long timeInMillis) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			// Nulling the field after dismissing means a later callback finds no dialog and skips
			// the dismiss.
			activity.progressDialog = null;
		}

		for (RoutePath routePath : AppData.getInstance().getTransportPaths()) {
			activity.mapView.removePath(routePath);
		}
		// The list is cleared only after each stored path has been removed from the map, so no
		// drawn path loses its reference while still shown.
		AppData.getInstance().getTransportPaths().clear();

		for (Marker m : AppData.getInstance().getTransportMarkers()) {
			activity.mapView.removeMarker(m);
		}
		AppData.getInstance().getTransportMarkers().clear();

		// The old transport overlays are cleared even when no route was found, leaving the map
		// with no route drawn.
		if (path == null) {
			activity.showTimedDialog(3000, activity.getString(R.string.could_not_find_route));
		}
		else {
			RoutePath routePath = new RoutePath();
			routePath.points = path;
			Paint linePaint = new Paint();
			linePaint.setColor(activity.getResources().getColor(R.color.color_violet));
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(10.0f);
			routePath.paint = linePaint;
			// The new path is kept in AppData as the calculated route and also added to the map.
			AppData.getInstance().setCalculatedRoutePath(routePath);
			activity.mapView.addPath(routePath);
			activity.mapView.invalidate();

			activity
			        .showTimedDialog(5000, activity.getString(R.string.route_distance)
			                        + " "
			                        + CommonUtils.formatDistance(distance));
		}
	}
}
