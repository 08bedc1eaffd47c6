package com.cyrotia.mtg.model.mobile;

/**
 * A point of a journal: a position or note at a time.
 */
public class Tracker {

	public static enum TYPE {
		comment,
		faw,
		general,
		note,
		poi,
		route,
		start
	}

	private long time;
	private String title;
	private TYPE type;
	private double lat;
	private double lng;
	private String objectId;
	private long end;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}
}
