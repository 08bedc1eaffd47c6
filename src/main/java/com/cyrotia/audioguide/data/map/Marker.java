package com.cyrotia.audioguide.data.map;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A drawable placed on the map at a point, with the object it stands for.
 */
public class Marker {

	/**
	 * Which point of the drawable sits on the marker's position.
	 */
	public enum HotspotPlace {
		CENTER,
		BOTTOM_CENTER,
		LOWER_LEFT_CORNER
	}

	private final LatLng point;
	private Drawable drawable;
	private PointF anchor;
	private HotspotPlace hotspot = HotspotPlace.BOTTOM_CENTER;
	private boolean clusterable = true;
	private Object relatedObject;

	public Marker(LatLng point) {
		this.point = point;
	}

	public LatLng getPoint() {
		return point;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setMarker(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setAnchor(PointF anchor) {
		this.anchor = anchor;
	}

	public void setHotspot(HotspotPlace hotspot) {
		this.hotspot = hotspot;
	}

	public HotspotPlace getHotspot() {
		return hotspot;
	}

	public void setClusterable(boolean clusterable) {
		this.clusterable = clusterable;
	}

	public boolean isClusterable() {
		return clusterable;
	}

	public Object getRelatedObject() {
		return relatedObject;
	}

	public void setRelatedObject(Object relatedObject) {
		this.relatedObject = relatedObject;
	}
}
