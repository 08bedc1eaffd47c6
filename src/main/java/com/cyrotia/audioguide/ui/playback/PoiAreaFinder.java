/*
 * Finds POIs around a position and tests how close a position is to a route segment. The
 * constructor loads the POIs from AppData and indexes them in a cluster tree that spans the whole
 * longitude and latitude range. findPois queries that tree either with a plain near radius or,
 * when the far radius is positive, keeps only POIs that have an area shape containing the
 * position. isBetween projects the position onto a segment in planar coordinates and stores the
 * result in a shared Projection, which getNearRadius and getFarRadius read afterwards.
 */
package com.cyrotia.audioguide.ui.playback;

import static com.cyrotia.audioguide.geo.GeoMath.degreesToMeters;
import static com.cyrotia.audioguide.geo.GeoMath.degreesToMetersAtLatitude;
import static com.cyrotia.audioguide.geo.GeoMath.planarDistance;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.location.Location;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.LocatedBase;
import com.cyrotia.audioguide.cluster.impl.ClusterFactoryImpl;
import com.cyrotia.audioguide.cluster.impl.ClusterImpl;
import com.cyrotia.audioguide.cluster.impl.ClusterTreeBuilder;
import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Circle;
import com.cyrotia.audioguide.geometry.Shape;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PoiAreaFinder implements PoiLocator {

	private ClusterTreeBuilder<AGPoi, ClusterImpl<AGPoi>, ClusterFactoryImpl<AGPoi>> treeBuilder = null;

	private ClusterImpl<AGPoi> root = null;

	private List<AGPoi> pois;

	private Projection projection = new Projection();

	/**
	 * Used by isBetween both as slack beyond each end of the segment and as the largest sideways
	 * distance; getHeading returns it.
	 */
	private double threshold = 50D;

	public PoiAreaFinder() {
		treeBuilder = new ClusterTreeBuilder<>();
		BoundingBox2 mapBounds = new BoundingBox2(-180D, -90D, 180D, 90D);
		ClusterFactoryImpl<AGPoi> clusterFactory = new ClusterFactoryImpl<>();

		if (pois == null) {
			pois = AppData.getInstance().getPOIs(true);
		}

		root = treeBuilder.build(mapBounds, clusterFactory, pois);
	}
	
	@Override
	public double getNearRadius() {
		return projection.param;
	}

	@Override
	public double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
		return planarDistance(degreesToMetersAtLatitude(lat1, lng1),
							degreesToMeters(lat1),
							degreesToMetersAtLatitude(lat2, lng2),
							degreesToMeters(lat2));
	}

	@Override
	public List<AGPoi> findPois(Location location, double nearRadius, double farRadius) {
		// With a positive far radius, the tree returns candidates within farRadius, POIs without
		// areas are dropped, and only those whose area contains the location are kept; a HashSet
		// removes duplicates, so the order of the returned list is not defined.
		if (farRadius > 0) {
			new StringBuilder("==getPOIsAround==: POIs without areas: ").append(CommonUtils.listItemsToString(getPoisInRange(location, nearRadius)));

			if (root == null) {
				return null;
			}
			Set<AGPoi> result = filterVisiblePois(
					filterPoisWithAreas(root.findNear(new Circle(location.getLongitude(), location.getLatitude(), farRadius))), location);
			new StringBuilder("getPOIsAroundWithAreas - found ").append(result.size()).append(" POIs around.");
			return new ArrayList<>(result);
		}
		else {
			return getPoisInRange(location, nearRadius);
		}
	}
	
	@Override
	public boolean isBetween(Location location, LatLng latLng1, LatLng latLng2) {
		double lat = location.getLatitude();
		double x = degreesToMetersAtLatitude(lat, location.getLongitude()),
				y = degreesToMeters(lat);
		double x1 = degreesToMetersAtLatitude(latLng1.getLat(), latLng1.getLng()),
				y1 = degreesToMeters(latLng1.getLat());
		double x2 = degreesToMetersAtLatitude(latLng2.getLat(), latLng2.getLng()),
				y2 = degreesToMeters(latLng2.getLat());

		// If both points coincide, segmentLength is 0 and param becomes 0/0 = NaN, so every
		// comparison fails and the method returns true.
		double segmentLength = planarDistance(x1, y1, x2, y2);
		// position of the location projected onto the segment, measured from its first point
		double param = ((x - x1)*(x2 - x1) + (y-y1)*(y2 - y1)) / segmentLength;
		projection.segmentLength = segmentLength;
		projection.param = param;
		// The location counts as near only if its projection lies between threshold before the
		// first point and threshold past the second; otherwise true is returned and
		// projection.distance keeps its earlier value.
		if(-1 * threshold <= param && param <= segmentLength + threshold) {
			double h = planarDistance(x1, y1, x, y);
			// h is the straight distance from the first point and param is its part along the
			// segment, so this is the perpendicular distance; e.g. segment (0,0)-(100,0) and
			// location (30,40) give param 30, h 50 and distance sqrt(2500-900) = 40, within 50, so
			// false.
			projection.distance = sqrt(pow(h, 2) - pow(param, 2));
			
			if(projection.distance <= threshold) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public double getFarRadius() {
		return projection.segmentLength;
	}
	
	@Override
	public double getHeading() {
		return threshold;
	}

	/**
	 * Keeps POIs with a non-empty area list, in query order.
	 */
	private static List<AGPoi> filterPoisWithAreas(List<AGPoi> list) {
		List<AGPoi> result = new ArrayList<>();
		for (AGPoi poi : list) {
			if (poi.areas != null && !poi.areas.isEmpty()) {
				result.add(poi);
			} else {
				new StringBuilder("POI ").append(poi).append(" HAS NO AREAS!!!!");
			}
		}
		return result;
	}

	private static Set<AGPoi> filterVisiblePois(List<AGPoi> list, Location location) {
		LocatedBase point = new LocatedBase(location);
		Set<AGPoi> result = new HashSet<>();
		for (AGPoi poi : list) {
			new StringBuilder("Testing POI ").append(poi.toString()).append(" for visibility from user location ")
					.append(location.toString());
			// Skips POIs already accepted, so a POI returned twice by the tree is tested only
			// once.
			if (result.contains(poi)) {
				continue;
			}
			if (poi.areas != null && !poi.areas.isEmpty()) {
				for (Shape shape : poi.areas) {
					if (shape.contains(point)) {
						new StringBuilder("+ point lies in iFigure of the type: ").append(shape.getClass().getName());
						result.add(poi);
						// One containing shape is enough, so the remaining shapes are not tested.
						break;
					} else {
						new StringBuilder("- point is not in iFigure of the type: ")
								.append(shape.getClass().getName());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the tree hits within nearRadius with no area test, or null when no tree exists.
	 */
	private List<AGPoi> getPoisInRange(Location location, double nearRadius) {
		if (root == null) {
			return null;
		}

		List<AGPoi> poisInRadius = root.findNear(new Circle(location.getLongitude(), location.getLatitude(), nearRadius));

		return poisInRadius;
	}

	/**
	 * Mutable holder that each isBetween call overwrites and the getters read.
	 */
	final class Projection {
		double param;
		double segmentLength;
		double distance;

		private Projection() {
		}
	}
}
