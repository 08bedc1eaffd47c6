/*
 * Shows the tour map screen: it builds the map view, picks a centre and zoom, and keeps POI,
 * route, start/end and user-placed markers in step with state held in AppData. POI markers are
 * indexed in markersById by POI id, and the show, update and select methods restyle those markers
 * by swapping drawables between a full sign, a selected sign (level 2), a low-zoom look and an
 * empty image. Zoom changes flip the lowZoom flag at 15.9, which feeds getMarkerLevel and triggers
 * updateVisibleMarkers to restyle markers near the screen. Taps and long presses arrive through
 * the nested RouteMapListener, which sends them to point selection for route calculation or custom
 * positions, to POI screens through the host activity, or to the route editor menu for user route
 * points. Listeners registered on RouteController in onCreate and onCreateView are removed in
 * onDestroy, and onPause takes AppData's displayed route and marker overlays off the map and drops
 * their references.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MarkerMapData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.MapView;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.event.ConnectionEvent;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.ResetEvent;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.audioguide.ui.playback.PlaybackController;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;

public class RouteMapFragment extends Fragment {

    /**
     * Host activity. It stays null unless set from outside; several paths check for null, but
     * onCreateView and handlePointSelection call it directly, so it must be set before the view is
     * created or before the first map tap.
     */
    RouteActivity routeActivity = null;

    public MapView mapView;
    /**
     * POI the map is focused on. When set, onCreateView centres on it and shows only its marker,
     * updateVisibleMarkers leaves its marker alone, and tapping that marker goes back. It is saved
     * and restored by id under "curiousPoiId".
     */
    AGPoi curiousPoi;
    /**
     * Id of the last POI whose marker opened detail or playback in onTapMarker.
     */
    public String tappedPoiId;
    /**
     * POIs to emphasise. onCreateView centres on their average position and shows them through
     * showPois, and updateVisibleMarkers keeps a visible sign on them even when they are marked
     * free.
     */
    List<AGPoi> highlightedPois;
    /**
     * POI list that updateVisibleMarkers walks; when null it falls back to AppData.getPOIs(false).
     */
    public List<AGPoi> pois;
    /**
     * Scroll limit applied by applyDefaultScrollLimit on reset and when the connection event
     * reports offline; it also becomes visibleBounds.
     */
    private BoundingBox defaultScrollArea;
    /**
     * Scroll limit applied when the connection event reports connected; it also replaces
     * visibleBounds.
     */
    private BoundingBox mapScrollArea;

    public LinearLayout zoomControls;
    private LinearLayout zoomInControls;
    private LinearLayout zoomOutControls;

    private HorizontalScrollView journalImagesScroll;
    private LinearLayout journalImagesList;

    /**
     * Id of the POI whose marker wears the selected (level 2) sign. It is saved under
     * "lastSelectedPoiId" and reapplied through selectPoi after recreation.
     */
    public String selectedPoiId;

    /**
     * Route to display. onCreate takes it from AppData unless it was set beforehand; when it is an
     * IRoute, onCreateView draws its path and opens the route editor.
     */
    IPoiSummary selectedRoute = null;
    public ImageView animatedMarkerView;
    /**
     * Animation played on the zoom buttons when they are tapped.
     */
    protected Animation zoomAnimation = null;
    private RouteMapListener mapListener = new RouteMapListener();

    /**
     * POI id to marker currently placed for that POI. clearMarkers empties it after taking every
     * indexed marker off the map; other markers, such as route end points or display markers, are
     * kept outside it.
     */
    private HashMap<String, Marker> markersById = new HashMap<>();

    /**
     * Starting zoom of 17, replaced by the map's own zoom when that is non-zero, and replayed into
     * onZoomChanged after a restore.
     */
    private float zoomLevel = 17;
    /**
     * True while the map zoom is below 15.9; getMarkerLevel turns level 0 into level 3 while it is
     * set.
     */
    private boolean lowZoom = false;

    /**
     * Set when onCreateView falls back to getDefaultCenter because there is neither a curious POI
     * nor highlighted POIs.
     */
    private boolean usingCurrentLocation = false;


    /**
     * Area that route points must fall in to be drawn by drawRouteLayers. It starts as the whole
     * map bounds and is replaced whenever a scroll limit is applied.
     */
    private BoundingBox visibleBounds;

    /**
     * Builds the paint for the arrow overlay of a route. For strokeWidthInMap 3 the arrow is 3*2+8
     * = 14 px long and 3*2+6 = 12 px wide, and a copy is stamped every 90 px along the path.
     */
    private static Paint createDashPaint(int strokeWidthInMap) {
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidthInMap);

        // FILL replaces the STROKE style set above, so each stamped arrow shape is painted solid
        // rather than as an outline.
        paint.setStyle(Paint.Style.FILL);
        int dist = strokeWidthInMap * 2 + 8;
        // create an arrow shaped pattern
        Path p = createArrowPath(dist, strokeWidthInMap * 2 + 6);
        // Advance 90 and phase 0 place the first arrow at the path start. ROTATE turns each stamp
        // so its x axis follows the path direction at that point.
        paint.setPathEffect(new PathDashPathEffect(p, 90, 0, PathDashPathEffect.Style.ROTATE));
        return paint;
    }

    /**
     * @param l length along x
     * @param w width along y
     */
    private static Path createArrowPath(float l, float w) {
        // Builds a triangle whose base runs across y at x = -2 and whose tip sits at (-l, 0), so
        // the tip lies on the negative x side of the stamp origin. For l = 14 and w = 12 the
        // corners are (-2,-6), (-14,0) and (-2,6).
        Path p = new Path();
        // Shifts the base 2 px behind the origin, so the stamp does not start exactly on the path
        // point.
        float biasx = -2;
        p.moveTo(biasx, -w / 2f);
        p.lineTo(-l, 0);
        p.lineTo(biasx, w / 2f);
        p.lineTo(biasx, -w / 2f);
        p.close();
        return p;
    }

    /**
     * Chooses the map centre in this order: the current subdestination node's location; the stored
     * last location if it lies inside the first map area of the destination; that map area's
     * centre; the average of the destination POIs; and finally (0,0).
     */
    public static LatLng getDefaultCenter() {
        LatLng llNode = null;

        if (AppData.getInstance().getCurrentSubdestinationId() != null) {
            //get sub Node location
            Node node1 = AppData.getInstance().getNodeById(AppData.getInstance().getCurrentSubdestinationId());
            if (node1 != null && node1.getLocation() != null)
                llNode = new LatLng(node1.getLocation().getLat(), node1.getLocation().getLng());

            if (llNode != null) {
                return llNode;
            }
        }

        float storedLatitude = AppPreferences.getInstance().getStoredLatitude();
        float storedlongitude = AppPreferences.getInstance().getStoredLongitude();
        boolean storedLocationInDestinationArea = false;
        // Both stored values must be positive. onDestroy writes -1 when no location is kept, and
        // this test rejects that.
        if (storedLatitude > 0 && storedlongitude > 0) {
            if (AppData.getInstance().getDestination() != null) {
                List<MapArea> destMapAreas = AppData.getInstance().getDestination().getMaps();
                if (destMapAreas != null && destMapAreas.size() > 0 && destMapAreas.get(0) != null) {
                    com.cyrotia.mtg.model.mobile.BoundingBox bb = destMapAreas.get(0).getBoundingBox();
                    // The bounds test is strict, so a stored point lying exactly on an edge of the
                    // box counts as outside. For example, with west 8.0 and east 8.5, a longitude
                    // of 8.0 is rejected.
                    if (storedlongitude < bb.getEast() && storedlongitude > bb.getWest() && storedLatitude < bb.getNorth() && storedLatitude > bb.getSouth()) {
                        storedLocationInDestinationArea = true;
                    }
                }
            }
        }

        if (storedLocationInDestinationArea) {
            return new LatLng(storedLatitude, storedlongitude);
        } else {
            if (AppData.getInstance().getDestination() != null) {
                List<MapArea> destMapAreas = AppData.getInstance().getDestination().getMaps();
                if (destMapAreas != null && destMapAreas.size() > 0 && destMapAreas.get(0) != null) {
                    return new LatLng(destMapAreas.get(0).getCenterLat(), destMapAreas.get(0).getCenterLng());
                }
            }
        }

        // Without a destination the list stays empty, and the method returns (0,0).
        List<AGPoi> pois = new ArrayList<AGPoi>();
        if (AppData.getInstance().getDestination() != null)
            pois = AppData.getInstance().getDestAGPOIs();
        // Plain average of all POI coordinates. POIs at latitudes 47.0 and 47.2 give 47.1. Each
        // POI's location is read directly, so every POI in the list needs one.
        double len = pois.size();
        double lat = 0;
        double lon = 0;

        for (AGPoi pi : pois) {
            lat += pi.location.getLat();
            lon += pi.location.getLng();
        }

        // (0,0) stands for "no centre". onCreateView treats a (0,0) centre as unset and calls this
        // method again.
        return !pois.isEmpty() ? new LatLng(lat / len, lon / len) : new LatLng(0, 0);
    }

    /**
     * Adds or refreshes one POI's marker with its normal sign, then redraws the map.
     */
    public Marker addPoiMarker(MapView mapView, AGPoi pi) {
        Marker marker = addPoiMarkerFiltered(mapView, pi, false);
        mapView.invalidate();
        return marker;
    }

    /**
     * Creates a marker for a POI and either adds it or, when the id is already indexed, puts the
     * new drawable on the existing marker. In that second case the returned marker is the new one,
     * which is not placed on the map. The "hotel_location" POI gets level 0 directly, without the
     * low-zoom swap.
     */
    public Marker addPoiMarkerFiltered(MapView mapView, AGPoi pi, boolean checkFilter) {
        Marker marker = new Marker(pi.location);
        marker.setRelatedObject(pi);
        Drawable drawable;
        if (pi.getId().equals("hotel_location")) {
            drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), 0);
        } else {
            if (checkFilter) {
                // A filtered POI is marked free and drawn with the empty image. Free markers are
                // not clusterable, are ignored by onTapMarker, and stay empty in
                // updateVisibleMarkers unless they are highlighted.
                pi.free = true;
                drawable = getResources().getDrawable(R.drawable.empty);
            } else {
                drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(0));
            }
        }
        marker.setMarker(drawable);
        marker.setAnchor(new PointF(0, 0));
        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        // Clusters only markers of non-free POIs, and only while clustering is enabled for the
        // host activity.
        marker.setClusterable(!pi.free && clusteringEnabled);

        // Reusing the indexed marker keeps a single marker per POI id on the map instead of
        // stacking a second one.
        if (markersById.containsKey(pi.getId())) {
            Marker m = markersById.get(pi.getId());
            m.setMarker(marker.getDrawable());
            mapView.setMarkerDrawable(m, marker.getDrawable());
        } else {
            markersById.put(pi.getId(), marker);
            mapView.addMarker(marker);
        }
        return marker;
    }

    /**
     * Renders the marker_number layout with the given number into a bitmap and places it centred
     * on pos. The caller's overlays list, when given, collects the marker so the caller can remove
     * it later.
     */
    public Marker addNumberedMarker(MapView mapView, LatLng pos, int number, List<Object> overlays) {

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.marker_number, null);
        TextView tv = (TextView) markerView.findViewById(R.id.marker_text);
        tv.setText(String.valueOf(number));

        markerView.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its natural size, which then sets the bitmap size
        // through layout.
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        markerView.buildDrawingCache(true);

        // The bitmap is copied before the drawing cache is turned off, because turning it off lets
        // the view drop its cached bitmap.
        Bitmap b = Bitmap.createBitmap(markerView.getDrawingCache());
        markerView.setDrawingCacheEnabled(false);

        Drawable drawable = new BitmapDrawable(getResources(), b);


        Marker marker = new Marker(pos);
        marker.setAnchor(new PointF(0, 0));
        marker.setHotspot(Marker.HotspotPlace.CENTER);
        marker.setMarker(drawable);


        mapView.addMarker(marker);
        if (overlays != null)
            overlays.add(marker);
        return marker;
    }

    /**
     * marker level depends on zoom:
     * level 0 is replaced by level 3 at low zoom
     */
    private int getMarkerLevel(int defaultLevel) {
        // Example: while lowZoom is set, getMarkerLevel(0) returns 3; getMarkerLevel(2) returns 2
        // at any zoom.
        return defaultLevel == 0 && lowZoom ? 3 : defaultLevel;
    }

    /**
     * Acts only when the zoom crosses 15.9. Going from 16.0 to 15.5 sets lowZoom and restyles
     * nearby markers; going from 15.5 to 15.0 changes nothing.
     */
    public void onZoomChanged(float newZoom) {
        boolean changed = false;
        if (newZoom != mapView.getMaxZoomLevel()) {
            mapView.getMinZoomLevel();
        }
        if (newZoom < 15.9 && !lowZoom) {
            lowZoom = true;
            changed = true;
        } else if (newZoom >= 15.9 && lowZoom) {
            lowZoom = false;
            changed = true;
        }
        if (changed) {
            updateVisibleMarkers();
        }
    }

    /**
     * Sets each indexed marker to the empty image before removing it, then empties the index. If
     * anything throws, the exception is swallowed and the index keeps its entries, because the
     * clear comes last inside the try.
     */
    public void clearMarkers(MapView mapView) {
        try {
            Drawable empty = getResources().getDrawable(R.drawable.empty);
            for (Marker m : markersById.values()) {
                mapView.setMarkerDrawable(m, empty);
                mapView.removeMarker(m);
            }
            mapView.invalidate();
            markersById.clear();
        } catch (Exception e) {
        }
    }


    /**
     * Draws the route path with a 3 px line, no arrow layer, and start and end markers; a null
     * route draws nothing.
     */
    final void showRoute(MapView mapView, IRoute route) {
        if (route == null)
            return;

        drawRouteWithDefaults(mapView, route.getPath(), 3);
    }

    /**
     * Resets the device location state, then puts back the default scroll limit.
     */
    private void resetMapArea() {
        DeviceUtils.getInstance().reset();
        applyDefaultScrollLimit();
    }

    /**
     * Both the view and the default area are needed. visibleBounds is changed as well, so that
     * route clipping follows the same area as scrolling.
     */
    private void applyDefaultScrollLimit() {
        if (mapView != null && defaultScrollArea != null) {
            mapView.setScrollableAreaLimit(defaultScrollArea);
            visibleBounds = defaultScrollArea;
        }
    }

    /**
     * Redraws every POI marker. POIs in selectedPois get a visible sign: level 2 if selected, 3 at
     * low zoom, 0 otherwise. Every other POI from AppData gets the empty image and is marked free
     * unless it is the selected one. An empty selectedPois hides every POI except the selected
     * one.
     */
    public void showPois(MapView mapView, List<AGPoi> selectedPois) {
        clearMarkers(mapView);
        lowZoom = mapView.getZoomLevel() < 15.9;

        // A copy is made so removeAll does not change the list AppData returned.
        List<AGPoi> emptyPOIs = new ArrayList<>(AppData.getInstance().getPOIs(false));
        emptyPOIs.removeAll(selectedPois);

        if (selectedPois.size() > 0) {
            for (int i = 0; i < selectedPois.size(); ++i) {
                AGPoi pi = selectedPois.get(i);
                // The marker is rebuilt here when the lookup finds none; the index was emptied by
                // clearMarkers just above.
                Marker marker = markersById.get(pi);
                if (marker == null) {
                    marker = new Marker(pi.location);
                    marker.setRelatedObject(pi);
                }
                Drawable drawable;

                if (selectedPoiId != null && selectedPoiId.equals(pi.getId())) {
                    drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(2));

                } else {
                    if (lowZoom) {
                        drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(3));
                    } else {
                        drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(0));
                    }
                }
                marker.setMarker(drawable);
                marker.setAnchor(new PointF(0, 0));
                marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                marker.setClusterable(!pi.free && clusteringEnabled);
                // put replaces any earlier entry for the same id, so a POI listed twice keeps its
                // last marker in the index.
                markersById.put(pi.getId(), marker);
                mapView.addMarker(marker);
            }

        } else {
            // With no selected POIs, nothing was removed, so this reloads the full POI list for
            // the hidden-marker loop.
            emptyPOIs = new ArrayList<>(AppData.getInstance().getPOIs(false));
        }

        for (int i = 0; i < emptyPOIs.size(); ++i) {
            AGPoi pi = emptyPOIs.get(i);
            Marker marker = markersById.get(pi);
            if (marker == null) {
                marker = new Marker(pi.location);
                marker.setRelatedObject(pi);
            }
            Drawable drawable;

            if (selectedPoiId != null && selectedPoiId.equals(pi.getId())) {
                drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(2));
            } else {
                drawable = getResources().getDrawable(R.drawable.empty);
                // In this method free is set for hidden POIs but not cleared for POIs drawn with a
                // sign; updatePois resets it for every POI in its list.
                pi.free = true;
            }
            marker.setMarker(drawable);
            marker.setAnchor(new PointF(0, 0));
            marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            marker.setClusterable(!pi.free && clusteringEnabled);
            markersById.put(pi.getId(), marker);
            mapView.addMarker(marker);
        }

        // The route end marker is held in AppData outside markersById, so clearMarkers leaves it
        // alone; it is put on the map here as well.
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }
        mapView.invalidate();
    }

    /**
     * Works like showPois, but takes the full POI list from the caller, or from AppData when it is
     * null. selectedPois is drawn first when it is not empty, and every POI in allPOIs that it does
     * not hold then goes through the loop below.
     */
    public void updatePois(MapView mapView, List<AGPoi> selectedPois, List<AGPoi> allPOIs) {
        clearMarkers(mapView);
        // lowZoom is recomputed from the current zoom, so the levels below match the map even if
        // onZoomChanged has not run yet.
        lowZoom = mapView.getZoomLevel() < 15.9;

        // A null list means AppData's POIs; the copy keeps AppData's own list unchanged.
        if (allPOIs == null)
            allPOIs = new ArrayList<>(AppData.getInstance().getPOIs(false));

        boolean addSelectedPOIs = (selectedPois.size() > 0);
        if (addSelectedPOIs) {
            for (int i = 0; i < selectedPois.size(); ++i) {
                AGPoi pi = selectedPois.get(i);
                Marker marker = markersById.get(pi);
                if (marker == null) {
                    marker = new Marker(pi.location);
                    marker.setRelatedObject(pi);
                }
                Drawable drawable;

                if (selectedPoiId != null && selectedPoiId.equals(pi.getId())) {
                    drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(2));

                } else {
                    if (lowZoom) {
                        drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(3));
                    } else {
                        drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(0));
                    }
                }
                marker.setMarker(drawable);
                marker.setAnchor(new PointF(0, 0));
                marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                marker.setClusterable(!pi.free && clusteringEnabled);
                markersById.put(pi.getId(), marker);
                mapView.addMarker(marker);
            }
        }

        for (int i = 0; i < allPOIs.size(); ++i) {
            AGPoi pi = allPOIs.get(i);
            // free is reset before the decision below, so a POI hidden in an earlier pass is not
            // kept hidden by mistake.
            pi.free = false;
            // Selects POIs not already drawn from selectedPois. Example: selectedPois [A] and
            // allPOIs [A, B] leave A with its sign, while B gets the empty image and is marked
            // free unless B is the selected POI.
            if ((addSelectedPOIs == false) || (addSelectedPOIs && selectedPois.contains(pi) == false)) {
                Marker marker = markersById.get(pi);
                if (marker == null) {
                    marker = new Marker(pi.location);
                    marker.setRelatedObject(pi);
                }
                Drawable drawable;
                if (selectedPoiId != null && selectedPoiId.equals(pi.getId())) {
                    drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(2));
                } else {
                    drawable = getResources().getDrawable(R.drawable.empty);
                    pi.free = true;
                }
                marker.setMarker(drawable);
                marker.setAnchor(new PointF(0, 0));
                marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                marker.setClusterable(!pi.free && clusteringEnabled);
                markersById.put(pi.getId(), marker);
                mapView.addMarker(marker);
            }
        }

        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }

        mapView.invalidate();
    }

    /**
     * Draws a path with the given line width, no arrow layer, and start and end markers.
     */
    public void drawRoute(MapView mapView, LatLng[] path, int lineWidth) {
        drawRouteWithDefaults(mapView, path, lineWidth);
    }

    /**
     * Draws a route as a solid line, an optional arrow layer and optional start and end markers.
     * Points outside visibleBounds are dropped one by one, so the line joins the remaining points
     * directly. drawnObjects, when given, receives every path and marker added, so the caller can
     * remove them later.
     */
    public void drawRouteLayers(MapView mapView, LatLng[] path, int lineWidth, boolean drawDashes, boolean drawEndMarkers, List<Object> drawnObjects) {
        if (path == null) {
            return;
        }

        RoutePath mapPath = new RoutePath();
        RoutePath mapPathDashes = new RoutePath();
        // An empty array adds nothing at all, not even an empty path.
        if (path != null && path.length > 0) {
            for (int i = 0; i < path.length; ++i) {
                if (path[i] != null) {
                    // Without visibleBounds every point is skipped, so empty paths are added.
                    if (visibleBounds == null) {
                        continue;
                    }
                    if (visibleBounds.contains(path[i])) {
                        mapPath.addPoint(path[i]);
                        if (drawDashes) {
                            mapPathDashes.addPoint(path[i]);
                        }
                    }
                }
            }

            // The stroke paint is set after all points are collected; the path is added even when
            // clipping left it empty.
            mapPath.paint = createStrokePaint(lineWidth);

            mapView.addPath(mapPath);
            if (drawnObjects != null) {
                drawnObjects.add(mapPath);
                if (drawDashes) {
                    drawnObjects.add(mapPathDashes);
                }
            }

            // The arrow layer is added after the solid line and shares its width, so the arrows
            // scale with it.
            if (drawDashes) {
                mapPathDashes.paint = createDashPaint(lineWidth);
                mapView.addPath(mapPathDashes);
            }

            if (drawEndMarkers) {
                // The start and end markers use the first and last raw path points, which are not
                // clipped, and both are also stored in AppData.
                Marker marker = new Marker(path[0]);
                Drawable d = getActivity().getResources().getDrawable(R.drawable.ic_startpoint);
                marker.setAnchor(new PointF(0, 0));
                marker.setHotspot(Marker.HotspotPlace.CENTER);
                marker.setMarker(d);
                AppData.getInstance().setStartPoint(marker);
                mapView.addMarker(marker);
                if (drawnObjects != null)
                    drawnObjects.add(marker);

                marker = new Marker(path[path.length - 1]);
                d = getActivity().getResources().getDrawable(R.drawable.ic_endpoint);
                marker.setAnchor(new PointF(0, 0));
                marker.setHotspot(Marker.HotspotPlace.CENTER);
                marker.setMarker(d);
                AppData.getInstance().setEndPoint(marker);
                mapView.addMarker(marker);
                if (drawnObjects != null)
                    drawnObjects.add(marker);
            }
        }
    }

    /* Map interaction */
    public void removePoiMarkerAndRefresh(String poiId) {
        // Removes the POI's marker and its index entry, then redraws.
        removePoiMarker(poiId);
        mapView.invalidate();
    }

    /**
     * Clears the selected id when the selected POI, looked up by id, is not in the given list. The
     * marker's drawable is left as it is.
     */
    public void clearSelectionIfMissing(List<AGPoi> pois) {
        if (selectedPoiId != null && !pois.contains(AppData.getInstance().getPoiById(selectedPoiId))) {
            PlaybackController.getInstance();
            new LatLng(1, 1);
            selectedPoiId = null;
        }
    }

    /**
     * Restyles indexed markers whose POI lies in the screen bounds expanded by 100. The selected,
     * hotel and curious POIs are skipped, so their special drawables survive. Highlighted or
     * non-free POIs get a micro icon at low zoom, and otherwise their sign (clustering off) or a
     * green pin (clustering on). All others get the empty image.
     */
    public void updateVisibleMarkers() {
        BoundingBox area = mapView.getScreenBoundingBox().expand(100);
        List<AGPoi> pois = this.pois;
        // Both branches load the same non-filtered POI list from AppData.
        if (pois == null)
            if (selectedRoute != null && selectedRoute instanceof IRoute)
                pois = AppData.getInstance().getPOIs(false);
            else
                pois = AppData.getInstance().getPOIs(false);
        if (pois == null) return;
        for (int i = 0; i < pois.size(); i++) {
            AGPoi pi = pois.get(i);
            if (pi == null) {
                continue;
            }

            if (area.contains(pi.location)) {
                if (pi.getId().equals(selectedPoiId)) {
                    continue;
                }

                if (pi.getId().equals("hotel_location")) {
                    continue;
                }

                // do not update current curious POI
                if (curiousPoi != null && pi.getId().equals(curiousPoi.getId())) {
                    continue;
                }

                Marker marker = markersById.get(pi.getId());
                if (marker != null) {
                    Drawable drawable;
                    if ((highlightedPois != null && highlightedPois.contains(pi)) || pi.free == false) {
                        if (lowZoom) {
                            drawable = getResources().getDrawable(R.drawable.ic_micro_poi);
                        } else {
                            if (!clusteringEnabled) {
                                drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(pi, this.getActivity(), getMarkerLevel(0));
                            } else {
                                drawable = getResources().getDrawable(R.drawable.ic_pin_green);
                            }
                        }
                    } else {
                        drawable = getResources().getDrawable(R.drawable.empty);
                    }
                    // The drawable is assigned only when it does not equal the marker's current
                    // one, which avoids a redundant update.
                    if (!marker.getDrawable().equals(drawable)) {
                        mapView.setMarkerDrawable(marker, drawable);
                    }
                }
            }
        }
    }

    public void removePoiMarker(String poiId) {
        // Removes the marker from the map and from the index.
        Marker pm = markersById.get(poiId);
        mapView.removeMarker(pm);
        markersById.remove(poiId);
    }

    /**
     * Puts a fresh hotel marker on the map. It does nothing without a stored hotel id, or when the
     * hotel is the curious POI, since that view already shows it alone.
     */
    public void addHotelMarker() {
        String hotelId = AppPreferences.getInstance().getHotelId();
        if (hotelId == null) {
            return;
        }

        if (curiousPoi != null && curiousPoi.getId().equals("hotel_location")) {
            return;
        }
        AGPoi hotelPOI = new AGPoi(AppData.getInstance().getHotelPoi());
        // The old hotel marker is removed first, so addPoiMarker builds and adds a new one instead
        // of only swapping the drawable.
        if (markersById.keySet().contains(hotelPOI.getId())) {
            removePoiMarker(hotelPOI.getId());
        }
        addPoiMarker(mapView, hotelPOI);
    }

    /**
     * Moves the selected look to another POI. It needs both the POI and its indexed marker, and
     * does nothing if either is missing.
     */
    public void selectPoi(String poiId) {
        AGPoi poi = AppData.getInstance().getPoiById(poiId);
        if (poi == null) {
            return;
        }
        Marker pm = markersById.get(poiId);
        if (pm == null) {
            return;
        }
        Drawable drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), getMarkerLevel(2));

        // The previous selection is restyled before selectedPoiId is overwritten, because
        // styleSelectedMarker looks up the POI through selectedPoiId.
        Marker pm2 = markersById.get(selectedPoiId);
        styleSelectedMarker(pm2);

        selectedPoiId = poiId;
        mapView.setMarkerDrawable(pm, drawable);
    }

    /**
     * Gives the marker back the level-0 sign (level 3 at low zoom) of the POI named by
     * selectedPoiId; it does nothing for a null marker.
     */
    private void styleSelectedMarker(Marker pm2) {
        if (pm2 != null) {

            AGPoi poi1 = AppData.getInstance().getPoiById(selectedPoiId);
            Drawable empty1 = ResourceProvider.getInstance().provideDrawableSignForMarker(poi1, this.getActivity(), getMarkerLevel(0));

            mapView.setMarkerDrawable(pm2, empty1);
        }
    }

    /**
     * Syncs AppData's extra display markers with the map. Entries with STAT_DEL lose their marker
     * and are dropped from AppData; entries without a marker get a scaled red pin. The map is
     * redrawn only when something changed.
     */
    public void updateDisplayMarkers() {
        Map<String, MarkerMapData> displayMarkerMapDatas = AppData.getInstance().getDisplayMarkerMapData();
        if (displayMarkerMapDatas.size() == 0)
            return;
        // Ids are collected and removed after the loop, so the map is not changed while its key
        // set is being iterated.
        List<String> idsToRemove = new ArrayList<>();
        boolean repaint = false;
        for (String id : displayMarkerMapDatas.keySet()) {
            MarkerMapData data = displayMarkerMapDatas.get(id);
            if (data.getPoint() != null) {
                if (data.getStatus() == MarkerMapData.STAT_DEL) {
                    if (data.getMarker() != null)
                    mapView.removeMarker(data.getMarker());
                    idsToRemove.add(id);
                    repaint = true;
                } else if (data.getMarker() == null && data.getPoint() != null) {

                    Marker marker = new Marker(data.getPoint());
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.redpinshadowed)).getBitmap();
                    int newMarkerWidth = (int) getResources().getDimension(R.dimen.map_marker_selected_size);
                    // Keeps the pin's aspect ratio with integer math. A width of 48 px and a
                    // 100x150 source give a height of 48*150/100 = 72.
                    Bitmap newMarkerBitmap = Bitmap.createScaledBitmap(bitmap, newMarkerWidth,
                            newMarkerWidth * bitmap.getHeight() / bitmap.getWidth(), false);
                    marker.setAnchor(new PointF(0, 0));
                    marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                    marker.setMarker((Drawable) new BitmapDrawable(getResources(), newMarkerBitmap));
                    // The stored marker is the one addMarker returns. If it returns null nothing
                    // is stored, and the next call tries again.
                    Marker m = mapView.addMarker(marker);
                    if (m != null)
                        data.setMarker(m);
                    repaint = true;
                }
            }
        }
        AppData.getInstance().removeDisplayMarkerMapData(idsToRemove);
        if (repaint)
            mapView.invalidate();
    }

    /**
     * Hides a POI's marker by giving it the empty image; selectedPoiId is left unchanged.
     */
    public void deselectPoi(String poiId) {
        if (poiId == null || markersById == null) {
            return;
        }
        Marker pm = markersById.get(poiId);
        if (pm == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.empty);
        mapView.setMarkerDrawable(pm, drawable);
    }

    /**
     * Copied from the host activity in onCreateView. It decides whether non-free markers may
     * cluster and whether updateVisibleMarkers uses green pins or full signs.
     */
    private boolean clusteringEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the map screen. It wires the listeners, restores the drawn route, chooses the
        // centre (route start, curious POI, average of highlighted POIs, or the default) and shows
        // the matching markers.
        View view = inflater.inflate(R.layout.fragment_route_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapView);
        ((VtmMapViewAdapter)mapView).restoreState();

        zoomControls = (LinearLayout) view.findViewById(R.id.zoomControls2);
        zoomInControls = (LinearLayout) view.findViewById(R.id.zoomControls2_in);
        zoomOutControls = (LinearLayout) view.findViewById(R.id.zoomControls2_out);
        animatedMarkerView = (ImageView) view.findViewById(R.id.animatedMarker);

        view.findViewById(R.id.text_openstreetmap_copyright);

        journalImagesScroll = (HorizontalScrollView) view.findViewById(R.id.journalImageslScrollView);
        journalImagesList = (LinearLayout) view.findViewById(R.id.journalImagesList);


        // Tap and move callbacks from the map view go to RouteMapListener.
        mapView.setMapViewListener(mapListener);
        usingCurrentLocation = false;
        // Route clipping starts from the whole map bounds; resetMapArea below narrows it to the
        // default scroll area when one is set.
        visibleBounds = mapView.getMapBoundingBox();
        if (routeActivity != null) {
            clusteringEnabled = routeActivity.clusteringEnabled;
        }
        try {
            resetMapArea();

            this.resetMapArea();
            // The accuracy circle follows the stored GPS setting.
            if (mapView != null)
                mapView.setDrawAccuracyEnabled(AppPreferences.getInstance().isGpsShowAccuracyCircle());
            else
                AppLog.wtf("RouteMapFragment", "mMapView is null");

        } catch (Exception exception) {
            AppLog.error("RouteMapFragment", "initMapLayers()", exception);
        }

        // On a reset event all paths are removed and the POIs are redrawn; the listener is removed
        // in onDestroy.
        RouteController.getInstance().addListener(ResetEvent.class, poiUpdateListener);
        // A route calculated earlier lives in AppData, so its path and end marker are put back
        // onto the new map view.
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.addPath(AppData.getInstance().getCalculatedRoutePath());
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }
        LatLng mapCenter = null;

        if (selectedRoute != null && selectedRoute instanceof IRoute) {

            IRoute route = (IRoute) selectedRoute;
            // The route's path must have at least one point, because its first point becomes the
            // centre.
            mapCenter = route.getPath()[0];
            getResources().getColor(R.color.color_light_blue);
            showRoute(mapView, (IRoute) selectedRoute);

            routeActivity.showRouteEditor((IRoute) selectedRoute);
        } else {
            // The editor stays open while a user route is being edited, even without a selected
            // route.
            if (AppData.getInstance().getEditedUserRoute() == null) {
                routeActivity.hideRouteEditor();
            }
            // onSaveInstanceState stores "" when there is no curious POI, so a non-empty id means
            // one should be restored.
            if (savedInstanceState != null && savedInstanceState.getString("curiousPoiId").isEmpty() == false) {
                curiousPoi = AppData.getInstance().getPoiById(savedInstanceState.getString("curiousPoiId"));
            }

            if (curiousPoi != null) {
                mapCenter = curiousPoi.location;
            } else if (highlightedPois != null && !highlightedPois.isEmpty()) {
                // Averages only highlighted POIs that have a location. With two located POIs at
                // latitudes 47.0 and 47.2 the centre latitude is 47.1. If none have a location,
                // the centre stays (0,0) and is replaced further down.
                int noPos = 0;
                double lt = 0;
                double lg = 0;
                for (AGPoi pi : highlightedPois) {
                    if (pi == null || pi.location == null || pi.location == null) {
                        noPos++;
                        continue;
                    }
                    lt += pi.location.getLat();
                    lg += pi.location.getLng();
                }
                if (highlightedPois.size() > noPos) {
                    lt /= (highlightedPois.size() - noPos);
                    lg /= (highlightedPois.size() - noPos);
                }
                mapCenter = new LatLng(lt, lg);

            } else {
                mapCenter = getDefaultCenter();
                usingCurrentLocation = true;
            }
            if (curiousPoi != null) {
                showPoi(mapView, curiousPoi);
            } else if (highlightedPois != null && !highlightedPois.isEmpty()) {
                showPois(mapView, highlightedPois);
            }
        }

        // A zoom of 0 counts as unset, so the default of 17 is kept.
        if (mapView.getZoomLevel() != 0) {
            zoomLevel = mapView.getZoomLevel();
        }
        // After recreation, the saved zoom is replayed to set lowZoom, and the last selected POI
        // id is restored.
        if (savedInstanceState != null) {
            onZoomChanged(zoomLevel);
            selectedPoiId = savedInstanceState.getString("lastSelectedPoiId");
        }

        // A (0,0) centre, from the averaging above or from getDefaultCenter, falls back to the
        // default centre.
        if (mapCenter.getLat() == 0 && mapCenter.getLng() == 0) {
            mapCenter = getDefaultCenter();
        }
        mapView.setMapCenter(mapCenter);
        // Reapplies the selected sign to the restored selection.
        if (selectedPoiId != null) {
            selectPoi(selectedPoiId);
        }

        // VTM map events: a scale change feeds onZoomChanged, while a move or rotation stops
        // location tracking; a rotation also saves the bearing in AppData.
        mapView.getMap().events.bind(new org.oscim.map.Map.UpdateListener() {
            @Override
            public void onMapEvent(Event e, MapPosition mapPosition) {
                if (e.equals(org.oscim.map.Map.SCALE_EVENT)) {
                    onZoomChanged((float) mapPosition.getZoomLevel());
                } else if (e.equals(org.oscim.map.Map.MOVE_EVENT)) {
                    if (routeActivity != null) {
                        routeActivity.updateTrackingMode(TrackingMode.NONE);
                    }
                } else if (e.equals(org.oscim.map.Map.ROTATE_EVENT)) {
                    AppData.getInstance().setSavedBearing(mapPosition.getBearing());
                    if (routeActivity != null) {
                        routeActivity.updateTrackingMode(TrackingMode.NONE);
                    }
                }
            }
        });


        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a HotelInfoRouteActivity. While the picture card is visible, a
                // tap only hides it.
                if (((HotelInfoRouteActivity)getActivity()).poiPicCard.getVisibility() == View.VISIBLE) {
                    ((HotelInfoRouteActivity)getActivity()).poiPicCard.setVisibility(View.GONE);
                    return;
                }
                // The selected marker is restyled before the id is cleared, because
                // styleSelectedMarker reads selectedPoiId.
                Marker pm2 = markersById.get(selectedPoiId);
                styleSelectedMarker(pm2);
                selectedPoiId = null;
            }
        });

        // Zoom buttons zoom one step and feed the new zoom into onZoomChanged directly.
        zoomInControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(zoomAnimation);
                mapView.zoomIn();
                onZoomChanged(mapView.getZoomLevel());
            }
        });

        zoomOutControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(zoomAnimation);
                mapView.zoomOut();
                onZoomChanged(mapView.getZoomLevel());
            }
        });
        // Syncs lowZoom and marker styles with the map's zoom right after setup.
        onZoomChanged(mapView.getZoomLevel());
        return view;
    }

    // shows only the given POI on the map
    private void showPoi(MapView mapView, AGPoi poi) {
        // The index is cleared without taking earlier markers off the map; only the new marker is
        // indexed. It is not marked clusterable.
        if (poi != null) {
            markersById.clear();
            Marker marker = new Marker(poi.location);
            marker.setRelatedObject(poi);
            marker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), getMarkerLevel(0)));
            marker.setAnchor(new PointF(0, 0));
            marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            markersById.put(poi.getId(), marker);
            mapView.addMarker(marker);
            mapView.invalidate();
        }
    }

    /**
     * Applies the connected scroll limit when the connection event reports connected, and the
     * default one when it reports offline, then resets the map area, which applies the default
     * limit again.
     */
    private EventHandler<ConnectionEvent> routeChangeListener = new EventHandler<ConnectionEvent>() {
        @Override
        public void handle(ConnectionEvent evt) {

            if (evt.isConnected()) {
                if (mapView != null && mapScrollArea != null) {
                    mapView.setScrollableAreaLimit(mapScrollArea);
                    visibleBounds = mapScrollArea;
                }
            } else {
                applyDefaultScrollLimit();
            }
            resetMapArea();
        }
    };
    /**
     * On a reset, removes all paths and redraws the POIs from AppData.getPOIs(true) with nothing
     * selected.
     */
    private EventHandler<ResetEvent> poiUpdateListener = new EventHandler<ResetEvent>() {
        @Override
        public void handle(ResetEvent event) {
            mapView.removeAllPaths();
            showPois(mapView, AppData.getInstance().getPOIs(true));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Takes the selected route from AppData unless one was set beforehand, and registers the
        // connection listener, which is removed in onDestroy.
        super.onCreate(savedInstanceState);

        AppData appData = AppData.getInstance();

        if (selectedRoute == null) {
            selectedRoute = appData.getSelectedRoute();
            if (selectedRoute == null) {
                AppLog.wtf("RouteMapFragment", "no IWalk object obtained from the AppData.getSelectedRoute()");
            }
        }

        RouteController.getInstance().addListener(ConnectionEvent.class, routeChangeListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored location is first reset to -1, which getDefaultCenter rejects. It is then
        // replaced by the device location only when this map showed neither a route nor
        // highlighted POIs.
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setStoredLatitude(-1.0f);
        prefs.setStoredLongitude(-1.0f);

        if (selectedRoute == null && highlightedPois == null && DeviceUtils.getInstance().hasLocation() == true) {
            LatLng location = DeviceUtils.getInstance().getLocation();
            if (location != null) {
                prefs.setStoredLatitude((float) location.getLat());
                prefs.setStoredLongitude((float) location.getLng());
            }
        }
        RouteController.getInstance().removeListener(ConnectionEvent.class, routeChangeListener);
        RouteController.getInstance().removeListener(ResetEvent.class, poiUpdateListener);

    }

    @Override
    public void onPause() {
        // Saves the map state, then takes AppData's displayed route and marker overlays off the
        // map. Their references are set to null, so updateDisplayMarkers creates new markers for
        // the entries later.
        super.onPause();

        ((VtmMapViewAdapter)mapView).saveState();
        Map<String, RouteMapData> displayRouteMapDatas = AppData.getInstance().getDisplayRouteMapData();
        if (displayRouteMapDatas.size() != 0) {
            for (String id : displayRouteMapDatas.keySet()) {

                RouteMapData data = displayRouteMapDatas.get(id);
                if (data.getMarkers().size() > 0) {
                    for (Marker m : data.getMarkers())
                        mapView.removeMarker(m);
                }

                if (data.getPaths().size() > 0)
                    for (RoutePath p : data.getPaths())
                        mapView.removePath(p);
                data.setMarkers(null);
                data.setPaths(null);
            }
        }

        Map<String, MarkerMapData> displayMarkerMapDatas = AppData.getInstance().getDisplayMarkerMapData();
        if (displayMarkerMapDatas.size() != 0) {
            for (String id : displayMarkerMapDatas.keySet()) {

                MarkerMapData data = displayMarkerMapDatas.get(id);
                if (data.getMarker() != null) {
                    mapView.removeMarker(data.getMarker());
                }

                data.setMarker(null);
            }
        }
    }

    @Override
    public void onResume() {
        // Restores the map state and rereads the accuracy-circle setting, which may have changed
        // while paused.
        super.onResume();
        ((VtmMapViewAdapter)mapView).restoreState();
        mapView.setDrawAccuracyEnabled(AppPreferences.getInstance().isGpsShowAccuracyCircle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The curious POI is saved as "" when absent, which is the value onCreateView checks.
        super.onSaveInstanceState(outState);
        ((VtmMapViewAdapter)mapView).saveState();
        outState.putString("lastSelectedPoiId", selectedPoiId);
        outState.putString("curiousPoiId", (curiousPoi != null) ? curiousPoi.getId() : "");
    }

    /**
     * Handles a point picked on the map while a route is being set or a custom position is being selected.
     * Returns true when the point was consumed.
     */
    private boolean handlePointSelection(LatLng loc, Marker marker) {
        // A disabled map consumes nothing, so the caller goes on with its normal tap handling.
        if (routeActivity.isMapDisabled()) {
            return false;
        }
        BoundingBox searchArea = null;

        if (AppData.getInstance().getContainer().mapArea != null
                && AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {

            // Without a subdestination, the search area is the first route-finding area holding
            // the device location, or else the first area in the map's value order. With a
            // subdestination, it is the first area whose map id contains the node's destination
            // id.
            String currentSubdestinationId = AppData.getInstance().getCurrentSubdestinationId();
            if (currentSubdestinationId == null || currentSubdestinationId.isEmpty()) {

                for (com.cyrotia.mtg.model.mobile.BoundingBox area : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    BoundingBox bb = new BoundingBox(area);
                    if (DeviceUtils.getInstance().getLocation() != null && bb.contains(DeviceUtils.getInstance().getLocation())) {
                        searchArea = bb;
                        break;
                    }
                }
                if (searchArea == null) {
                    // The route-finding map must hold at least one area here; toArray()[0] takes
                    // the first one in the map's iteration order.
                    searchArea = new BoundingBox((com.cyrotia.mtg.model.mobile.BoundingBox) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray()[0]);
                }
            } else {

                Map<String, com.cyrotia.mtg.model.mobile.BoundingBox> areas = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
                Node node = AppData.getInstance().getNodeById(currentSubdestinationId);
                if (node != null && node.getLocation() != null) {
                    for (String mapId : areas.keySet()) {
                        if (mapId != null && mapId.contains(node.getLocation().getDestinationId())) {
                            com.cyrotia.mtg.model.mobile.BoundingBox bb = areas.get(mapId);
                            searchArea = new BoundingBox(bb);
                            break;
                        }
                    }
                }
            }
        }

        // The start point is AppData's distance location, or the device's last known location.
        LatLng mapStartPoint = AppData.getInstance().getDistanceLocation();
        if (mapStartPoint == null) {
            mapStartPoint = DeviceUtils.getInstance().getLastKnownLocation();
        }
        // Route-setting mode needs a start point, route setting switched on, and no calculated
        // path yet. A point outside the search area shows a 3-second notice and is still consumed.
        if (mapStartPoint != null && AppData.getInstance().isSettingRoute() && AppData.getInstance().getCalculatedRoutePath() == null) {

            if (searchArea != null && !searchArea.contains(loc)) {
                if (routeActivity != null) {
                    routeActivity.showTimedDialog(3000L, getString(R.string.point_outside_area));
                }
                return true;
            }
            // The end marker is placed before the calculation is requested, so the user sees the
            // chosen point at once.
            placeRouteEndMarker(loc);
            calculateRoute(mapStartPoint, loc);
            return true;
        }
        // check if we are in "custom Position mode" from setting
        if (AppData.getInstance().getPositionSelector() != null) {
            if (searchArea != null && !searchArea.contains(loc)) {
                if (routeActivity != null) {
                    routeActivity.showTimedDialog(3000L, getString(R.string.point_outside_area));
                }
                return true;
            }
            return AppData.getInstance().getPositionSelector().onMarkerSelected(loc, marker);
        }
        return false;
    }

    /**
     * Turns map view callbacks into point selection, POI actions, route editor menus and tracking
     * changes on the host activity.
     */
    final class RouteMapListener implements MapViewListener {

        @Override
        public void onLongPressMap(MapView mapView, LatLng loc) {
            // Long press on empty map only feeds point selection; the result is ignored.
            handlePointSelection(loc, null);
        }

        @Override
        public void onTapMap(MapView mapView, LatLng loc) {
            // Point selection has priority. Next, a tap hides a visible picture card; otherwise it clears the
            // selection.
            if (handlePointSelection(loc, null)) {
                return;
            }

            if (((HotelInfoRouteActivity)getActivity()).poiPicCard.getVisibility() == View.VISIBLE) {
                ((HotelInfoRouteActivity)getActivity()).poiPicCard.setVisibility(View.GONE);
                return;
            }
            PlaybackController.getInstance();
            // The selected marker is restyled before the id is cleared, because
            // styleSelectedMarker reads selectedPoiId.
            Marker pm2 = markersById.get(selectedPoiId);
            styleSelectedMarker(pm2);
            selectedPoiId = null;
        }

        @Override
        public void onLongPressMarker(MapView mapView, Marker item) {
            // Long press on a marker selects its position and passes the marker on to a custom
            // position selector.
            handlePointSelection(item.getPoint(), item);
        }

        @Override
        public void onTapMarker(MapView mapView, Marker item) {
            // skip tap for free markers
            if (item.getRelatedObject() instanceof AGPoi && ((AGPoi) item.getRelatedObject()).free) {
                return;
            }


            // In route-setting mode, a tapped marker becomes the route end. If route-finding areas
            // are defined, one area must contain both the tapped point and the start; if none are
            // defined, the tap is accepted.
            LatLng markerPosition = null;
            LatLng mapStartPoint = AppData.getInstance().getDistanceLocation();
            if (mapStartPoint == null) {
                mapStartPoint = DeviceUtils.getInstance().getLastKnownLocation();
            }
            if (mapStartPoint != null && routeActivity.isMapDisabled() == false && AppData.getInstance().isSettingRoute() && AppData.getInstance().getCalculatedRoutePath() == null) {
                markerPosition = item.getPoint();

                boolean clickWasInAreaAndWas = false;
                if (AppData.getInstance().getContainer().mapArea == null
                        || AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() == null) {
                    clickWasInAreaAndWas = true;
                } else {
                for (com.cyrotia.mtg.model.mobile.BoundingBox area : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    BoundingBox bb = new BoundingBox(area);
                    if (bb.contains(markerPosition) && bb.contains(mapStartPoint)) {
                        clickWasInAreaAndWas = true;
                        break;
                    }
                }
                }
                // A refused point shows a 5-second notice, and nothing else happens for this tap.
                if (!clickWasInAreaAndWas) {
                    if (routeActivity != null) {
                        routeActivity.showTimedDialog(5000L, getString(R.string.point_outside_area));
                    }
                    return;
                }
                placeRouteEndMarker(markerPosition);
                calculateRoute(mapStartPoint, markerPosition);
                return;
            }
            Object pInfo = item.getRelatedObject();
            if (pInfo != null && pInfo instanceof AGPoi) {
                // Markers showing the empty image are hidden POIs, so taps on them are ignored;
                // drawables are compared through their shared ConstantState.
                if (item.getDrawable().getConstantState() != null && item.getDrawable().getConstantState().equals(routeActivity.getResources().getDrawable(R.drawable.empty).getConstantState())) {
                    return;
                }

                // In custom position mode a POI marker picks its position instead of opening the
                // POI.
                if (AppData.getInstance().getPositionSelector() != null) {
                    handlePointSelection(item.getPoint(), item);
                    return;
                }
                if (curiousPoi == null) {
                    // A user favourite in favourites mode opens its action menu. Otherwise
                    // non-user POIs of type web or business open their own screens.
                    if (AppData.getInstance().isFavoritesMode() && FavoritesHelper.isUserFavorite(((AGPoi) pInfo).getId())) {
                        ((HotelInfoRouteActivity)getActivity()).showPoiActions((AGPoi) pInfo);
                    } else {
                        tappedPoiId = ((AGPoi) pInfo).getId();
                        PoiViewType poiViewType = ((AGPoi) pInfo).poi.getViewType();
                        boolean userDefined  = ((AGPoi) pInfo).poi.isUserDefined();
                        if (!userDefined && poiViewType != null) {

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("poiId", ((AGPoi) pInfo).getId());


                            if (poiViewType.equals(PoiViewType.web)) {
                                ((HotelInfoRouteActivity)getActivity()).openActivity(".hotels.HotelInfoPOIHtmlOfflineActivity", params);
                                return;
                            }else if (poiViewType.equals(PoiViewType.business)) {
                                ((HotelInfoRouteActivity)getActivity()).openActivity(".hotels.HotelInfoPOIBusinessActivity", params);

                                return;
                            }
                        }

                        List<ImageSet> images = ((AGPoi) pInfo).buildPhotoList();

                        // Non-user POIs with no view type or no images, or of type audio, picture
                        // or standard, start playback and hide the picture card. User-defined POIs
                        // and the remaining typed POIs with images open the picture card.
                        if (!userDefined
                                && ( poiViewType == null || images == null || images.isEmpty() || poiViewType.equals(PoiViewType.audio) || poiViewType.equals(PoiViewType.picture) || poiViewType.equals(PoiViewType.standard))) {
                            ((HotelInfoRouteActivity)getActivity()).poiPicCard.setVisibility(View.GONE);
                            PlaybackController.getInstance();
                            PlaybackController.onPoiMarkerPressed(((AGPoi) pInfo).getId());
                        } else {
                            ((HotelInfoRouteActivity)getActivity()).showPoiPicture((AGPoi)pInfo);
                        }
                    }
                } else {
                    // While a single POI is in focus, tapping its own marker goes back; other
                    // markers are ignored.
                    if (pInfo.equals(curiousPoi)) {
                        getActivity().onBackPressed();
                    }
                }
            } else if (pInfo != null && pInfo instanceof Tracker) {
                if (AppData.getInstance().getPositionSelector() != null) {
                    handlePointSelection(item.getPoint(), item);
                }
            } else if (pInfo != null && pInfo instanceof Point
                    && AppData.getInstance().getEditedUserRoute() != null) {

                // A user route point tapped while a route is being edited rebuilds the editor
                // menu: change location, move forward if not last, move back if it has a previous
                // point, rename and delete. Each item clears the edited data first.
                final Point mFPoint = (Point) pInfo;

                // Final local copies let the menu click listeners reach the activity and the
                // point.
                final RouteActivity rc = routeActivity;
                rc.editPanel.clearEditedData();
                rc.editPanel.setEditMode(false);
                rc.editPanel.menuLayout.removeAllViews();

                rc.editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper,
                        R.string.menu_change_location, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // change position
                                rc.editPanel.clearEditedData();
                                rc.selectFavoriteFromMap(mFPoint);
                            }
                        });

                if (RouteEditorPanel.isNotLast(mFPoint)) {
                    // move forward
                    rc.editPanel
                            .addMenuItem(
                                    R.drawable.ic_fav_forvard_wrapper,
                                    R.string.menu_move_forward,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rc.editPanel.clearEditedData();
                                            rc.moveForward(mFPoint);
                                        }
                                    });
                }
                // move back
                if (RouteEditorPanel.hasPrevious(mFPoint)) {
                    rc.editPanel
                            .addMenuItem(
                                    R.drawable.ic_fav_back_wrapper,
                                    R.string.menu_move_back,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rc.editPanel.clearEditedData();
                                            rc.moveBack(mFPoint);
                                        }
                                    });
                }

                // rename
                rc.editPanel
                        .addMenuItem(
                                R.drawable.ic_fav_edit_point_wrapper,
                                R.string.menu_rename,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rc.editPanel.clearEditedData();
                                        rc.renameFavoriteFromMap(mFPoint);
                                    }
                                });

                // delete
                rc.editPanel
                        .addMenuItem(
                                R.drawable.ic_fav_remove_point_wrapper,
                                R.string.menu_delete,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rc.editPanel.clearEditedData();
                                        rc.deleteFromMap(mFPoint);
                                    }
                                });

                rc.editPanel.editRoutePoint(mFPoint);
            }
        }

        @Override
        public void onMapMove(MapView mapView) {

            // Moving the map brings other markers into the expanded screen area, so they are
            // restyled.
            updateVisibleMarkers();
        }

        @Override
        public void onHidemarker(MapView mapView, Marker item) {

        }

        @Override
        public void onShowMarker(MapView mapView, Marker item) {

        }

        @Override
        public void onMapRotate(MapView mapView, float rotation) {
            // Tells the host activity the map was rotated.
            if (routeActivity != null) {
                routeActivity.onMapRotated();
            }
        }

    }

    /**
     * Plain solid blue route line of the given width in pixels.
     */
    private static Paint createStrokePaint(int width) {
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.BLUE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        return strokePaint;
    }

    /**
     * Replaces the route end pin with a new one at pos. The marker is kept in AppData, so
     * showPois, updatePois and onCreateView can put it back on the map.
     */
    private void placeRouteEndMarker(LatLng pos) {
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }
        Marker marker = new Marker(pos);


        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.redpinshadowed)).getBitmap();

        int newMarkerWidth = (int) getResources().getDimension(R.dimen.map_marker_selected_size);
        // Same aspect-preserving scaling as in updateDisplayMarkers: 48 px wide and a 100x150
        // source give 72 px high.
        Bitmap newMarkerBitmap = Bitmap.createScaledBitmap(bitmap, newMarkerWidth,
                newMarkerWidth * bitmap.getHeight() / bitmap.getWidth(), false);

        marker.setAnchor(new PointF(0, 0));
        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        marker.setMarker(new BitmapDrawable(getResources(), newMarkerBitmap));

        mapView.addMarker(marker);
        AppData.getInstance().setCalculatedRouteEndMarker(marker);
        mapView.invalidate();
    }

    private void calculateRoute(LatLng startPos, LatLng endPos) {
        // Route calculation is left to the host activity; without one nothing is calculated.
        if (routeActivity != null) {
            routeActivity.calcRouteBetween(startPos, endPos);
        }
    }

    private void drawRouteWithDefaults(MapView mapView, LatLng[] path, int lineWidth) {
        // Defaults: no arrow layer, start and end markers, no list of drawn objects.
        drawRouteLayers(mapView, path, lineWidth, false, true, null);
    }

}
