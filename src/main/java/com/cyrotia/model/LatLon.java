package com.cyrotia.model;

/**
 * A latitude and longitude pair.
 */
public class LatLon {

	private double lat;
	private double lon;

	public LatLon(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
