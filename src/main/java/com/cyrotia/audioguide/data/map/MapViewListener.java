package com.cyrotia.audioguide.data.map;

import com.cyrotia.audioguide.ui.components.MapView;
import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * This interface is used by various listeners, 
 * that handles map events come from XXXMapView classes
 *
 */
public interface MapViewListener {
	/**
	 * Used when long-pressing the map
	 * @param map the map view
	 * @param latLon geographic coordinates of the long-press
	 */
	public void onLongPressMap(MapView map, LatLng latLon);
	
	/**
	 * Used when long-pressing a marker. Markers are differentiated for user interaction and notification purposes
	 * 
	 * @param map the map view
	 * @param marker the long-pressed marker
	 */
	public void onLongPressMarker(MapView map, Marker marker);
	
	/**
	 * Used when tapping the map.
	 * 
	 * @param map the map view
	 * @param latLon geographic coordinates of the tap on the map. Note these coordinates were extracted from the screen 
	 * location of the tap, and hence may not be accurate
	 */
	public void onTapMap (MapView map, LatLng latLon);
	
	/**
	 * Used when tapping a marker. Markers are differentiated for user interaction and notification purposes
	 * 
	 * @param map the map view
	 * @param marker the tapped marker
	 */
	public void onTapMarker(MapView map, Marker marker);

	/**
	 * Counterpart of onShowMarker; both pass the map view and the marker concerned.
	 */
	public void onHidemarker(MapView map, Marker m);
	
	public void onShowMarker(MapView map, Marker m);
	
	/**
	 * Used when the map is rotated
	 * 
	 * @param map the map view
	 * @param degrees rotation of the map in degrees
	 */
	public void onMapRotate(MapView map, float degrees);

	/**
	 * Carries only the map view; the new position or zoom has to be read from it.
	 */
	public void onMapMove(MapView mapView);
}
