/*
 * Event carrying one POI in a package-private field set at construction.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.model.AGPoi;

/**
 * Установка текущего Poi
 */
public final class PoiEvent implements UiEvent {
	AGPoi poi;

	public PoiEvent(AGPoi poi) {
		this.poi = poi;
	}
}
