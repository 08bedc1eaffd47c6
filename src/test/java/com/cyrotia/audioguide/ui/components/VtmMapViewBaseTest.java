package com.cyrotia.audioguide.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.ItemizedLayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VtmMapViewBaseTest {

    private static final class Recorder implements MapViewListener {
        Marker tappedMarker;
        LatLng tappedPoint;

        @Override public void onLongPressMap(MapView map, LatLng latLon) { }
        @Override public void onLongPressMarker(MapView map, Marker marker) { }
        @Override public void onTapMap(MapView map, LatLng latLon) { tappedPoint = latLon; }
        @Override public void onTapMarker(MapView map, Marker marker) { tappedMarker = marker; }
        @Override public void onHidemarker(MapView map, Marker m) { }
        @Override public void onShowMarker(MapView map, Marker m) { }
        @Override public void onMapRotate(MapView map, float degrees) { }
        @Override public void onMapMove(MapView mapView) { }
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VtmMapViewBase laidOutMap() {
        VtmMapViewBase map = new VtmMapViewBase(RuntimeEnvironment.getApplication());
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        return map;
    }

    private static Marker marker(double lat, double lng, boolean clusterable) {
        Marker m = new Marker(new LatLng(lat, lng));
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(40);
        icon.setIntrinsicHeight(40);
        m.setMarker(icon);
        m.setClusterable(clusterable);
        return m;
    }

    private static int shownMarkers(VtmMapViewBase map) {
        for (Layer layer : map.getMap().layers()) {
            if (layer instanceof ItemizedLayer)
                return ((ItemizedLayer) layer).size();
        }
        return -1;
    }

    @Test
    public void placesAPoiMarkerAndReportsTapsOnItAndBesideIt() {
        VtmMapViewBase map = laidOutMap();
        map.setZoom(16);
        map.setMapCenter(new LatLng(46.9577, 8.3664));
        Recorder recorder = new Recorder();
        map.setMapViewListener(recorder);

        LatLng poiPosition = new LatLng(46.9580, 8.3670);
        Marker poi = new Marker(poiPosition);
        poi.setHotspot(Marker.HotspotPlace.CENTER);
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(40);
        icon.setIntrinsicHeight(40);
        poi.setMarker(icon);
        poi.setRelatedObject("poi-17");
        map.addMarker(poi);
        shadowOf(Looper.getMainLooper()).idle();

        Point onScreen = new Point();
        map.getMap().viewport().toScreenPoint(new GeoPoint(poiPosition.getLat(), poiPosition.getLng()), false, onScreen);
        tap(map.glView, (float) onScreen.x, (float) onScreen.y);
        assertSame(poi, recorder.tappedMarker);
        assertEquals("poi-17", recorder.tappedMarker.getRelatedObject());
        assertNull(recorder.tappedPoint);

        recorder.tappedMarker = null;
        tap(map.glView, 240, 400);
        assertNull(recorder.tappedMarker);
        assertEquals(46.9577, recorder.tappedPoint.getLat(), 1e-4);
        assertEquals(8.3664, recorder.tappedPoint.getLng(), 1e-4);

        map.removeMarker(poi);
        recorder.tappedPoint = null;
        tap(map.glView, (float) onScreen.x, (float) onScreen.y);
        assertNull(recorder.tappedMarker);
        assertEquals(poiPosition.getLat(), recorder.tappedPoint.getLat(), 1e-4);
    }

    @Test
    public void showsNearClusterableMarkersAsOneUntilZoomedIn() {
        VtmMapViewBase map = laidOutMap();
        map.setZoom(12);
        map.setMapCenter(new LatLng(46.95, 8.36));
        Recorder recorder = new Recorder();
        map.setMapViewListener(recorder);
        map.addMarker(marker(46.9500, 8.3600, true));
        map.addMarker(marker(46.9501, 8.3601, true));
        map.addMarker(marker(46.9502, 8.3599, true));
        map.addMarker(marker(46.9700, 8.4000, true));
        map.addMarker(marker(46.9500, 8.3600, false));
        shadowOf(Looper.getMainLooper()).idle();

        // one cluster for the three close ones, the far one and the one that may not cluster
        assertEquals(3, shownMarkers(map));

        // a tap on the cluster zooms in to its markers instead of reporting a marker
        Point onScreen = new Point();
        map.getMap().viewport().toScreenPoint(new GeoPoint(46.9500, 8.3600), false, onScreen);
        tap(map.glView, (float) onScreen.x, (float) onScreen.y + 10);
        assertNull(recorder.tappedMarker);
        assertTrue(map.getZoomLevel() > 12);

        map.setZoom(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shownMarkers(map));
    }
}
