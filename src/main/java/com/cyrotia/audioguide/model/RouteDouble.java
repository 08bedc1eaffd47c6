/*
 * Pairs two RouteItem objects. Each is stored as a new RouteItem built from the given item's code,
 * name, summary, photo, distance and duration, and a null argument leaves its slot null.
 */
package com.cyrotia.audioguide.model;

public class RouteDouble {
	private RouteItem route1 = null;
	private RouteItem route2 = null;

	public RouteDouble() {
	}

	public RouteDouble(RouteItem ri1, RouteItem ri2) {
		super();
		if (ri1 != null) {
			// The stored item is a different instance from the argument and carries only these six
			// values.
			setRoute1(new RouteItem(ri1.code, ri1.name, ri1.summary, ri1.photo, ri1.getDistanceMeters(), ri1.getDurationMinutes()));
		}
		if (ri2 != null) {
			setRoute2(new RouteItem(ri2.code, ri2.name, ri2.summary, ri2.photo, ri2.getDistanceMeters(), ri2.getDurationMinutes()));
		}
	}

	public RouteItem getRoute1() {
		return route1;
	}

	public RouteItem getRoute2() {
		return route2;
	}

	public void setRoute1(RouteItem route1) {
		this.route1 = route1;
	}

	public void setRoute2(RouteItem route2) {
		this.route2 = route2;
	}

}
