/*
 * Declares the geo queries used to find POIs: heading, whether a location lies between two points,
 * coordinate distance, near and far radii, and radius-based POI search.
 */
package com.cyrotia.audioguide.ui.playback;

import android.location.Location;

import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;

public interface PoiLocator {
	double getHeading();
	boolean isBetween(Location loc, LatLng start, LatLng end);
	double distanceBetween(double lat1, double lon1, double lat2, double lon2);
	double getNearRadius();
	double getFarRadius();
	List<AGPoi> findPois(Location myLoc, double nearRadius, double farRadius);
}
