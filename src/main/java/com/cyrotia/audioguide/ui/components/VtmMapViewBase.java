package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.cluster.impl.ClusterFactoryImpl;
import com.cyrotia.audioguide.cluster.impl.ClusterImpl;
import com.cyrotia.audioguide.cluster.impl.ClusterTreeBuilder;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Circle;
import com.cyrotia.audioguide.geometry.Point2;
import com.cyrotia.audioguide.hardware.gps.LocationObserver;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.oscim.android.AndroidMap;
import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The map of VTM on a view: markers in one marker layer (taps and long presses on them go to the
 * listener), one path layer per RoutePath below them, and a layer under both that reports taps
 * and long presses on the map itself. Clusterable markers closer than 40 dp to each other at the
 * current zoom are shown as one marker with their count; a tap on it zooms to them. Shows the
 * user's position from the location fixes it gets and follows it as the tracking mode says.
 */
public class VtmMapViewBase extends FrameLayout implements MapView, LocationObserver {

    private static final BoundingBox WORLD = new BoundingBox(85.0511, 180, -85.0511, -180);

    protected final org.oscim.android.MapView glView;
    protected final AndroidMap map;
    private final ItemizedLayer markerLayer;
    private final LinkedHashMap<Marker, MarkerItem> markers = new LinkedHashMap<>();
    private final LinkedHashMap<RoutePath, PathLayer> paths = new LinkedHashMap<>();
    private final MarkerSymbol defaultSymbol;
    private MapViewListener listener;
    private TrackingMode trackingMode = TrackingMode.NONE;
    private boolean drawAccuracy;
    private BoundingBox scrollLimit;
    private Marker userMarker;
    private PathLayer accuracyLayer;
    private double lastZoom;
    private float lastBearing;
    private final List<MarkerItem> clusterItems = new ArrayList<>();
    private boolean clustersPending;

    public VtmMapViewBase(Context context) {
        this(context, null);
    }

    public VtmMapViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        glView = new org.oscim.android.MapView(context);
        glView.setClickable(true);
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = (AndroidMap) glView.map();

        map.layers().add(new MapTapLayer(map));
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.setIntrinsicWidth(24);
        dot.setIntrinsicHeight(24);
        dot.getPaint().setColor(Color.TRANSPARENT);
        defaultSymbol = new MarkerSymbol(AndroidBitmap.fromDrawable(dot), MarkerSymbol.HotspotPlace.CENTER);
        markerLayer = new ItemizedLayer(map, new ArrayList<MarkerInterface>(), defaultSymbol,
                new ItemizedLayer.OnItemGestureListener<MarkerInterface>() {
                    @Override
                    public boolean onItemSingleTapUp(int index, MarkerInterface item) {
                        if (((MarkerItem) item).uid instanceof MarkerCluster) {
                            fitBounds(((MarkerCluster) ((MarkerItem) item).uid).points, null);
                            return true;
                        }
                        Marker marker = (Marker) ((MarkerItem) item).uid;
                        if (listener != null && marker != userMarker) {
                            listener.onTapMarker(VtmMapViewBase.this, marker);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onItemLongPress(int index, MarkerInterface item) {
                        if (((MarkerItem) item).uid instanceof MarkerCluster)
                            return false;
                        Marker marker = (Marker) ((MarkerItem) item).uid;
                        if (listener != null && marker != userMarker) {
                            listener.onLongPressMarker(VtmMapViewBase.this, marker);
                            return true;
                        }
                        return false;
                    }
                });
        map.layers().add(markerLayer);

        lastZoom = map.getMapPosition().getZoom();
        map.events.bind(new Map.UpdateListener() {
            @Override
            public void onMapEvent(Event e, MapPosition mapPosition) {
                if (mapPosition.bearing != lastBearing) {
                    lastBearing = mapPosition.bearing;
                    if (listener != null)
                        listener.onMapRotate(VtmMapViewBase.this, mapPosition.bearing);
                }
                if (e == Map.MOVE_EVENT || e == Map.POSITION_EVENT || e == Map.SCALE_EVENT) {
                    if (listener != null)
                        listener.onMapMove(VtmMapViewBase.this);
                }
                if (mapPosition.getZoom() != lastZoom) {
                    lastZoom = mapPosition.getZoom();
                    scheduleClusters();
                    onZoomChanged((float) lastZoom);
                }
            }
        });
    }

    /** Called on the main thread after a frame in which the zoom level changed. */
    protected void onZoomChanged(float zoom) {
    }

    /** Reports taps and long presses that no marker took; a tap is also a click on this view. */
    private final class MapTapLayer extends Layer implements GestureListener {
        MapTapLayer(Map map) {
            super(map);
        }

        @Override
        public boolean onGesture(Gesture g, MotionEvent e) {
            if (g == Gesture.TAP) {
                if (listener != null)
                    listener.onTapMap(VtmMapViewBase.this, toLatLng(mMap.viewport().fromScreenPoint(e.getX(), e.getY())));
                performClick();
                return true;
            }
            if (listener == null)
                return false;
            if (g == Gesture.LONG_PRESS) {
                listener.onLongPressMap(VtmMapViewBase.this, toLatLng(mMap.viewport().fromScreenPoint(e.getX(), e.getY())));
                return true;
            }
            return false;
        }
    }

    private static LatLng toLatLng(GeoPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    private static GeoPoint toGeoPoint(LatLng p) {
        return new GeoPoint(p.getLat(), p.getLng());
    }

    private MapPosition position() {
        MapPosition pos = new MapPosition();
        map.viewport().getMapPosition(pos);
        return pos;
    }

    private void moveTo(MapPosition pos) {
        map.setMapPosition(pos);
        map.updateMap(true);
    }

    @Override
    public void setMapViewListener(MapViewListener listener) {
        this.listener = listener;
    }

    // markers

    private MarkerSymbol symbolOf(Marker marker, Drawable drawable) {
        if (drawable == null)
            return null;
        Marker.HotspotPlace place = marker.getHotspot();
        return new MarkerSymbol(AndroidBitmap.fromDrawable(drawable),
                MarkerSymbol.HotspotPlace.valueOf(place == null ? "BOTTOM_CENTER" : place.name()));
    }

    @Override
    public Marker addMarker(Marker marker) {
        if (markers.containsKey(marker))
            return marker;
        MarkerItem item = new MarkerItem(marker, null, null, toGeoPoint(marker.getPoint()));
        item.setMarker(symbolOf(marker, marker.getDrawable()));
        markers.put(marker, item);
        markerLayer.addItem(item);
        markerLayer.update();
        if (marker.isClusterable())
            scheduleClusters();
        return marker;
    }

    @Override
    public void removeMarker(Marker marker) {
        MarkerItem item = markers.remove(marker);
        if (item != null) {
            markerLayer.removeItem(item);
            markerLayer.update();
            if (marker.isClusterable())
                scheduleClusters();
        }
    }

    @Override
    public void clearMarkers() {
        markers.clear();
        clusterItems.clear();
        markerLayer.removeAllItems();
        if (userMarker != null) {
            Marker user = userMarker;
            userMarker = null;
            showUserMarker(user);
        }
        markerLayer.update();
    }

    @Override
    public void setMarkerIcon(Marker marker, Drawable drawable) {
        marker.setMarker(drawable);
        MarkerItem item = markers.get(marker);
        if (item != null) {
            item.setMarker(symbolOf(marker, drawable));
            markerLayer.update();
        }
    }

    @Override
    public void setMarkerDrawable(Marker marker, Drawable drawable) {
        setMarkerIcon(marker, drawable);
    }

    @Override
    public void updateMarkerDrawable(Marker marker, Drawable drawable) {
        setMarkerIcon(marker, drawable);
    }

    @Override
    public void setMarkerPosition(Marker marker, LatLng position) {
        MarkerItem item = markers.get(marker);
        if (item != null) {
            item.geoPoint = toGeoPoint(position);
            markerLayer.update();
        }
    }

    @Override
    public void bringToFront(Marker marker) {
        MarkerItem item = markers.get(marker);
        if (item != null) {
            markerLayer.removeItem(item);
            markerLayer.addItem(item);
            markerLayer.update();
        }
    }

    /** Clusterable markers drawn as one, and where they stand. */
    private static final class MarkerCluster {
        final List<LatLng> points = new ArrayList<>();
    }

    private static final class MarkerPoint extends Point2 {
        final Marker marker;

        MarkerPoint(Marker marker, GeoPoint p) {
            super(p.getLongitude(), p.getLatitude());
            this.marker = marker;
        }
    }

    private void scheduleClusters() {
        if (clustersPending)
            return;
        clustersPending = true;
        map.post(new Runnable() {
            @Override
            public void run() {
                clustersPending = false;
                updateClusters();
            }
        });
    }

    /** Groups the clusterable markers anew for the current zoom. */
    private void updateClusters() {
        for (MarkerItem c : clusterItems)
            markerLayer.removeItem(c);
        clusterItems.clear();
        List<MarkerPoint> points = new ArrayList<>();
        double minX = 180, minY = 90, maxX = -180, maxY = -90;
        for (java.util.Map.Entry<Marker, MarkerItem> e : markers.entrySet()) {
            if (!markerLayer.getItemList().contains(e.getValue()))
                markerLayer.addItem(e.getValue());
            if (e.getKey().isClusterable() && e.getKey() != userMarker) {
                MarkerPoint p = new MarkerPoint(e.getKey(), e.getValue().geoPoint);
                points.add(p);
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        if (points.size() > 1) {
            ClusterImpl<MarkerPoint> tree = new ClusterTreeBuilder<MarkerPoint, ClusterImpl<MarkerPoint>, ClusterFactoryImpl<MarkerPoint>>()
                    .build(new BoundingBox2(minX, minY, maxX, maxY), new ClusterFactoryImpl<MarkerPoint>(), points);
            MapPosition pos = position();
            // ground metres per pixel at this latitude and zoom
            double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(pos.getLatitude()))
                    / (org.oscim.core.Tile.SIZE * pos.scale);
            double radius = 40 * getResources().getDisplayMetrics().density * metresPerPixel;
            Set<Marker> grouped = new HashSet<>();
            for (MarkerPoint p : points) {
                if (grouped.contains(p.marker))
                    continue;
                MarkerCluster cluster = new MarkerCluster();
                List<Marker> members = new ArrayList<>();
                for (MarkerPoint near : tree.findNear(new Circle(p, radius))) {
                    if (grouped.add(near.marker))
                        members.add(near.marker);
                }
                if (members.size() < 2)
                    continue;
                for (Marker member : members) {
                    cluster.points.add(toLatLng(markers.get(member).geoPoint));
                    markerLayer.removeItem(markers.get(member));
                }
                MarkerItem item = new MarkerItem(cluster, null, null, markers.get(p.marker).geoPoint);
                item.setMarker(new MarkerSymbol(AndroidBitmap.fromDrawable(countDrawable(members.size())),
                        MarkerSymbol.HotspotPlace.CENTER));
                clusterItems.add(item);
                markerLayer.addItem(item);
            }
        }
        markerLayer.update();
        map.updateMap(true);
    }

    private android.graphics.drawable.BitmapDrawable countDrawable(int count) {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
    }

    // paths

    @Override
    public void addPath(RoutePath path) {
        if (paths.containsKey(path))
            return;
        PathLayer layer = path.paint != null
                ? new PathLayer(map, path.paint.getColor(), Math.max(1f, path.paint.getStrokeWidth()))
                : new PathLayer(map, Color.BLUE, 4f);
        List<GeoPoint> points = new ArrayList<>();
        for (LatLng p : path.points) {
            if (p != null)
                points.add(toGeoPoint(p));
        }
        layer.setPoints(points);
        paths.put(path, layer);
        map.layers().add(map.layers().indexOf(markerLayer), layer);
        map.updateMap(true);
    }

    @Override
    public void addRoutePath(RoutePath path) {
        addPath(path);
    }

    @Override
    public void removePath(RoutePath path) {
        if (path == null)
            return;
        PathLayer layer = paths.remove(path);
        if (layer != null) {
            map.layers().remove(layer);
            map.updateMap(true);
        }
    }

    @Override
    public void removeRoutePath(RoutePath path) {
        removePath(path);
    }

    @Override
    public void removeAllPaths() {
        for (PathLayer layer : paths.values())
            map.layers().remove(layer);
        paths.clear();
        map.updateMap(true);
    }

    @Override
    public void clearRouteOverlays() {
        removeAllPaths();
    }

    @Override
    public void clearOverlays() {
        removeAllPaths();
        clearMarkers();
    }

    /** The map draws no crowd overlay of its own; it is redrawn. */
    @Override
    public void clearCrowds() {
        map.updateMap(true);
    }

    // camera

    @Override
    public void setMapCenter(LatLng center) {
        MapPosition pos = position();
        pos.setPosition(center.getLat(), center.getLng());
        moveTo(pos);
    }

    @Override
    public void setMapCenterAnimate(LatLng center) {
        map.animator().animateTo(500, toGeoPoint(center), 1, true);
    }

    @Override
    public LatLng getMapCenter() {
        MapPosition pos = position();
        return new LatLng(pos.getLatitude(), pos.getLongitude());
    }

    @Override
    public void setZoom(float zoom) {
        MapPosition pos = position();
        pos.setZoom(zoom);
        moveTo(pos);
    }

    @Override
    public float getZoomLevel() {
        return (float) position().getZoom();
    }

    @Override
    public float getMinZoomLevel() {
        return map.viewport().getMinZoomLevel();
    }

    @Override
    public float getMaxZoomLevel() {
        return map.viewport().getMaxZoomLevel();
    }

    @Override
    public void zoomIn() {
        map.animator().animateZoom(300, 2, 0, 0);
    }

    @Override
    public void zoomOut() {
        map.animator().animateZoom(300, 0.5, 0, 0);
    }

    @Override
    public void setMapRotation(float degrees) {
        MapPosition pos = position();
        pos.setBearing(degrees);
        moveTo(pos);
    }

    @Override
    public float getMapRotation() {
        return position().bearing;
    }

    @Override
    public void animateTo(LatLng location, Float bearing, int duration) {
        MapPosition pos = position();
        pos.setPosition(location.getLat(), location.getLng());
        if (bearing != null)
            pos.setBearing(bearing);
        map.animator().animateTo(duration, pos);
    }

    @Override
    public void animateToLocation(LatLng location, Float bearing, int duration) {
        animateTo(location, bearing, duration);
    }

    @Override
    public void fitBounds(List<LatLng> points, ValueListener listener) {
        if (points == null || points.isEmpty())
            return;
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (LatLng p : points)
            geoPoints.add(toGeoPoint(p));
        org.oscim.core.BoundingBox box = new org.oscim.core.BoundingBox(geoPoints);
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        MapPosition pos = position();
        float bearing = pos.bearing;
        pos.setByBoundingBox(box, w, h);
        pos.setBearing(bearing);
        moveTo(pos);
        if (listener != null)
            listener.onValueChanged((float) pos.getZoom());
    }

    @Override
    public void zoomToFit(List<LatLng> points, ValueListener listener) {
        fitBounds(points, listener);
    }

    @Override
    public void zoomToBounds(List<LatLng> points, ValueListener listener) {
        fitBounds(points, listener);
    }

    @Override
    public void setScrollableAreaLimit(BoundingBox area) {
        scrollLimit = area;
        map.viewport().setMapLimit(new org.oscim.core.BoundingBox(area.getLatSouth(), area.getLonWest(),
                area.getLatNorth(), area.getLonEast()));
        map.updateMap(true);
    }

    @Override
    public BoundingBox getScreenBoundingBox() {
        int w = getWidth(), h = getHeight();
        double north = -90, south = 90, east = -180, west = 180;
        float[][] corners = { { 0, 0 }, { w, 0 }, { 0, h }, { w, h } };
        for (float[] c : corners) {
            GeoPoint p = map.viewport().fromScreenPoint(c[0], c[1]);
            north = Math.max(north, p.getLatitude());
            south = Math.min(south, p.getLatitude());
            east = Math.max(east, p.getLongitude());
            west = Math.min(west, p.getLongitude());
        }
        return new BoundingBox(north, east, south, west);
    }

    @Override
    public BoundingBox getMapBoundingBox() {
        return scrollLimit != null ? scrollLimit : WORLD;
    }

    // user location

    @Override
    public void setUserLocationTrackingMode(TrackingMode mode) {
        trackingMode = mode == null ? TrackingMode.NONE : mode;
    }

    @Override
    public TrackingMode getUserLocationTrackingMode() {
        return trackingMode;
    }

    @Override
    public void setDrawAccuracyEnabled(boolean enabled) {
        drawAccuracy = enabled;
        if (!enabled && accuracyLayer != null) {
            map.layers().remove(accuracyLayer);
            accuracyLayer = null;
            map.updateMap(true);
        }
    }

    private void showUserMarker(Marker marker) {
        userMarker = marker;
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.setIntrinsicWidth(32);
        dot.setIntrinsicHeight(32);
        dot.getPaint().setColor(Color.rgb(0x1E, 0x88, 0xE5));
        marker.setHotspot(Marker.HotspotPlace.CENTER);
        marker.setMarker(dot);
        addMarker(marker);
    }

    /** Moves the position marker (and the accuracy circle) to the fix and follows it. */
    @Override
    public void onLocation(Location location, boolean isRapid) {
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        if (userMarker != null)
            removeMarker(userMarker);
        Marker marker = new Marker(here);
        marker.setClusterable(false);
        showUserMarker(marker);

        if (accuracyLayer != null) {
            map.layers().remove(accuracyLayer);
            accuracyLayer = null;
        }
        if (drawAccuracy && location.hasAccuracy() && location.getAccuracy() > 0) {
            GeoPoint center = toGeoPoint(here);
            List<GeoPoint> circle = new ArrayList<>();
            for (int a = 0; a <= 360; a += 10)
                circle.add(center.destinationPoint(location.getAccuracy(), a));
            accuracyLayer = new PathLayer(map, Color.argb(0x80, 0x1E, 0x88, 0xE5), 2f);
            accuracyLayer.setPoints(circle);
            map.layers().add(map.layers().indexOf(markerLayer), accuracyLayer);
        }

        if (trackingMode == TrackingMode.FOLLOW) {
            setMapCenter(here);
        } else if (trackingMode == TrackingMode.FOLLOW_BEARING) {
            MapPosition pos = position();
            pos.setPosition(here.getLat(), here.getLng());
            if (location.hasBearing())
                pos.setBearing(-location.getBearing());
            moveTo(pos);
        }
        map.updateMap(true);
    }

    // other

    @Override
    public AndroidMap getMap() {
        return map;
    }

    @Override
    public void refreshMap() {
        map.clearMap();
        map.updateMap(true);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (map != null)
            map.updateMap(true);
    }

    @Override
    public void pause() {
        glView.onPause();
    }

    @Override
    public void resume() {
        glView.onResume();
    }
}
