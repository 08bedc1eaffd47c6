package com.cyrotia.audioguide.data.favorites;

import java.util.UUID;

/**
 * A point the user marked on the map, with a generated id.
 */
public class FavoritePoi {

	public String id;
	public String name;
	public String description;
	public double lat;
	public double lng;

	public FavoritePoi(double lat, double lng, String name) {
		this.id = UUID.randomUUID().toString();
		this.lat = lat;
		this.lng = lng;
		this.name = name;
	}
}
