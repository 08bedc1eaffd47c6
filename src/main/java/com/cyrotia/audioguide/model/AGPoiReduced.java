/*
 * Lightweight list-row view of a point of interest: it wraps a PoiReduced with a row view type, a
 * distance and lazily built image sets. Equality and hashing follow the wrapped PoiReduced, which
 * compares by id only. Unlike AGPoi, its image sets are built from the raw photo names without a
 * path prefix.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.List;

public class AGPoiReduced {
	private PoiReduced poi;

	// stuff for gui:
	public static final int VIEW_TYPE_ITEM = 0;

	public static final int VIEW_TYPE_HEADER = 1;

	public static final int VIEW_TYPE_JOURNAL_HEADER = 2;

	public static final int VIEW_TYPE_JOURNAL_AFTER_LOGIN_INFO = 3;

	public static final int VIEW_TYPE_WIDE_ITEM = 4;

	/**
	 * Holds one of the VIEW_TYPE_* codes above and starts as a plain item row.
	 */
	private int guiViewType = VIEW_TYPE_ITEM;

	/**
	 * Stays at -1 until setDistance is called.
	 */
	private int distance = -1;

	public List<ImageSet> images;

	public AGPoiReduced(AGPoi poi) {
		this.poi = new PoiReduced(poi.poi);
	}

	/**
	 * Shares the other row's PoiReduced. The view type, distance and images of the new row start
	 * again at their defaults.
	 */
	public AGPoiReduced(AGPoiReduced other) {
		poi = other.poi;
	}

	public AGPoiReduced(com.cyrotia.mtg.model.mobile.Poi poi) {
		this.poi = new PoiReduced(poi);
	}

	public AGPoiReduced(PoiReduced poi) {
		this.poi = poi;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AGPoiReduced other = (AGPoiReduced) obj;
		if (poi == null) {
			if (other.poi != null)
				return false;
		} else if (!poi.equals(other.poi))
			return false;
		return true;
	}

	public LatLng getCoordinates() {
		return poi.getLocation();
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * Builds a new list of each image set's mobile variant on every call, in photo order.
	 */
	public List<String> getFullSizeImagesList() {
		List<String> fullImgList = new ArrayList<String>();
		List<ImageSet> imgList = getPhotosList();
		for (ImageSet imageSet : imgList) {
			fullImgList.add(imageSet.mobile);
		}
		return fullImgList;
	}

	public int getGuiViewType() {
		return guiViewType;
	}

	public String getId() {
		return poi.getId();
	}

	public List<ImageSet> getPhotosList() {

		if (images == null) {
			// Double-checked lock on the PoiReduced. Its getPhotos never returns null, so the loop
			// always has a list to walk.
			synchronized (poi) {
				if (images == null) {
					List<ImageSet> l = new ArrayList<ImageSet>();
					List<String[]> photos = poi.getPhotos();
					ImageSet is = null;
					for (String[] p : photos) {
						is = null;
						// Example: {"a.jpg", "b.jpg"} becomes ImageSet("a.jpg", "b.jpg"). Null or
						// empty entries are dropped, and four or more names keep only the first.
						if (p != null && p.length > 0) {
							if (p.length == 2) {
								is = new ImageSet(p[0], p[1]);
							} else if (p.length == 3) {
								is = new ImageSet(p[0], p[1], p[2]);
							} else {
								is = new ImageSet(p[0]);
							}
						}
						if (is != null) {
							l.add(is);
						}
					}

					images = l;
				}
			}
		}

		return images;
	}

	public PoiReduced getPoi() {
		return poi;
	}

	public PoiViewType getPoiViewType() {
		return poi.getViewType();
	}

	/**
	 * Like getFullSizeImagesList, but collects the thumb variant of each image set.
	 */
	public List<String> getThumbnailsList() {
		List<String> thumbImgList = new ArrayList<String>();
		List<ImageSet> imgList = getPhotosList();
		for (ImageSet imageSet : imgList) {
			thumbImgList.add(imageSet.thumb);
		}
		return thumbImgList;
	}

	public String getTitle() {
		return poi.getTitle();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((poi == null) ? 0 : poi.hashCode());
		return result;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setGuiViewType(int guiViewType) {
		this.guiViewType = guiViewType;
	}

	@Override
	public String toString() {
		return getId() + " " + getCoordinates() + " " + getTitle();
	}

}
