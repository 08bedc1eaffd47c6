package com.cyrotia.audioguide.ui.components;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.oscim.android.AndroidMap;

import java.util.List;

/**
 * The offline map: markers, paths, camera and user location tracking. Map events go to the
 * MapViewListener.
 */
public interface MapView {

    void setMapViewListener(MapViewListener listener);

    /** Puts the marker on the map and returns it. */
    Marker addMarker(Marker marker);

    void removeMarker(Marker marker);

    void clearMarkers();

    void setMarkerIcon(Marker marker, Drawable drawable);

    void setMarkerDrawable(Marker marker, Drawable drawable);

    void updateMarkerDrawable(Marker marker, Drawable drawable);

    void setMarkerPosition(Marker marker, LatLng position);

    void bringToFront(Marker marker);

    void addPath(RoutePath path);

    void addRoutePath(RoutePath path);

    void removePath(RoutePath path);

    void removeRoutePath(RoutePath path);

    void removeAllPaths();

    /** Removes the paths; markers stay. */
    void clearRouteOverlays();

    /** Removes markers and paths. */
    void clearOverlays();

    void clearCrowds();

    void setMapCenter(LatLng center);

    void setMapCenterAnimate(LatLng center);

    LatLng getMapCenter();

    void setZoom(float zoom);

    float getZoomLevel();

    float getMinZoomLevel();

    float getMaxZoomLevel();

    void zoomIn();

    void zoomOut();

    void setMapRotation(float degrees);

    float getMapRotation();

    /** Moves to the location within duration ms, turning the map to bearing unless it is null. */
    void animateTo(LatLng location, Float bearing, int duration);

    void animateToLocation(LatLng location, Float bearing, int duration);

    /** Shows all points; the listener gets the zoom level the map had before. */
    void fitBounds(List<LatLng> points, ValueListener listener);

    void zoomToFit(List<LatLng> points, ValueListener listener);

    void zoomToBounds(List<LatLng> points, ValueListener listener);

    void setScrollableAreaLimit(BoundingBox area);

    BoundingBox getScreenBoundingBox();

    BoundingBox getMapBoundingBox();

    void setUserLocationTrackingMode(TrackingMode mode);

    TrackingMode getUserLocationTrackingMode();

    void setDrawAccuracyEnabled(boolean enabled);

    AndroidMap getMap();

    void refreshMap();

    void invalidate();

    void pause();

    void resume();

    void setVisibility(int visibility);

    void setOnClickListener(View.OnClickListener listener);
}
