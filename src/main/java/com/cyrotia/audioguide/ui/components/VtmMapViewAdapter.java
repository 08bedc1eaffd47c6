package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.audioguide.vtm.mvt.MBTiles4TileSource;
import com.cyrotia.audioguide.vtm.mvt.MemoryTileCache;
import com.cyrotia.mtg.model.mobile.LatLng;

import crash.log.AppLog;

import org.oscim.core.MapPosition;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The map view of the map screens (R.id.mapView): the destination's offline vector tiles from its
 * MBTiles file (the downloaded one, else the one in the files folder) through a memory tile
 * cache, the user's position from LocationTracker while attached, and the camera kept across
 * screens by saveState/restoreState.
 */
public class VtmMapViewAdapter extends VtmMapViewBase {

    private static final String TAG = "VtmMapViewAdapter";
    private static final String STATE_KEY = "vtmMapPosition";

    private ChooseDestinationMapView chooseDestinationMapView;

    public VtmMapViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            return;
        String path = ResourceProvider.getlocalMapPath();
        if (!new File(path).exists())
            path = ResourceProvider.getlocalTilesPath();
        if (new File(path).exists()) {
            AppDataContainer city = AppData.getInstance().getContainer();
            MBTiles4TileSource tiles = MBTiles4TileSource.builder()
                    .fileName(path)
                    .inverted(true)
                    .useGZIP(true)
                    .locale(AppPreferences.getInstance().getCurrentLanguage())
                    .defaultOverzoom(city != null && city.mapArea != null ? city.mapArea.getDefaultOverzoom() : 0)
                    .build();
            tiles.tileCache = new MemoryTileCache();
            map.setBaseMap(tiles);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocationTracker.getInstance().addLocationListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (LocationTracker.getInstance().listeners != null)
            LocationTracker.getInstance().listeners.remove(this);
        super.onDetachedFromWindow();
    }

    /** The destination chooser switches between country and city markers as the zoom changes. */
    public void setChooseDestinationMapView(ChooseDestinationMapView chooseDestinationMapView) {
        this.chooseDestinationMapView = chooseDestinationMapView;
    }

    @Override
    protected void onZoomChanged(float zoom) {
        if (chooseDestinationMapView != null)
            chooseDestinationMapView.onZoomChanged();
    }

    /** Stores centre, zoom and rotation for the next map screen. */
    public void saveState() {
        MapPosition pos = new MapPosition();
        map.viewport().getMapPosition(pos);
        Map<String, String> state = new HashMap<>();
        state.put("lat", String.valueOf(pos.getLatitude()));
        state.put("lng", String.valueOf(pos.getLongitude()));
        state.put("zoom", String.valueOf(pos.getZoom()));
        state.put("bearing", String.valueOf(pos.bearing));
        AppPreferences.getInstance().storeMap(state, STATE_KEY);
    }

    /** Puts the camera where saveState left it; without a stored state the map stays as it is. */
    public void restoreState() {
        Map<String, String> state = AppPreferences.getInstance().getMap(STATE_KEY);
        if (state.get("lat") == null)
            return;
        MapPosition pos = new MapPosition();
        pos.setPosition(Double.parseDouble(state.get("lat")), Double.parseDouble(state.get("lng")));
        pos.setZoom(Double.parseDouble(state.get("zoom")));
        pos.setBearing(Float.parseFloat(state.get("bearing")));
        map.setMapPosition(pos);
    }

    public void logMapPosition() {
        LatLng center = getMapCenter();
        AppLog.d(TAG, "map center " + center.getLat() + "," + center.getLng() + " zoom " + getZoomLevel()
                + " rotation " + getMapRotation());
    }
}
