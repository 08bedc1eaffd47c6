/*
 * Axis-aligned rectangle defined by a min and a max corner, with a containment test that treats x
 * as longitude in degrees.
 */
package com.cyrotia.audioguide.geometry;

public class BoundingBox2 implements Shape {

	final private static String TAG = BoundingBox2.class.getSimpleName();
	public Coordinate2 minCorner;
	public Coordinate2 maxCorner;


	public BoundingBox2() {};
	
	public BoundingBox2(Coordinate2 minCorner, Coordinate2 maxCorner) {
		this.minCorner = minCorner;
		this.maxCorner = maxCorner;
	}

	public BoundingBox2(Double x0, Double y0, Double x1, Double y1) {
		this(new Point2(x0, y0), new Point2(x1, y1));
	}

	@Override
	public final boolean contains(Coordinate2 point) {
		// A point a full turn away from the box is shifted by 360; e.g. for a box spanning x 170
		// to 190, a point at -175 becomes 185, which is inside.
		double x = point.getX();
		// longitude wrap-around
		if (point.getX() - minCorner.getX() >= 360d) {
			x = point.getX() - 360d;
		} else if (maxCorner.getX() - point.getX() >= 360d) {
			x = point.getX() + 360d;
		}
		// Points on any of the four edges count as inside.
		return    x      >= minCorner.getX() 
		       && x      <= maxCorner.getX() 
		       && point.getY() >= minCorner.getY() 
		       && point.getY() <= maxCorner.getY();
	}

	@Override
	public String toString() {
		return "minX: " + minCorner.getX() + " minY: " + minCorner.getY() + " maxX: " + maxCorner.getX() + " maxY: " + maxCorner.getY();
	}
	
}
