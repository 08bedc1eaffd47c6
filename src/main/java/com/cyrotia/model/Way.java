package com.cyrotia.model;

/**
 * The way between two trackers of a journal, keyed "startTime|endTime".
 */
public class Way {

	public static enum WTYPE {
		bike,
		bus,
		cableway,
		car,
		foot,
		ship,
		train
	}

	private String id;
	private WTYPE wtype;
	private int duration;
	private int distanceRoute;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public WTYPE getWtype() {
		return wtype;
	}

	public void setWtype(WTYPE wtype) {
		this.wtype = wtype;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDistanceRoute() {
		return distanceRoute;
	}

	public void setDistanceRoute(int distanceRoute) {
		this.distanceRoute = distanceRoute;
	}

}
