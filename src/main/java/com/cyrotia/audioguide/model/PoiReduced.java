/*
 * Reduced copy of a Poi that keeps the id, device id, title, location, photo names, main photo
 * names, date, view type and areas. Equality and hashing use the id alone, so two copies with the
 * same id are equal even if other fields differ. getPhotos replaces a null photo list with an
 * empty one.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.ArrayList;
import java.util.List;

public class PoiReduced {
	private String id;
	private String deviceId;
	private String title;
	private LatLng location;
	private List<String[]> photos;
	private String[] mainPhotos;
	private Long date;
	/**
	 * This stays picture unless setViewType is called, because the Poi constructor does not copy
	 * the view type.
	 */
	private PoiViewType viewType = PoiViewType.picture;

	private List<IArea> areas;

	public PoiReduced() {
	}

	/**
	 * Copies six fields from the Poi. Date and areas stay null and the view type stays picture.
	 */
	public PoiReduced(Poi poi) {
		this.id = poi.getId();
		this.location = poi.getLocation();
		this.photos = poi.getPhotos();
		this.mainPhotos = poi.getMainPhotos();
		this.deviceId = poi.getDeviceId();
		this.title = poi.getTitle();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PoiReduced other = (PoiReduced) obj;
		// Only the id is compared; two objects with a null id are equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public List<IArea> getAreas() {
		return areas;
	}

	public Long getDate() {
		return date;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getId() {
		return id;
	}

	public LatLng getLocation() {
		return location;
	}

	public String[] getMainPhotos() {
		return mainPhotos;
	}

	public List<String[]> getPhotos() {
		// Creates and keeps an empty list on first access, so callers can loop over the result
		// without a null check.
		if (photos == null) {
			photos = new ArrayList<String[]>();
		}

		return photos;
	}

	public String getTitle() {
		return title;
	}

	public PoiViewType getViewType() {
		return viewType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only the id, which matches equals.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setAreas(List<IArea> areas) {
		this.areas = areas;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public void setMainPhotos(String[] mainPhotos) {
		this.mainPhotos = mainPhotos;
	}

	public void setPhotos(List<String[]> photos) {
		this.photos = photos;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewType(PoiViewType viewType) {
		this.viewType = viewType;
	}
}
