package com.cyrotia.model;

/**
 * A GeoJSON point; coordinates are [longitude, latitude].
 */
public class Point {

	private double[] coordinates;

	public double[] getCoordinates() {
		return coordinates;
	}
}
