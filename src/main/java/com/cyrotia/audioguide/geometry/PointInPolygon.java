package com.cyrotia.audioguide.geometry;

import com.cyrotia.utils.CommonUtils;

import java.util.Arrays;

public class PointInPolygon implements Shape {
	final private static String TAG = PointInPolygon.class.getSimpleName();
	Coordinate2[] points;
	private static double epsilon = 1e-8;
	
	public PointInPolygon() {};
	
	public PointInPolygon(Coordinate2[] points) {
		this.points = points;
	}

	@Override
	public final boolean contains(Coordinate2 point) {
		// Even-odd rule: counts the polygon edges crossed by a ray from the point towards +x.
		// A point exactly on an edge may be reported as inside or outside.
		
		int polySides = points.length;
		double x = point.getX();
		double y = point.getY();
		
		boolean oddNodes      = false;
		      	
		// corner j is the previous corner, starting with the last one (closing edge)
		double polyX_i, polyY_i;
		// An empty points array throws here. Starting from the last corner adds the closing edge,
		// so the first corner need not be repeated.
		double polyX_j = points[polySides-1].getX();
		double polyY_j = points[polySides-1].getY();

		for (int i = 0; i<polySides; i++) {
			polyX_i = points[i].getX();
			polyY_i = points[i].getY();
			
			// skip horizontal lines
			if (!(Math.abs(polyY_i - polyY_j) < epsilon)) {
				double smaller = polyX_i < polyX_j ? polyX_i : polyX_j;
				double larger = polyX_i < polyX_j ? polyX_j : polyX_i;

				// edges completely left of the point are never crossed
				if (!(x >= larger)
				&& (polyY_i<=y && polyY_j>y
				||  polyY_j<=y && polyY_i>y)) {
					// Edges touching y are half-open, so a shared vertex counts only once. An edge
					// wholly right of the point is crossed without computing the intersection.
					if (x<smaller) { oddNodes = !oddNodes; }
					else if (polyY_i < polyY_j) { // i has the smaller y
						// Horizontal edges were skipped, so the divisor is never zero.
						if (x - polyX_i < (y-polyY_i)/(polyY_j-polyY_i) * (polyX_j-polyX_i)) {
							oddNodes = !oddNodes; // left of line
						}
					} else { // j has the smaller y
						if (x - polyX_j < (y-polyY_j)/(polyY_j-polyY_i) * (polyX_j-polyX_i)) {
							oddNodes = !oddNodes; // left of line
						}
					}
				}
			}
			polyX_j = polyX_i;
			polyY_j = polyY_i;
		}
		
		return oddNodes;
	}

	@Override
	public String toString() {
		return CommonUtils.listItemsToString(Arrays.asList(points));
	}
	
	
}
