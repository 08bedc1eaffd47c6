/*
 * Provides the map panel that shows and edits the user route that AppData holds as the edited
 * route. Each route point gets a map marker, and each pair of consecutive points gets a Way, keyed
 * "sourceId|destId", drawn as a RoutePath on the host FastMapActivity's map. Points enter through
 * addPoint or loadRoute; addSegment computes a foot segment with GraphHopper, at once or after its
 * graph has loaded, and any other segment as a straight line. Both routes end in updateWay, which
 * stores the geometry on the destination point, refreshes the total and re-saves the route through
 * FavoritesHelper. Reordering or removing points goes through refreshRoute, which rebuilds every
 * marker and segment from the point list, and most methods require the panel's context to be a
 * FastMapActivity because they cast to it.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.RouteWayPoint;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RouteEditorPanel extends LinearLayout {

	private TextView nameView;
	private EditText editText;
	private TextView distanceView;
	private ImageButton closeButton;
	
	private Map<String, FilterIconSpec> hotelsById = new HashMap<String, FilterIconSpec>();
	
	private View.OnClickListener closeListener;

	

	public LinearLayout menuLayout;
	/**
	 * Full-area layer shown together with the menu; tapping it hides the menu again.
	 */
	private LinearLayout blackout;
	private ImageButton menuButton;


	private ImageButton menuTick;
	/**
	 * Set when a foot segment had to wait for the GraphHopper graph; only clearEditor resets it,
	 * so data-loaded callbacks that fire after a clear do nothing.
	 */
	private boolean awaitingGraph = false;
	/**
	 * Foot ways queued while the graph loads; the first data-loaded callback computes them all and
	 * empties the list.
	 */
	private ArrayList<Way> pendingWays = new ArrayList<Way>();
	/**
	 * Drawn overlay per way, so updateWay can replace a way's path and clearEditor or refreshRoute
	 * can take every path off the map.
	 */
	private Map<Way, RoutePath> wayOverlays = new HashMap<Way, RoutePath>();
	/**
	 * Ways of the current route keyed "sourcePointId|destPointId"; updateTotals sums over them and
	 * WayPathListener checks against them.
	 */
	private Map<String, Way> waysById = new HashMap<String, Way>();
	
	public RouteEditorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.route_panel, this);
		
		// In a layout preview only the inflated views are needed, so the listener wiring below is
		// skipped.
		if(isInEditMode()) return;
		
		editText = (EditText) findViewById(R.id.editPanelEditText);
		nameView = (TextView) findViewById(R.id.editPanelEditTextView);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		distanceView = (TextView) findViewById(R.id.editPanelDistance);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		blackout = (LinearLayout) findViewById(R.id.blackout);
		
		blackout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideMenu();
			}
		});
		
		menuButton = (ImageButton) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuLayout.getVisibility() == View.VISIBLE) {
					hideMenu();
				} else {
					blackout.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		

		menuTick = (ImageButton) findViewById(R.id.menuTick);
		// The tick confirms a rename: it closes the soft keyboard, saves the typed name and
		// switches back to display mode.
		menuTick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);						
				UserRoute userRoute = AppData.getInstance().getEditedUserRoute(); 
				if(userRoute != null) {
					// Concatenating with "" turns the Editable into a plain String.
					userRoute.setName(""+editText.getText());
					nameView.setText(userRoute.getName());
					// re-save the route under its new name
					FavoritesHelper.removeFavoriteRoute(userRoute);
					FavoritesHelper.addFavoriteRoute(userRoute);
				}
				setEditMode(false);										
			}
		});
		
		// Closing saves any typed name before clearEditor drops the edited route, then notifies
		// the registered close listener if there is one.
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserRoute userRoute = AppData.getInstance().getEditedUserRoute(); 
				if(userRoute != null) {
					userRoute.setName(""+editText.getText());
					nameView.setText(userRoute.getName());
					// re-save the route under its new name
					FavoritesHelper.removeFavoriteRoute(userRoute);
					FavoritesHelper.addFavoriteRoute(userRoute);
				}
				clearEditor();
				if(closeListener != null)
					closeListener.onClick(v);
			}
		});
		

		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts the keyboard's search or done action or an Enter key press, but not with
				// Shift held; unlike the tick, this saves the name but leaves edit mode on, and
				// returning true consumes the action while false lets other handling run.
				if((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& (event == null || !event.isShiftPressed())) {
					

					UserRoute userRoute = AppData.getInstance().getEditedUserRoute(); 
					if(userRoute != null) {
						userRoute.setName(""+editText.getText());
						nameView.setText(userRoute.getName());
						// re-save the route under its new name
						FavoritesHelper.removeFavoriteRoute(userRoute);
						FavoritesHelper.addFavoriteRoute(userRoute);
					}
					
					return true;
				} else
					return false;
			}
		});
	}
	
	public final void hideMenu() {
		blackout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Totals over all ways, recomputed by updateTotals; the duration is in milliseconds.
	 */
	private Point lastAddedPoint;
	private int distanceTotal;
	private long durationTotal;
	
	/**
	 * Swaps two points only when both indices are non-negative, but always rebuilds the route,
	 * since ways are keyed by neighbouring point ids and change with the order.
	 */
	private void swapPoints(int a, int b) {
		if(a >= 0 && b >= 0) {
			UserRoute r = AppData.getInstance().getEditedUserRoute();
			Collections.swap(r.getPoints(), a, b);
		}

		
		refreshRoute();
	}

	/**
	 * Gets or creates the way between two points and fills its geometry: foot ways through
	 * GraphHopper, other types synchronously as a two-point straight line.
	 */
	private void addSegment(Point sourcePoint, Point destPoint) {
		// find relevant way object
		final Way way = this.getOrCreateWay(sourcePoint, destPoint);
		if (way == null)
			return;
		
		if (way.getWtype().equals(Way.WTYPE.foot)) // graphhopper path
		{
			if (GraphHopperHelper.getInstance().isReady()) {
				((FastMapActivity) getContext()).showRouteCalcDialog();
				GraphHopperHelper.getInstance().calcPath(sourcePoint.getLat(), sourcePoint.getLng(), destPoint.getLat(), destPoint.getLng(), new WayPathListener(way));
			} else {
				// Graph not ready: queue the way and ask for the graph to load. Each such call
				// registers another listener, but the first one to fire handles every queued way
				// and empties the list, so later ones find nothing to do.
				awaitingGraph = true;
				pendingWays.add(way);
				final GraphHoperDataLoadedListener dataLoadedListener = new GraphHoperDataLoadedListener() {
					
					@Override
					public void onDataLoaded() {
						if (awaitingGraph && GraphHopperHelper.getInstance().isReady()) {
							for (Way way : pendingWays) {
								// The point ids come back out of the way id; the pipe is escaped
								// because split takes a regex and a bare | would split between
								// every character.
								String[] points = way.getId().split("\\|");
								Point sPoint = FavoritesHelper.getPointById(points[0], AppData.getInstance().getEditedUserRoute());
								Point dPoint = FavoritesHelper.getPointById(points[1], AppData.getInstance().getEditedUserRoute());
								((FastMapActivity) getContext()).showRouteCalcDialog();
								GraphHopperHelper.getInstance().calcPath(sPoint.getLat(), sPoint.getLng(), dPoint.getLat(), dPoint.getLng(), new WayPathListener(way));
							}
							pendingWays.clear();
						}
					}
				};
				GraphHopperHelper.getInstance().loadGraphStorage(dataLoadedListener, null);
			}
		} else { // other transport type
			final LatLng sPoint = new LatLng(sourcePoint.getLat(), sourcePoint.getLng());
			final LatLng dPoint = new LatLng(destPoint.getLat(), destPoint.getLng());
			List<LatLng> waypoints = new ArrayList<LatLng>();
			waypoints.add(sPoint);
			waypoints.add(dPoint);
			// Distance is the great-circle distance between the two points; duration is the way's
			// stored minutes in milliseconds, e.g. 20 minutes give 1200000 ms.
			double distance = GeoMath.haversineDistance(sourcePoint.getLat(), sourcePoint.getLng(), destPoint.getLat(), destPoint.getLng());
			long duration = TimeUnit.MINUTES.toMillis(way.getDuration());
			updateWay(way, waypoints, distance, duration);
		}
	}

	/**
	 * Appends a new point to the edited route, which must be set, marks it on the map and, from
	 * the second point on, links it to its predecessor. With two points already present, the new
	 * one is named with the my_point string plus " 3".
	 */
	public final void addPoint(double lat, double lng, String poiId) {
		
		UserRoute userRoute = AppData.getInstance().getEditedUserRoute();
		Point point = new Point();
		point.setId(UUID.randomUUID().toString());
		point.setName(this.getResources().getString(R.string.my_point)+" "+(userRoute.getPoints().size()+1));
		point.setLat(lat);
		point.setLng(lng);
		lastAddedPoint = point;
		
		if (poiId != null) {
			point.setPoiId(poiId);
		}
		
		Marker mark = ((FastMapActivity) getContext()).createMarker(point.getLat(), point.getLng(), false);
		mark.setRelatedObject(point);
		markers.add(mark);		
		// The point is added before addSegment because updateWay looks the destination point up by
		// id in the edited route.
		userRoute.getPoints().add(lastAddedPoint);
		
		if (userRoute != null && userRoute.getPoints().size() > 1) {
			List<Point> points = userRoute.getPoints();
			addSegment(points.get(points.size() - 2), point);
		}
		
		FavoritesHelper.addFavoriteRoute(userRoute);
		((FastMapActivity) getContext()).mapView.invalidate();
	}
	
	/**
	 * Inflates one menu row with the given icon and text resources and appends it; rows
	 * accumulate, so each call adds another entry.
	 */
	public final void addMenuItem(int icon, int name, View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.poi_edit_panel_menu_item, null);
        
        ImageView iconImage = (ImageView) v.findViewById(R.id.image);
        TextView nameText = (TextView) v.findViewById(R.id.text);
        
        nameText.setText(name);
        
        iconImage.setImageResource(icon);
        
        v.setOnClickListener(listener);
        
        menuLayout.addView(v);
	}
	
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	
	/**
	 * Shows a fixed IRoute by title and distance with no edited route, so no markers or segments
	 * are drawn.
	 */
	public final void showPoi(IRoute poi) {
		
		if(poi == null) return;

		clearEditor();		
		AppData.getInstance().setEditedUserRoute(null);
		editText.setText(poi.getTitle());
		nameView.setText(poi.getTitle());
		
		// The distance text stays blank when getDistanceMeters() is 0.
		final String distance = poi.getDistanceMeters()==0?"":poi.getDistanceText(getContext().getResources().getConfiguration().locale);
		distanceView.setText(distance);

		
		// clearEditor hides the panel, so it is shown again only after clearing.
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies a computed segment: a duration or distance of -1 keeps the way's stored value, and
	 * other values are converted, e.g. 900000 ms gives 15 minutes and 1234.6 gives 1235. An
	 * existing overlay is taken off the map and reused; otherwise a new stroked path is created.
	 */
	public final void updateWay(Way way, List<LatLng> waypoints, double distance, long duration) {
		if(duration != -1)
			way.setDuration(Integer.valueOf(""+TimeUnit.MILLISECONDS.toMinutes(duration)));
		if(distance != -1)
			way.setDistanceRoute(Integer.valueOf(""+Math.round(distance)));

		RoutePath path = wayOverlays.get(way);
		if (path != null) {
			 ((FastMapActivity) getContext()).mapView.removePath(path);
		} else { // Create new path
            path = new RoutePath();
            final Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.color_route_default));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5);
            path.paint = paint;
		}
		
		// The cast relies on the caller passing an ArrayList, as every caller here does.
		path.points = (ArrayList<LatLng>) waypoints;
		// Maps the way type to the path's transport name; a null or unlisted type leaves it null.
		String transportType = null;
		if (way.getWtype() != null) {
			switch (way.getWtype()) {
			case foot:
				transportType = "WALK";
				break;
			case bike:
				transportType = "BIKE";
				break;
			case car:
				transportType = "CAR";
				break;
			case bus:
				transportType = "BUS";
				break;
			case train:
				transportType = "RAIL";
				break;
			case ship:
				transportType = "FERRY";
				break;
			case cableway:
				transportType = "FUNICULAR";
				break;
			}
		}
		path.transportType = transportType;
        ((FastMapActivity) getContext()).mapView.addPath(path);				
        wayOverlays.put(way, path);
				
		// The geometry is stored on the destination point (index 1 of the id), replacing any
		// earlier list, so loadRoute can draw it again without recalculating.
		String[] points = way.getId().split("\\|");
		Point destinationPoint = FavoritesHelper.getPointById(points[1], AppData.getInstance().getEditedUserRoute());
		destinationPoint.setRouteWayPoints(new ArrayList<RouteWayPoint>());
		destinationPoint.setDistance(distance);
		destinationPoint.setTime(duration);
		for (LatLng latLng : waypoints) {
			destinationPoint.getRouteWayPoints().add(new RouteWayPoint(latLng.getLat(), latLng.getLng()));
		}
		updateTotals();
		
		UserRoute r = AppData.getInstance().getEditedUserRoute();
		FavoritesHelper.removeFavoriteRoute(r);
		FavoritesHelper.addFavoriteRoute(r);
		
	}
	
	/**
	 * Rebuilds the panel for a route; clearEditor runs first and also resets the edited route and
	 * hides the panel, so both are set again afterwards.
	 */
	public final void loadRoute(UserRoute route) {

		
		if(route == null) return;
		
		clearEditor();
		AppData.getInstance().setEditedUserRoute(route);
		editText.setText(route.getName());
		nameView.setText(route.getName());
		distanceView.setText("");
		setVisibility(View.VISIBLE);
		
		List<Point> points = route.getPoints();

		waysById.clear();
		
		if (!points.isEmpty()) {
			Point point = points.get(0);
			Marker mark = ((FastMapActivity) getContext()).createMarker(point.getLat(), point.getLng(), false);
			mark.setRelatedObject(point);
			markers.add(mark);
		}
		// Each point after the first gets a marker and a way from its predecessor. Stored
		// waypoints are drawn at once through updateWay, and addSegment then computes the segment
		// again, replacing that path when its result arrives.
		for (int i = 1; i < points.size(); i++) {
			Point point = points.get(i);
			Marker mark = ((FastMapActivity) getContext()).createMarker(point.getLat(), point.getLng(), false);
			mark.setRelatedObject(point);
			markers.add(mark);
			if (i > 0) {				
				Way way = getOrCreateWay(points.get(i - 1), points.get(i));
				
				List<LatLng> waypoints = new ArrayList<LatLng>();
				
				if (point.getRouteWayPoints() != null) {
					for (RouteWayPoint tpoint : point.getRouteWayPoints()) {
						waypoints.add(new LatLng(tpoint.getLat(), tpoint.getLng()));
					}
					updateWay(way, waypoints, point.getDistance(), point.getTime());
				} 
                
                addSegment(points.get(i - 1), points.get(i));                        
			}
		}
		  
	}
	
	/**
	 * Removes every marker and path from the map, forgets all ways and pending graph work, drops
	 * the edited route and hides the panel.
	 */
	public final void clearEditor() {
		for (Marker marker : markers) {
			((FastMapActivity) getContext()).mapView.removeMarker(marker);
		}		
		markers.clear();
		
		for (RoutePath path : wayOverlays.values()) {
			((FastMapActivity) getContext()).mapView.removePath(path);
		}		
		wayOverlays.clear();
		waysById.clear();		
		pendingWays.clear();
		awaitingGraph = false;
		
		AppData.getInstance().setEditedUserRoute(null);
		setVisibility(View.GONE);
		
		if(getContext() instanceof FastMapActivity) {
			((FastMapActivity)getContext()).mapView.invalidate();
		}
	}
	
    public ArrayList<Marker> getMarkers() {
            return markers;
    }
   

    public void setCloseListener(View.OnClickListener listener) {
    	closeListener = listener;
    }
    
    /**
     * Edit mode shows the text field and tick; display mode shows the name and menu button
     * instead.
     */
    public void setEditMode(boolean isEdit) {
    	editText.setVisibility(isEdit?VISIBLE:GONE);
    	nameView.setVisibility(isEdit?GONE:VISIBLE);
    	menuButton.setVisibility(isEdit?GONE:VISIBLE);
    	menuTick.setVisibility(isEdit?VISIBLE:GONE);
	}
    
    public void setShowMenu(boolean value) {
    	menuButton.setVisibility(value?VISIBLE:GONE);
    }


	/**
	 * Ways are cached per ordered pair of point ids, so A to B and B to A differ; a missing way is
	 * created as a foot way of 15 minutes with distance 0. Returns null if either point is null.
	 */
	private Way getOrCreateWay(final Point sourcePoint, final Point destPoint) {
		
		if (sourcePoint == null || destPoint == null)
			return null;
		
		Way result;
		final String id = sourcePoint.getId() + "|" + destPoint.getId();
		result = waysById.get(id);
		
		if (result == null) { // not found, create a new way
			result = new Way();
			result.setId(id);
			result.setDuration(15);
			result.setDistanceRoute(0);
			result.setWtype(Way.WTYPE.foot);
			waysById.put(id, result);
		}
		
		return result;
	}
    
    /**
     * Sums over all ways, e.g. ways of 15 min/800 and 20 min/1200 give 2100000 ms and 2000; only
     * the distance is shown.
     */
    private void updateTotals() {
    	distanceTotal = 0;
    	durationTotal = 0;
    	for (Way way : waysById.values()) {
			durationTotal += TimeUnit.MINUTES.toMillis(way.getDuration());
			distanceTotal += way.getDistanceRoute();
		}    	
    	distanceView.setText(CommonUtils.formatDistance(distanceTotal));
	}


	private Paint getPathPaint() {
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_route_default));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
        return paint;
	}

	/**
	 * Receives GraphHopper's result for the single way it was created for.
	 */
	final class WayPathListener implements GraphHoperEventListener {
		
		public Way way = null;
		
		public WayPathListener(Way pWay) {
			way = pWay;
		}
		
		@Override
		public void onDataLoadingFinished() {			
		}
		
		@Override
		public void onPathCalculated(ArrayList<LatLng> points, double distance,
				long time) {
			
			// A result for a way that is no longer part of the edited route is dropped.
			if (waysById.get(way.getId()) == way)
				updateWay(way, points, distance, time);

			((FastMapActivity) getContext()).showTimedDialog(1L, "");
			
		}
	}


	/**
	 * True when the point is in the edited route and is not its last entry, e.g. in a three-point
	 * list only indices 0 and 1 qualify; indexOf compares with equals.
	 */
	public static boolean isNotLast(Point point) {
		UserRoute userRoute = AppData.getInstance().getEditedUserRoute();
		List<Point> points = userRoute.getPoints();
		int index = points.indexOf(point);
		return (index >= 0 && index < points.size()-1);
	}

	/**
	 * True when the point is in the edited route at any position after the first.
	 */
	public static boolean hasPrevious(Point point) {
		UserRoute userRoute = AppData.getInstance().getEditedUserRoute();		
		return (userRoute.getPoints().indexOf(point) > 0);
	}
    
	/**
	 * Moves the point one place later; the last point or a point not in the route is left where it
	 * is.
	 */
	public final void moveDown(Point point) {
		UserRoute userRoute = AppData.getInstance().getEditedUserRoute();
		List<Point> points = userRoute.getPoints();
		
		int index = points.indexOf(point);
		if (index >= 0 && index < points.size()-1) {
			swapPoints(index, index + 1);
		}
	}

	/**
	 * Moves the point one place earlier; the first point or a point not in the route is left where
	 * it is.
	 */
	public final void moveUp(Point point) {
		UserRoute userRoute = AppData.getInstance().getEditedUserRoute();		
		List<Point> points = userRoute.getPoints();
		int index = points.indexOf(point);
		if (index > 0) {
			swapPoints(index, index - 1);
		}
	}

	
	/**
	 * Removes the point and rebuilds everything, since the ways touching it and the pairing of its
	 * neighbours change.
	 */
	public final void removePoint(Point point) {
		UserRoute userRoute = AppData.getInstance().getEditedUserRoute();		
		userRoute.getPoints().remove(point);
		refreshRoute();
	}
	

 	
	/**
	 * Rebuilds markers and segments from the edited route's current order, then saves the route.
	 */
	public final void refreshRoute() {
		// clear markers and paths before reloading the route
		for (Marker marker : markers) {
			((FastMapActivity) getContext()).mapView.removeMarker(marker);
		}		
		markers.clear();
		
		for (RoutePath path : wayOverlays.values()) {
			((FastMapActivity) getContext()).mapView.removePath(path);
		}		
		wayOverlays.clear();
		waysById.clear();
		
		// The route is read before loadRoute, because clearEditor inside it sets the edited route
		// to null until loadRoute restores it.
		UserRoute userRoute1 = AppData.getInstance().getEditedUserRoute();
		
		loadRoute(userRoute1);
		FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
	}
	

}
