/*
 * Runs the route map screen: it hosts the map fragment and the user route list fragment, reacts to
 * RouteController events, and switches the map between modes kept as flags in AppData (favorites,
 * setting a route, editing a user route or point). onCreate builds or reattaches the fragments and
 * picks the selected route. onStart registers the ParamEvent and PoiListUpdateEvent listeners,
 * wires the toolbar buttons, draws journal routes and installs the GraphHopper listener; onStop
 * removes those listeners. followMeRunnable runs every 5 seconds while started and recomputes
 * outsideMap, which decides whether the follow-me and route calculation buttons show and whether
 * calcRouteBetween does anything. Calculated paths, end markers and the route finding area are
 * stored in AppData so that other methods can find them and take them off the map.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.crowds.CrowdsHelper;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.model.LocatedBase;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.components.MapView;
import com.cyrotia.audioguide.ui.components.NotebookRouteView;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.ValueListener;
import com.cyrotia.audioguide.ui.components.hotels.EditPanel;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.dialogs.DialogWrapper;
import com.cyrotia.audioguide.ui.dialogs.DialogDismissRunnable;
import com.cyrotia.audioguide.ui.playback.PoiList;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.ModelEvent;
import com.cyrotia.audioguide.ui.event.ParamEvent;
import com.cyrotia.audioguide.ui.event.PoiListUpdateEvent;
import com.cyrotia.audioguide.ui.event.ResetEvent;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.audioguide.ui.event.VisibilityEvent;
import com.cyrotia.audioguide.ui.event.WaypointEvent;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils;

import tg.mob.dbtask.DbTasks;
import tg.mob.dbtask.TaskItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the PoiListUpdateEvent handler through handle and as the ViewStringCallbacks target
 * through onViewString, where the title string carries a route's integer id, such as "0" for the
 * route mapped to 0.
 */
public class RouteActivity extends BaseMapActivity implements EventHandler<UiEvent>, ViewStringCallbacks {
    public RouteMapFragment mapFragment;
    /**
     * Screen size bucket set in onCreate from the screen size in dp: 0 by default, 1 when both
     * sides are at least 500 dp, 2 when both are at least 800 dp. Any value above 0 selects the
     * larger picture font and the smaller icon ratio, and each value has its own banner padding in
     * onStart.
     */
    public int sizeClass = 0;
    /**
     * Starts true and stays true until followMeRunnable finds a GPS fix inside the first map's
     * bounding box; while true, calcRouteBetween does nothing and updateCalcRouteButton hides the
     * button.
     */
    boolean outsideMap = true;
    public boolean clusteringEnabled = false;
    protected UserRouteListFragment mapListFragment;
    /**
     * Id of the single POI the screen was opened for, from the "poiId" extra or from saved state.
     * While it is set, onStart selects that POI instead of restoring the route position and skips
     * registering the event listeners, and showPoi does nothing.
     */
    protected String curiousPoiId;
    protected Button routesButton;
    public Button searchButton;
    protected Button followMeButton;
    protected Button calcRouteButton;
    public Button favoritesButton;
    public CardView poiPicCard;
    protected ImageView poiPicImage;
    protected TextView poiPicText;
    protected LinearLayout iconsPanel1;
    protected LinearLayout iconsPanel2;
    EditPanel editPanel;
    RouteEditorPanel routeEditorPanel;
    ImageView compassView;
    /**
     * Read from the "no_filter" extra and forced to true when a "poiList" extra is given.
     */
    protected boolean noFilter;
    private List<String> poiIds;
    private OrientationEventListener orientationListener;
    private TextView calcRouteTipText;
    private FloatingActionButton addFavoriteButton;
    /**
     * Set by hideSearchButton and saved in onSaveInstanceState, so a recreated screen hides the
     * search button again.
     */
    protected boolean hideExcessiveButtons;
    private Handler handler;
    /**
     * True while the route list fragment is hidden; toggleRoutes flips it, hideRoutes sets it, and
     * updateRoutesButton picks the button's text and icon from it.
     */
    private boolean routesHidden = true;
    /** Set while another screen is opened over the map; onResume clears it. */
    boolean anchorView;
    View routeInfoView;
    private Handler planningHandler;
    private Button crowdsButton;
    /**
     * Coordinates of the last point added to the edited route through the position selector
     * installed by the add button in onStart.
     */
    private double selectedLat;
    private double selectedLng;
    private IPoiSummary selectedRoute;
    /**
     * Journal markers currently on the map; showJournalMarkers removes every one of them from the
     * map and clears the list before adding new ones.
     */
    public List<Marker> markers = new ArrayList<Marker>();

    @Override
    public boolean isMapDisabled() {
        return false;
    }

    /**
     * Leaves setting-route mode first, so the calculated path, its end marker and the route
     * finding area are off the map before the base class resets the route.
     */
    @Override
    public final void resetRoute() {
        exitSettingRoute();
        super.resetRoute();
    }

    /**
     * Opens the current selection of the waypoint event's presenter state; the handler casts every
     * event it gets to WaypointEvent.
     */
    private EventHandler<WaypointEvent> routeListener = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
            WaypointEvent event = (WaypointEvent) uiEvent;
            openPoi(event.presenterState.getCurrent().getSelection());
        }
    };
    /**
     * When a route ends, restarts the selected route from AppData and shows an attention dialog
     * with a single OK button.
     */
    private EventHandler<ResetEvent> endOfRouteListener = new EventHandler() {

        @Override
        public final void handle(UiEvent uiEvent) {
            selectedRoute = AppData.getInstance().getSelectedRoute();

            RouteController.getInstance().startRoute(selectedRoute);
            String okString = ResourceProvider.getInstance().getPackageLocaleResource(
                    getApplicationContext(), R.string.dialog_ok, dismissListener);
            String attention = ResourceProvider.getInstance().getPackageLocaleResource(getApplicationContext(), R.string.attention);
            String message = ResourceProvider.getInstance().getPackageLocaleResource(getApplicationContext(), R.string.endofroute);

            AlertDialogBuilder builder = AlertDialogBuilder.InstanceHolder.getInstance();
            Dialog dialog = builder.createSingleButtonDialog(RouteActivity.this,
                    attention,
                    message,
                    okString,
                    dismissListener);

            DialogWrapper dw = new DialogWrapper(dialog);
            dw.dialog.show();

            // The Handler is bound to the calling thread's looper; after 5000 ms
            // DialogDismissRunnable gets the wrapper and its dialog, so the dialog goes away even
            // if OK is never tapped.
            new Handler().postDelayed(new DialogDismissRunnable(dw, dw.dialog), 5000L);
        }
    };
    private EventHandler<VisibilityEvent> locationListener = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
        }
    };

    /**
     * Sets the AppData favorites flag, marks the button active and shows the add button.
     * Non-favorite POI markers are removed and the user's own favorite POIs are added. A help
     * toast appears only when there are no favorite POI ids and no user favorite POIs. onResume,
     * onStart and the favorites button call it, and so does the position selector after a new
     * point is saved.
     */
    private void enterFavoritesMode() {
        AppData.getInstance().setFavoritesMode(true);
        favoritesButton.setActivated(true);
        favoritesButton.invalidate();
        this.addFavoriteButton.setVisibility(View.VISIBLE);
        if (FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
            Toast.makeText(AGApplication.getAppContext(), R.string.my_favorites_help, Toast.LENGTH_LONG).show();
        }
        if (this.mapFragment.pois != null) {
            for (AGPoi nextPoi : this.mapFragment.pois) {
                // Favorite POIs keep their markers; every other POI of the fragment loses its
                // marker.
                if (FavoritesHelper.isFavorite(nextPoi.getId())) ; else {
                    mapFragment.removePoiMarker(nextPoi.getId());
                }
            }
        }
        // Iterates a new list built from the map's values, so a change to the favorites map during
        // marker updates does not touch the loop.
        ArrayList<AGPoi> userPoiList = new ArrayList<AGPoi>(FavoritesHelper.getUserFavoritePois().values());
        for (AGPoi nextPoi : userPoiList) {
            mapFragment.addPoiMarkerFiltered(mapFragment.mapView, nextPoi, false);
        }
        mapFragment.mapView.invalidate();
    }

    /**
     * Reverses enterFavoritesMode: user favorite markers are removed, every POI of the fragment is
     * added back through the filter, and the edit panel's menu and edited data are cleared.
     */
    public final void exitFavoritesMode() {
        AppData.getInstance().setFavoritesMode(false);
        favoritesButton.setActivated(false);
        favoritesButton.invalidate();
        this.mapFragment.mapView.invalidate();
        // The add button stays visible while a user route is being edited, because in that state
        // it adds points to the route.
        if (AppData.getInstance().getEditedUserRoute() == null)
            this.addFavoriteButton.setVisibility(View.GONE);
        ArrayList<AGPoi> userPoiList = new ArrayList<AGPoi>(FavoritesHelper.getUserFavoritePois().values());
        for (AGPoi nextPoi : userPoiList) {
            mapFragment.removePoiMarker(nextPoi.getId());
        }
        if (this.mapFragment.pois != null) {
            for (AGPoi nextPoi : this.mapFragment.pois) {
                mapFragment.addPoiMarkerFiltered(mapFragment.mapView, nextPoi, false);
            }
        }
        this.editPanel.hideMenu();
        this.editPanel.clearEditedData();
        this.mapFragment.mapView.invalidate();
    }

    private EventHandler<ModelEvent> stateListener = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
        }
    };

    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }
    };

    /**
     * Dispatches ParamEvent commands by paramIndex: 0 shows a picture with title and label, 1
     * syncs the sliding panel with the player, 2 shows the route info view, 3 updates the arrow
     * panel, and 4 opens the image gallery. onStart registers it, onStop removes it, and onStop
     * also parks it as the controller's locationListener.
     */
    protected EventHandler<ParamEvent> commandHandler = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
            ParamEvent event = (ParamEvent) uiEvent;
            new StringBuilder("RouteActivityCommandHandler.raise: event.cmd: ").append(event.paramIndex).append(" event.")
                    .append(ParamEvent.describeParam(event.paramIndex)).append(":").append(event.paramName);
            // isMapDisabled always returns false here, so this check only matters for subclasses
            // that override it.
            if (isMapDisabled())
                return;
            int cmd = event.paramIndex;
            if (cmd == 0) {
                showLabeledPicture(event.paramName, event.title, event.label);
            } else if (cmd == 1) {
                // A free player hides the sliding panel; a playing or paused one puts it in the
                // default state, which is COLLAPSED unless a subclass overrides
                // getDefaultPanelState. Any other player state leaves the panel as it is.
                if (PoiPlayer.INSTANCE.isFree()) {
                    panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                } else if (PoiPlayer.INSTANCE.isPlaying() || PoiPlayer.INSTANCE.isPaused()) {
                    panelHolder.slidingPanel.setPanelState(getDefaultPanelState());
                }
                updateArrowPanel();
                if (arrowPanel.getState() == ArrowPanel.ArrowDirection.hidden) {
                    return;
                }
            } else if (cmd == 2) {
                // Only shows the route info view; nothing in this class hides it again.
                routeInfoView.setVisibility(View.VISIBLE);
            } else if (cmd == 3) {
                updateArrowPanel();
                if (arrowPanel.getState() == ArrowPanel.ArrowDirection.hidden) {
                    return;
                }
            } else if (cmd == 4) {
                // parameter format: "<poiId>:<imageIndex>"
                String parameter = event.paramName;
                new StringBuilder("showGallery: parameter: [").append(parameter).append("]");
                if (parameter == null || parameter.isEmpty()) {
                    return;
                }
                // The parameter is split on ":". "p12:3" opens POI p12 at image 3, "p12:x" falls
                // back to image 0, "a:1:2" ignores the third part, and "p12" alone has one part,
                // so nothing opens.
                String[] parts = parameter.split(":");
                if (parts.length >= 2) {
                    String poiId = parts[0];
                    int imageIndex = 0;
                    try {
                        imageIndex = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException ex) {
                    }
                    Intent intent = new Intent(RouteActivity.this, SlideShowActivity.class);
                    intent.putExtra("KEY_IMAGEINDEX", imageIndex);
                    intent.putExtra("KEY_POI_ID", poiId);
                    // Request code 0; this class handles no result for it.
                    startActivityForResult(intent, 0);
                }
            }
        }
    };

    /**
     * Takes the route finding area path stored in AppData off the map without drawing a new one.
     * The add button, the position selector and exitSettingRoute use it to clear the green
     * outline.
     */
    void refreshRouteArea() {
        mapFragment.mapView.removePath(AppData.getInstance().getRouteCalculationArea());
        mapFragment.mapView.invalidate();
    }

    /**
     * These five methods let map gestures reuse the route point click listeners by calling their
     * onClick with a null view and the tapped point.
     */
    public final void selectFavoriteFromMap(Point pt) {
        new RoutePointRelocateClickListener(this, pt).onClick(null);
    }

    public final void moveBack(Point pt) {
        new RoutePointMoveUpClickListener(this, pt).onClick(null);
    }

    public final void moveForward(Point pt) {
        new RoutePointMoveDownClickListener(this, pt).onClick(null);
    }

    public final void renameFavoriteFromMap(Point pt) {
        new RoutePointEditClickListener(this, pt).onClick(null);
    }

    public final void deleteFromMap(Point pt) {
        new RoutePointDeleteClickListener(this, pt).onClick(null);
    }

    /**
     * Called for every orientation change; the compass update is posted to the UI thread because
     * it touches views.
     */
    public final void onMapRotated() {
        runOnUiThread(new RotateCompassRunnable(this));
    }

    /**
     * Sets the AppData flag, shows the tip text, turns the button into a cancel button, and
     * outlines the route finding area around the device's location (the null position).
     */
    public final void enterSettingRoute() {
        AppData.getInstance().setSettingRoute(true);
        calcRouteTipText.setVisibility(View.VISIBLE);
        this.calcRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_toolbar_close), null, null);
        this.calcRouteButton.setText(R.string.route_button_cancel);
        drawRouteFindingArea(null);
    }

    /**
     * Clears the flag and restores the button, then removes the calculated path and end marker and
     * sets them to null in AppData, so a later onViewString does not add them back. The area
     * outline is removed too.
     */
    public final void exitSettingRoute() {
        AppData.getInstance().setSettingRoute(false);
        calcRouteTipText.setVisibility(View.GONE);
        this.calcRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_toolbar_calc_route), null, null);
        this.calcRouteButton.setText(R.string.route);
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapFragment.mapView.removePath(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapFragment.mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }
        refreshRouteArea();
        mapFragment.mapView.invalidate();
    }

    /**
     * Picks the icon from the map's tracking mode: FOLLOW and FOLLOW_BEARING each have their own
     * icon, and any other mode, including NONE, uses the plain GPS icon.
     */
    private void updateFollowMeIcon() {
        if (followMeButton == null)
            return;
        TrackingMode mode = mapFragment.mapView.getUserLocationTrackingMode();
        int id = R.drawable.ic_toolbar_gps;
        if (mode == TrackingMode.FOLLOW)
            id = R.drawable.ic_toolbar_gps_follow;
        else if (mode == TrackingMode.FOLLOW_BEARING)
            id = R.drawable.ic_toolbar_gps_bearing;
        this.followMeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(id), null, null);
        this.followMeButton.setText(R.string.my_position);
    }

    /**
     * Besides hiding the button, it stops the 5 second polling. outsideMap and the calc route
     * button then stay as they are until onStart posts followMeRunnable again.
     */
    protected final void hideFollowMe() {
        if (followMeButton != null)
            followMeButton.setVisibility(View.INVISIBLE);
        if (handler != null)
            handler.removeCallbacks(followMeRunnable);
    }

    /**
     * Used by command 1 when the player is playing or paused; subclasses can return another state.
     */
    public SlidingUpPanelLayout.PanelState getDefaultPanelState() {
        return SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * The arrow follows the player state: a free player hides it, otherwise it keeps its
     * direction.
     */
    final void updateArrowPanel() {
        setArrowState(PoiPlayer.INSTANCE.isFree() ? ArrowPanel.ArrowDirection.hidden : arrowPanel.getState());
    }

    /**
     * The filter items of the map's tags.
     */
    List<FilterItem> getFilterItems() {
        return getAllFilterMenuItems();
    }

    /**
     * Also records hideExcessiveButtons, so onSaveInstanceState keeps the hidden state across
     * recreation.
     */
    private void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
        hideExcessiveButtons = true;
    }

    /**
     * Shows the list when it is hidden and hides it otherwise. Showing makes the fragment view
     * visible, refreshes it and clears its hidden flag.
     */
    public final void toggleRoutes() {
        if (routesHidden) {
            routesHidden = false;
            if (mapListFragment != null) {
                mapListFragment.getView().setVisibility(View.VISIBLE);
                mapListFragment.refresh();
                // The list is at most as wide as the smaller screen side; on a 1080 x 1920 pixel
                // screen a wider layout width is cut to 1080.
                int minDimen = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
                if (mapListFragment.getView().getLayoutParams().width > minDimen)
                    mapListFragment.getView().getLayoutParams().width = minDimen;
                mapListFragment.setListHidden(false);
            }
            updateRoutesButton();
        } else {
            hideRoutes();
        }
    }

    public final void hideRoutes() {
        routesHidden = true;
        if (mapListFragment != null) {
            mapListFragment.getView().setVisibility(View.GONE);
            // The "my_routes_key" extra is set to false so that a later onStart does not open the
            // list again.
            getIntent().putExtra("my_routes_key", false);
        }
        updateRoutesButton();
    }

    /**
     * Hidden list: map_tours text with the list icon. Shown list: cancel text with the close icon,
     * so the same button closes it.
     */
    private void updateRoutesButton() {
        this.routesButton.setText(routesHidden ? R.string.map_tours : R.string.route_button_cancel);
        this.routesButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(routesHidden ? R.drawable.ic_routes_list_button : R.drawable.ic_close_white_24dp), null, null);
    }

    /**
     * Does nothing unless planning points are enabled. Otherwise it makes a main-looper handler
     * that turns the journal list from DbTasks into map markers, and asks DbTasks for the journals
     * of the current destination. onStart calls it, so each start makes a new handler and a new
     * request.
     */
    public final void setupPlanningHandler() {
        if (!AppData.getInstance().isPlanningPointsEnabled()) {
            return;
        }
        planningHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                new StringBuilder("handleMessage ").append(msg.what).append(" , ").append(msg.arg1);
                final TaskItem item = (TaskItem) msg.obj;
                // Only messages with the GETJOURNALS id, a TaskItem and a data box are handled; an
                // empty box still reaches showJournalMarkers and clears the old markers.
                if (msg.what == NotebookRouteView.JournalRequest.GETJOURNALS.id && item != null && item.dataBox != null) {
                    List<Journal> journals = new ArrayList<Journal>();
                    if (item.dataBox.getObjects() != null && item.dataBox.getObjects().size() > 0)
                        for (ObjBox objBox : item.dataBox.getObjects()) {
                            if (objBox.getJournal() != null)
                                journals.add(objBox.getJournal());
                        }
                    showJournalMarkers(journals);
                }
            }
        };
        int id = PlanningView.MessageType.GETJOURNALS.id;
        int mode = DbTasks.Mode.BOTH;
        // The request carries the GETJOURNALS message id of PlanningView and posts its answer to
        // planningHandler.
        DbTasks.requestJournalsFor(planningHandler, id, AppPreferences.getInstance().getDestinationId());
    }

    /**
     * Every tracker of a journal other than "faw" becomes a marker. If its object id names a known
     * POI, a yellow pin goes at the POI's location. Otherwise the id is matched against the time
     * of a "faw" tracker, and a titled marker goes at that tracker's coordinates. A tracker that
     * matches neither gets no marker.
     */
    private void showJournalMarkers(List<Journal> journals) {
        for (Marker old : markers)
            mapFragment.mapView.removeMarker(old);
        markers.clear();
        // trackers of the "faw" journal give the positions of points that are not POIs
        Journal favoritesJournal = null;
        for (Journal journal : journals) {
            if (journal.getTitle().equals("faw")) {
                favoritesJournal = journal;
                break;
            }
        }
        for (Journal journal : journals) {
            if (!journal.getTitle().equals("faw"))
                for (Tracker t : journal.getTrackersList()) {
                    // A POI match is tried first; continue below skips the "faw" lookup for that
                    // tracker.
                    LocatedBase poi = AppData.getInstance().getPoiById(t.getObjectId());
                    if (poi != null) {
                        // The drawable is wrapped so the yellow tint can be applied with
                        // DrawableCompat.
                        Drawable wrappedDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_place_24dp));
                        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.route_yellow));

                        Marker marker = new Marker(poi.location);
                        marker.setAnchor(new PointF(0.0f, 0.0f));
                        marker.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
                        marker.setMarker(wrappedDrawable);
                        // Markers from an earlier call are removed at the start of this method.
                        markers.add(marker);
                        mapFragment.mapView.addMarker(marker);
                        continue;
                    }
                    // The tracker's object id is compared with the string form of each "faw"
                    // tracker's time; with no "faw" journal, findTrackerByTime returns null and no
                    // marker is added.
                    Tracker track = findTrackerByTime(favoritesJournal, t.getObjectId());
                    if (track != null) {
                        Drawable wrappedDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_place_24dp));
                        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.route_yellow));

                        // The titled_marker layout is inflated off-screen with no parent and
                        // turned into a bitmap, so the title text becomes part of the marker
                        // image.
                        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.titled_marker, null);
                        TextView tv = (TextView) layout.findViewById(R.id.marker_text);
                        ImageView iv = (ImageView) layout.findViewById(R.id.icon);
                        tv.setTextColor(getResources().getColor(R.color.color_white_true));
                        String title = t.getTitle();
                        // An empty or missing title hides the label. Line breaks become spaces to
                        // keep the label on one line, so "A\r\nB" shows as "A B".
                        if (title == null || title.isEmpty())
                            tv.setVisibility(View.GONE);
                        else
                            tv.setText(title.replace("\r\n", " ").replace("\n", " "));
                        iv.setImageDrawable(wrappedDrawable);
                        // The layout is measured UNSPECIFIED to take its natural size and laid out
                        // at 0,0. The drawing cache is then copied with Bitmap.createBitmap before
                        // the cache is turned off, because turning it off destroys the cache
                        // bitmap.
                        layout.setDrawingCacheEnabled(true);
                        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                        layout.buildDrawingCache(true);
                        Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
                        layout.setDrawingCacheEnabled(false);
                        Drawable markerDrawable = new BitmapDrawable(getResources(), b);

                        Marker marker = new Marker(new LatLng(track.getLat(), track.getLng()));
                        marker.setAnchor(new PointF(0.0f, 0.0f));
                        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                        marker.setMarker(markerDrawable);
                        // These markers carry the journal tracker as their related object, while
                        // the POI pins above carry none.
                        marker.setRelatedObject(t);
                        markers.add(marker);
                        mapFragment.mapView.addMarker(marker);
                    }
                }
            mapFragment.mapView.invalidate();
        }
    }

    /**
     * Changes the given filter in place and returns it: it is marked active and paused unless
     * autoplay is on. A null filter comes back as null.
     */
    private static PoiList.PoiFilter2 prepareRouteState(PoiList.PoiFilter2 state) {
        if (state == null)
            return null;
        state.getState().active = true;
        if (!AppPreferences.getInstance().isAutoplay())
            state.paused = true;
        return state;
    }

    /**
     * Linear search: the first non-null tracker whose time, made into a string, equals the given
     * string wins, so a time of 42 matches "42". A null journal or string, or no match, gives
     * null.
     */
    private static Tracker findTrackerByTime(final Journal journal, final String string) {
        if (journal == null || string == null)
            return null;
        if (journal != null)
            for (Tracker t : journal.getTrackersList())
                if (t != null)
                    if (string.equals(t.getTime() + ""))
                        return t;
        return null;
    }

    /**
     * Starts a new, unsaved user route in the route editor. The id is a random UUID, and the name
     * is the my_route string plus one more than the number of saved favorite routes; with 2 saved
     * routes the suffix is 3. The editor opens in edit mode with the add button shown and a menu
     * rebuilt to hold only delete and rename.
     */
    public final void createNewRoute() {
        editPanel.hideMenu();
        editPanel.clearEditedData();

        routeEditorPanel.setCloseListener(this.closeClickListener);
        showTimedDialog(5000L, getString(R.string.my_routes_help));
        UserRoute route = new UserRoute();
        route.setId(UUID.randomUUID().toString());
        String result = getResources().getString(R.string.my_route);
        int routeNumber = FavoritesHelper.getFavoriteRoutes().size() + 1;
        result += routeNumber;
        route.setName(result);
        routeEditorPanel.loadRoute(route);
        routeEditorPanel.setEditMode(true);
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.VISIBLE);

        routeEditorPanel.menuLayout.removeAllViews();

        // Delete asks first; the message reads the edited route's name from AppData at tap time.
        // Yes removes that favorite route, dismisses the dialog and clears the editor; No has no
        // listener.
        routeEditorPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                routeEditorPanel.hideMenu();
                String message = getResources().getString(R.string.is_delete);
                message += " ";
                message += AppData.getInstance().getEditedUserRoute().getName();
                AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(v.getContext(), "",
                        message,
                        v.getContext().getString(R.string.answer_yes),
                        v.getContext().getString(R.string.answer_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FavoritesHelper.removeFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                                dialogInterface.dismiss();
                                routeEditorPanel.clearEditor();
                            }
                        }, null, R.layout.alert_dialog_planning).show();
            }
        });

        // Rename only switches the editor into edit mode and closes the menu.
        routeEditorPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                routeEditorPanel.setEditMode(true);
                routeEditorPanel.hideMenu();
            }
        });
    }

    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
        }
    };
    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
        }
    };
    /**
     * Closing the route editor resets the selection through resetRouteSelection.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            resetRouteSelection();
        }
    };

    /**
     * Selects the route whose integer id is 0 through onViewString, which also hides the route
     * list and shows or hides the editor depending on that route's type.
     */
    private void resetRouteSelection() {
        this.onViewString(null, "0");
    }

    /**
     * Clears the route editor and hides the add button, which only adds points while a route is
     * edited.
     */
    public final void hideRouteEditor() {
        routeEditorPanel.clearEditor();
        addFavoriteButton.setVisibility(View.GONE);
    }


    /**
     * Shows a predefined route read-only, with no menu. The edit panel is cleared first, so the
     * edit panel and the route editor are not both showing an item.
     */
    public final void showRouteEditor(IRoute route) {
        editPanel.hideMenu();
        editPanel.clearEditedData();
        routeEditorPanel.setCloseListener(this.closeClickListener);
        routeEditorPanel.showPoi(route);
        routeEditorPanel.setEditMode(false);
        routeEditorPanel.setShowMenu(false);
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.GONE);
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before the cast: 15 dp at density 1.5 is 22.5
     * + 0.5 = 23 pixels.
     */
    @Override
    final int dpToPx(int dp) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * A null mode cycles the tracking mode. NONE, no mode or FOLLOW_BEARING go to FOLLOW, using
     * the saved bearing when it is not 0 and no bearing otherwise; FOLLOW goes to FOLLOW_BEARING;
     * any other mode is kept. An explicit mode is applied with no bearing. The map then animates
     * over 1000 ms to the device location, unless the mode is NONE or there is no fix.
     */
    public final void updateTrackingMode(TrackingMode mode) {
        TrackingMode currentMode = mapFragment.mapView.getUserLocationTrackingMode();
        Float currentBearing;
        if (mode == null) {
            if (currentMode == null || currentMode == TrackingMode.NONE || currentMode == TrackingMode.FOLLOW_BEARING) {
                mode = TrackingMode.FOLLOW;
                currentBearing = AppData.getInstance().getSavedBearing() != 0 ? AppData.getInstance().getSavedBearing() : null;
            } else if (currentMode == TrackingMode.FOLLOW) {
                mode = TrackingMode.FOLLOW_BEARING;
                // The device bearing is negated, so a heading of 30 becomes a bearing of -30.
                currentBearing = -DeviceUtils.getInstance().bearing;
            } else {
                mode = currentMode;
                currentBearing = null;
            }
        } else {
            currentBearing = null;
        }

        mapFragment.mapView.setUserLocationTrackingMode(mode);
        updateFollowMeIcon();
        if (mode != TrackingMode.NONE && DeviceUtils.getInstance().getLocation() != null) {
            mapFragment.mapView.animateTo(DeviceUtils.getInstance().getLocation(), currentBearing, 1000);
        }
    }

    /**
     * A user-defined POI with video or audio opens SlideShowCommentActivity for that one POI. Any
     * other POI shows its first photo in the picture card, sized to 75% of the shorter screen
     * side. User POIs get their creation date as the title; for other POIs, icons of the filter
     * groups that tag the POI go beside the title or in a second row.
     */
    public final void showPoiPicture(AGPoi poi) {
        if (poi == null) return;

        if (poi.poi.isUserDefined() && (!poi.poi.getVideoFiles().isEmpty() || !poi.poi.getAudioFiles().isEmpty())) {

            Intent intent = new Intent(RouteActivity.this, SlideShowCommentActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putInt("KEY_IMAGEINDEX", 0);
            bundle.putBoolean("slideOpenedFromMap", true);
            ArrayList<String> tempList = new ArrayList<String>();
            tempList.add(poi.getId());
            bundle.putStringArrayList("poiList", tempList);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }

        // A POI with no photos, an image that cannot be loaded, or a load that throws leaves the
        // card as it was.
        List<ImageSet> list = poi.buildPhotoList();
        if (list.isEmpty()) return;
        Drawable d = null;
        ImageSet s0 = list.get(0);

        try {
            d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(s0.tablet);
            if (d == null) return;
        } catch (Exception ex) {
            return;
        }

        poiPicCard.setCardBackgroundColor(getResources().getColor(R.color.color_blue));
        poiPicCard.setVisibility(View.VISIBLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels, h = dm.heightPixels, fd = dm.density;
        int startLocatedItemSize;
        // On a 1080 x 1920 pixel portrait screen the card image is 810 pixels wide; in landscape
        // the same 1080 side gives 810 again.
        if (h > w)
            startLocatedItemSize = (int) (w * 0.75f);
        else
            startLocatedItemSize = (int) (h * 0.75f);

        poiPicImage.getLayoutParams().width = startLocatedItemSize;
        poiPicImage.setImageDrawable(d);
        String text = poi.poi.getTitle();
        if (text == null)
            text = "";

        if (poi.poi.isUserDefined()) {
            SimpleDateFormat df = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault());
            // A user POI's id is read as milliseconds since the epoch and formatted with the
            // device locale, so user POI ids have to be numeric.
            long createTime = Long.valueOf(poi.getId());
            Date createDate = new Date(createTime);
            text = df.format(createDate);
        }

        poiPicText.setText(text);
        // 19 on tablets and 15 on phones. TextView.setTextSize takes sp, while Paint takes pixels,
        // so the size is multiplied by density before measuring: 15 at density 2 measures with 30
        // pixels.
        float fontSizeDp = sizeClass > 0 ? 19f : 15f;
        poiPicText.setTextSize(fontSizeDp);

        iconsPanel1.setVisibility(View.GONE);
        iconsPanel2.setVisibility(View.GONE);

        if (poi.poi.isUserDefined()) return;

        Paint paint = new Paint();
        fontSizeDp *= fd;
        paint.setTextSize(fontSizeDp);
        int textWidth = (int) paint.measureText(text);

        iconsPanel1.removeAllViews();
        iconsPanel1.removeAllViewsInLayout();
        iconsPanel2.removeAllViews();
        iconsPanel2.removeAllViewsInLayout();

        // Icons are 1/8 of the card width on phones and 1/12 on larger screens, with gaps of 1/4
        // or 1/6 of the icon. An 810 pixel phone card gives 101 pixel icons and 25 pixel gaps.
        int iconDimen = startLocatedItemSize / (sizeClass > 0 ? 12 : 8);

        iconsPanel1.setVisibility(View.VISIBLE);

        int sepDimen = iconDimen / (sizeClass > 0 ? 6 : 4);
        // At most 10 icons: each loop checks counter > 9 before adding, and the array has 10
        // slots.
        ImageView[] iconViews = new ImageView[10];
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(iconDimen, iconDimen);
        lp0.leftMargin = sepDimen;
        lp0.bottomMargin = sepDimen;
        lp0.topMargin = sepDimen / 2;
        int counter = 0;
        List<FilterItem> filterItems = getFilterItems();
        // Each group and each of its children that lists the POI id among its tags adds one icon.
        // The icon is tagged with the item's label, and tapping it shows that label as a message.
        for (FilterItem group : filterItems) {
            if (counter > 9)
                break;
            if (group.tags.contains(poi.getId())) {
                iconViews[counter] = new ImageView(RouteActivity.this);
                iconViews[counter].setImageDrawable(group.loadImage(iconViews[counter], null));
                iconViews[counter].setTag(group.label);
                iconViews[counter].setLayoutParams(lp0);
                iconViews[counter].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RouteActivity.showMessage(view.getTag().toString());
                    }
                });
                counter++;
            }
            for (FilterItem child : group.getChildren()) {
                if (counter > 9)
                    break;
                if (child.tags.contains(poi.getId())) {
                    iconViews[counter] = new ImageView(RouteActivity.this);
                    iconViews[counter].setImageDrawable(child.loadImage(iconViews[counter], null));
                    iconViews[counter].setTag(child.label);
                    iconViews[counter].setLayoutParams(lp0);
                    iconViews[counter].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RouteActivity.showMessage(view.getTag().toString());
                        }
                    });
                    counter++;
                }
            }
        }

        // Layout choice, with a 30 pixel margin. On an 810 card with 101 + 25 per icon, 3 icons
        // make a 378 bar. With 300 pixels of text the total is 708, under 810, so the icons go
        // beside the text. With 500 pixels of text the total passes 810, but 378 is under 486 (0.6
        // of 810), so the text is narrowed to 810 - 378 - 30 = 402. With 5 icons the bar is 630,
        // over 486, so the icons move to the second row.
        final int margins = 30;
        int barWidth1 = (iconDimen + sepDimen) * counter;

        int totalWidth = textWidth + barWidth1 + margins;
        if (totalWidth < startLocatedItemSize) {
            for (int i = 0; i < counter; i++)
                iconsPanel1.addView(iconViews[i]);
            return;
        }

        if (barWidth1 < startLocatedItemSize * 0.6) {
            poiPicText.getLayoutParams().width = startLocatedItemSize - barWidth1 - margins;
            for (int i = 0; i < counter; i++)
                iconsPanel1.addView(iconViews[i]);
            return;
        }

        iconsPanel1.setVisibility(View.GONE);
        iconsPanel2.setVisibility(View.VISIBLE);
        for (int i = 0; i < counter; i++)
            iconsPanel2.addView(iconViews[i]);

        return;
    }

    /**
     * Picks a route from a title holding its integer id. The string id whose mapped integer equals
     * the title is found and its route loaded; failing that, the routes are looked up by the
     * number itself, and if nothing is found the method returns. The route is started, the editor
     * follows its type, the map overlays are redrawn, and an IRoute is zoomed to fit its path.
     */
    @Override
    public final void onViewString(final View view, final String title) {
        hideRoutes();

        int routeIndex = -1;
        IPoiSummary selectedPoi = null;
        // Any exception from the id lookup is swallowed and leaves selectedPoi null, so the
        // numeric lookup below is tried instead.
        try {
            String id = null;
            for (Map.Entry<String, Integer> entry : AppData.getInstance().getRoutesStringIdsToIntegers()
                    .entrySet()) {
                if (String.valueOf(entry.getValue()).equals(title)) {
                    id = entry.getKey();
                    break;
                }
            }
            if (id != null)
                selectedPoi = AppData.getInstance().getRoute(id);
        } catch (Exception ex) {
        }
        if (selectedPoi == null) {
            selectedPoi = AppData.getInstance().getRoutes().get(Integer.valueOf(title));
            if (selectedPoi == null) {
                return;
            }
        }
        // A negative sort index leaves the previous selection in AppData, and everything below
        // works on that route.
        routeIndex = selectedPoi.getSortIndex();
        if (routeIndex >= 0)
            AppData.getInstance().setSelectedRouteId(routeIndex);

        selectedRoute = AppData.getInstance().getSelectedRoute();
        // Walkable routes (IRoute) start as walk routes and show the read-only editor; other
        // routes start normally and hide the editor.
        if (selectedRoute instanceof IRoute) {
            RouteController.getInstance().startWalkRoute((IRoute) selectedRoute);
            showRouteEditor((IRoute) AppData.getInstance().getSelectedRoute());
        } else {
            RouteController.getInstance().startRoute(selectedRoute);
            hideRouteEditor();
        }

        // clearOverlays removes every overlay, so the selected route, the calculated path and its
        // end marker are drawn or added again below.
        mapFragment.mapView.clearOverlays();
        mapFragment.mapView.removeMarker(AppData.getInstance().getStartPoint());
        mapFragment.mapView.removeMarker(AppData.getInstance().getEndPoint());
        mapFragment.selectedRoute = AppData.getInstance().getSelectedRoute();
        if (mapFragment.selectedRoute != null && mapFragment.selectedRoute instanceof IRoute) {
            MapView mapView = mapFragment.mapView;
            IRoute route = (IRoute) mapFragment.selectedRoute;
            mapFragment.getResources().getColor(R.color.color_light_blue);
            mapFragment.showRoute(mapView, route);
        }
        if (AppData.getInstance().getCalculatedRoutePath() != null)
            mapFragment.mapView.addPath(AppData.getInstance().getCalculatedRoutePath());
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null)
            mapFragment.mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());


        if (selectedPoi instanceof IRoute) {
            // Integer min and max serve as starting extremes; any real latitude or longitude
            // replaces them. Points (47.0, 8.3) and (46.9, 8.4) give the corners (46.9, 8.3) and
            // (47.0, 8.4). Null points are skipped.
            double maxLat = Integer.MIN_VALUE;
            double minLat = Integer.MAX_VALUE;
            double maxLng = Integer.MIN_VALUE;
            double minLng = Integer.MAX_VALUE;
            LatLng[] points = ((IRoute) selectedPoi).getPath();
            for (LatLng point : points) {
                if (point != null) {
                    if (point.getLat() > maxLat) {
                        maxLat = point.getLat();
                    }

                    if (point.getLat() < minLat) {
                        minLat = point.getLat();
                    }

                    if (point.getLng() > maxLng) {
                        maxLng = point.getLng();
                    }

                    if (point.getLng() < minLng) {
                        minLng = point.getLng();
                    }
                }
            }
            List<LatLng> markerBounds = new ArrayList<>();
            markerBounds.add(new LatLng(minLat, minLng));
            markerBounds.add(new LatLng(maxLat, maxLng));
            // Once the zoom ends, the fragment gets the old zoom level through onZoomChanged.
            mapFragment.mapView.zoomToBounds(markerBounds, new ValueListener() {
                @Override
                public final void onValueChanged(float oldValue) {
                    mapFragment.onZoomChanged(oldValue);
                }
            });
        }
    }

    /**
     * Handles a PoiListUpdateEvent. Without a curious POI, the presenter state is prepared
     * (active, paused unless autoplay) and its selection opened. Then, for each newly added POI
     * with user tracking, while a location fix exists, one Event with time, location and POI id is
     * saved in UserDb, and it is cached in the today-events map so the same POI is not recorded
     * twice.
     */
    @Override
    public final void handle(UiEvent uiEvent) {
        PoiListUpdateEvent event = (PoiListUpdateEvent) uiEvent;
        if (curiousPoiId == null) {
            openPoi(prepareRouteState(event.presenterState).getSelection());
        }
        if (UserDb.getInstance(AGApplication.getAppContext()) != null) {
            String[] ids;
            // A null added list gives no ids, so nothing is recorded.
            if (event.added == null) {
                ids = null;
            } else {
                int size = event.added.size();
                ids = new String[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = event.added.get(i).getId();
                }
            }
            int length = ids == null ? 0 : ids.length;
            for (int i = 0; i < length; i++) {
                String id = ids[i];
                LatLng location = DeviceUtils.getInstance().getLocation();
                new StringBuilder("AppData.getInstance().getPoiById(poi).isUserTracking(): ")
                        .append(AppData.getInstance().getPoiById(id).poi.isUserTracking());
                boolean userTracking = AppData.getInstance().getPoiById(id).poi.isUserTracking();
                if (location != null && userTracking) {
                    new StringBuilder("AppData.getInstance().getPoiTodayEvents().containsKey(poi): ")
                            .append(AppData.getInstance().getPoiTodayEvents().containsKey(id));
                    // The cache check keeps each POI to one saved event while the id stays in
                    // getPoiTodayEvents.
                    if (!AppData.getInstance().getPoiTodayEvents().containsKey(id)) {
                        Event poiEvent = new Event();
                        poiEvent.setDate(new Date().getTime());
                        poiEvent.setLocation(location);
                        poiEvent.setObjectId(id);
                        UserDb.getInstance(AGApplication.getAppContext()).savePoiEvent(poiEvent);
                        AppData.getInstance().getPoiTodayEvents().put(id, poiEvent);
                    }
                }
            }
        }
    }

    /**
     * Works only inside the map area with a ready graph. The result arrives later through
     * onPathCalculated of the listener set in onStart, which draws the path and shows its
     * distance.
     */
    public final void calcRouteBetween(LatLng from, LatLng to) {
        if (!outsideMap && GraphHopperHelper.getInstance().isReady()) {
            calcRouteTipText.setVisibility(View.GONE);
            calcRouteButton.setText(R.string.route_remove);
            GraphHopperHelper.getInstance().calcPath(from, to);
        }
    }

    /**
     * Shows a saved user route with its delete and rename menu, not in edit mode. The selection is
     * reset first; that call can show or hide the route editor, so the route is loaded after it to
     * take over the panel. The add button is then shown so points can be added.
     */
    public final void showUserRoute(UserRoute route) {
        editPanel.hideMenu();
        editPanel.clearEditedData();
        resetRouteSelection();
        routeEditorPanel.loadRoute(route);
        routeEditorPanel.setEditMode(false);
        routeEditorPanel.setShowMenu(true);
        routeEditorPanel.menuLayout.removeAllViews();

        routeEditorPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                routeEditorPanel.hideMenu();
                String message = getResources().getString(R.string.is_delete);
                message += " ";
                message += AppData.getInstance().getEditedUserRoute().getName();
                AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(v.getContext(), "",
                        message,
                        v.getContext().getString(R.string.answer_yes),
                        v.getContext().getString(R.string.answer_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FavoritesHelper.removeFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                                dialogInterface.dismiss();
                                routeEditorPanel.clearEditor();
                            }
                        }, null, R.layout.alert_dialog_planning).show();
            }
        });

        routeEditorPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                routeEditorPanel.setEditMode(true);
                routeEditorPanel.hideMenu();
            }
        });
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.VISIBLE);
    }

    /**
     * With no label the picture card gets the blue background.
     */
    public final void showPicture(String imageName, String title) {
        showLabeledPicture(imageName, title, null);
    }

    /**
     * Loads a media image and shows it in the picture card with the title; the label only chooses
     * the orange background and is not shown. Failure or a missing image leaves the card as it
     * was. No tag icons are shown.
     */
    public final void showLabeledPicture(String imageName, String title, String label) {
        Drawable d;
        try {
            d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageName);
        } catch (Exception ex) {
            return;
        }
        if (d == null) return;

        poiPicCard.setCardBackgroundColor(getResources().getColor(label == null ? R.color.color_blue : R.color.color_orange));
        poiPicCard.setVisibility(View.VISIBLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels, h = dm.heightPixels;
        // Wider images take 75% of the screen width and get their height from the aspect ratio: an
        // 800 x 600 image on a 1080 pixel wide screen becomes 810 x 607. Other images take 75% of
        // the screen height. The ratio stays 1 if a side is 0.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
        float bitmapWidth = bitmapDrawable.getBitmap().getWidth();
        float bitmapHeight = bitmapDrawable.getBitmap().getHeight();
        float ratio = 1f;
        if (bitmapWidth != 0f && bitmapHeight != 0f)
            ratio = bitmapWidth / bitmapHeight;
        poiPicImage.setImageDrawable(d);
        if (bitmapWidth > bitmapHeight) {
            float width = w * 0.75f;
            poiPicImage.getLayoutParams().width = (int) width;
            poiPicImage.getLayoutParams().height = (int) (width / ratio);
        } else {
            float height = h * 0.75f;
            poiPicImage.getLayoutParams().height = (int) height;
            poiPicImage.getLayoutParams().width = (int) (height * ratio);
        }
        poiPicText.setText(title == null ? "" : title);
        poiPicText.setTextSize(sizeClass > 0 ? 19f : 15f);
        iconsPanel1.setVisibility(View.GONE);
        iconsPanel2.setVisibility(View.GONE);
    }

    /**
     * Any edited user POI is cleared first. While a curious POI is set the call stops there, so
     * the map stays on that POI.
     */
    public final void showPoi(String poiId, boolean expandPanel, boolean animate) {
        if (AppData.getInstance().getEditedUserPoi() != null) {
            editPanel.clearEditedData();
        }
        if (curiousPoiId == null) {
            mapFragment.selectPoi(poiId);
            super.showPoi(AppData.getInstance().getPoiById(poiId), expandPanel, animate);
        }
    }

    /**
     * Rebuilds the edit panel's menu for a user POI with change location, create route, rename,
     * delete and share, then opens the POI in the panel. A null POI does nothing.
     */
    public final void showPoiActions(final AGPoi poi) {
        if (poi == null) return;
        editPanel.hideMenu();
        editPanel.setEditMode(false);
        editPanel.menuLayout.removeAllViews();
        editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPanel.hideMenu();
                showTimedDialog(1000L, getString(R.string.planning_tool_select_point_tip));
                // The one-shot selector is cleared as soon as it fires, so only the next map tap
                // moves the POI. The point's location is updated, saved, its marker replaced, and
                // clustering refreshed through onZoomChanged at the current zoom.
                AppData.getInstance().setPositionSelector(new MarkerSelectListener() {
                    @Override
                    public boolean onMarkerSelected(final LatLng latLng, final Marker marker) {
                        AppData.getInstance().setPositionSelector(null);
                        poi.poi.setLocation(latLng);
                        poi.location.setLat(latLng.getLat());
                        poi.location.setLng(latLng.getLng());
                        mapFragment.removePoiMarkerAndRefresh(poi.getId());
                        FavoritesHelper.saveFavoritePoi(poi);
                        mapFragment.addPoiMarker(mapFragment.mapView, poi);
                        mapFragment.onZoomChanged(mapFragment.mapView.getZoomLevel());
                        return false;
                    }
                });
            }
        });
        // Starts a new route; if AppData still holds an edited user POI after that, it becomes the
        // route's first point with its id.
        editPanel.addMenuItem(R.drawable.ic_fav_create_route_wrapper, R.string.menu_create_route, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewRoute();
                AGPoi editedUserPoi = AppData.getInstance().getEditedUserPoi();
                if (editedUserPoi != null) {
                    routeEditorPanel.addPoint(editedUserPoi.location.getLat(), editedUserPoi.location.getLng(), editedUserPoi.getId());
                }
            }
        });
        editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPanel.hideMenu();
                editPanel.setEditMode(true);
            }
        });
        // Delete takes the marker off the map, removes the favorite and closes the panel without
        // asking first.
        editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapFragment.removePoiMarkerAndRefresh(poi.getId());
                FavoritesHelper.removeFavoritePoi(poi);
                editPanel.hideMenu();
                editPanel.clearEditedData();
            }
        });
        editPanel.addMenuItem(R.drawable.ic_share_wrapper, R.string.menu_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesHelper.shareFavoritePoi(poi, RouteActivity.this);
                editPanel.hideMenu();
            }
        });
        editPanel.editPoi(poi);
    }

    /**
     * While a user POI is being edited, Back only clears that edit and the screen stays. Otherwise
     * it leaves setting-route mode, turns crowds off and resets their button before the default
     * Back handling.
     */
    @Override
    public void onBackPressed() {
        if (AppData.getInstance().getEditedUserPoi() != null) {
            editPanel.clearEditedData();
            return;
        }
        exitSettingRoute();
        CrowdsHelper.getInstance().setCrowdsAcive(false);
        this.mapFragment.mapView.clearCrowds();
        this.crowdsButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_toolbar_group_wrapper), null, null);
        this.crowdsButton.setText(R.string.crowds);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The "search_item" extra is read before super.onCreate; only a non-search start clears
        // the forced online map flag.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            isSearchItem = params.getBoolean("search_item");
        }

        if (!isSearchItem) {
            AppData.getInstance().setForceOnlineMap(false);
        }

        super.onCreate(savedInstanceState);
        isLocked = false;
        AppData.getInstance().setRoutesStringIdsToIntegers();
        setContentView(R.layout.activity_route_hotels_app);
        // Sizes are turned into dp: a 1080 x 1920 pixel screen at density 2.625 is about 411 x 731
        // dp, which is class 0; 600 x 960 dp is class 1; 800 x 1280 dp is class 2.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels / dm.density;
        float h = dm.heightPixels / dm.density;
        if (w >= 800 && h >= 800)
            sizeClass = 2;
        else if (w >= 500 && h >= 500)
            sizeClass = 1;
        setupViews(null, sizeClass);
        poiPicCard = (CardView) findViewById(R.id.poiPicCardView);
        poiPicImage = (ImageView) findViewById(R.id.poiPicImageView);
        poiPicText = (TextView) findViewById(R.id.poiPicTextView);
        iconsPanel1 = (LinearLayout) findViewById(R.id.iconsLLPanel1);
        iconsPanel2 = (LinearLayout) findViewById(R.id.iconsLLPanel2);
        calcRouteTipText = (TextView) findViewById(R.id.calcRouteTipText);
        addFavoriteButton = (FloatingActionButton) findViewById(R.id.add_favorite_btn);

        editPanel = (EditPanel)findViewById(R.id.editPanel);
        routeEditorPanel = (RouteEditorPanel)findViewById(R.id.mapRouteEditor);
        searchButton = (Button) findViewById(R.id.toolbar_button_search);
        routesButton = (Button) findViewById(R.id.toolbar_button_routes);
        if(savedInstanceState != null) {
            // An empty saved string means no curious POI, because onSaveInstanceState writes "" in
            // place of null.
            if(!savedInstanceState.getString("curiousPoiId").isEmpty())
                curiousPoiId = savedInstanceState.getString("curiousPoiId");
            // A new instance has no list fragment reference yet (it is looked up below), so these
            // calls only set the flag and the button. To show the list, the flag is first set to
            // true so that toggleRoutes takes its showing branch.
            routesHidden = savedInstanceState.getBoolean("isRoutesHidden", true);
            if(routesHidden) {
                hideRoutes();
            } else {
                routesHidden = true;
                toggleRoutes();
            }
            hideExcessiveButtons = savedInstanceState.getBoolean("hideExcessiveButtons", false);
        }
        compassView = (ImageView) findViewById(R.id.compass);
        routeInfoView = findViewById(R.id.routeInfo);
        showPoiPicture(AppData.getInstance().getPoiById(curiousPoiId));
        Intent intent = getIntent();
        // The "map_clustering_key" extra can only turn clustering on.
        if (intent.getBooleanExtra("map_clustering_key", false)) {
            clusteringEnabled = true;
        }
        if (savedInstanceState == null) {
            // during initial setup, plug in the map and route list fragments
            mapFragment = new RouteMapFragment();
            mapFragment.zoomAnimation = clickAnimation;
            mapListFragment = new UserRouteListFragment();
            mapListFragment.activity = this;
            mapFragment.routeActivity = this;
            FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
            String mapFragmentTag = "mapFragmentTag";
            fragTran = fragTran.add(R.id.container, mapFragment, mapFragmentTag);
            fragTran.commit();
            // The list fragment is retained across configuration changes, while the map fragment
            // is added without that flag.
            mapListFragment.setRetainInstance(true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragTran = ft.add(R.id.routeListContainer, mapListFragment, "mapListFragmentTag");
            fragTran.commit();
            // With no route id extra, a change of subdestination since the last start selects
            // route 0; otherwise the previous selection stays. Previous "A" and current "B" gives
            // route 0. The current id is then stored as the previous one.
            int routeId = intent.getIntExtra("key_route_id", -1);
            if (routeId == -1)
                if (AppData.getInstance().getCurrentSubdestinationId() != null)
                    if (!AppData.getInstance().getCurrentSubdestinationId().equals(AppData.getInstance().getPreviousSubdestinationId())) {
                        routeId = 0;
                    }
            AppData.getInstance().setPreviousSubdestinationId(AppData.getInstance().getCurrentSubdestinationId());
            if (routeId >= 0) {
                AppData.getInstance().setSelectedRouteId(routeId);
            }
            selectedRoute = AppData.getInstance().getSelectedRoute();
            if (selectedRoute instanceof IRoute)
                RouteController.getInstance().startWalkRoute((IRoute) selectedRoute);
            else
                RouteController.getInstance().startRoute(selectedRoute);
            noFilter = intent.getBooleanExtra("no_filter", false);
            String poiId = intent.getStringExtra("poiId");
            poiIds = intent.getStringArrayListExtra("poiList");

            // A "poiList" extra highlights those POIs, turns filtering off and hides the search
            // button.
            if (poiIds != null) {
                noFilter = true;
                List<AGPoi> poiList = AppData.getInstance().getPOIs(poiIds);
                hideSearchButton();
                mapFragment.highlightedPois = poiList;
            }

            // A "poiId" extra makes that POI the curious one in both the activity and the
            // fragment; without it both are cleared.
            if (poiId != null) {
                hideSearchButton();
                curiousPoiId = poiId;
                mapFragment.curiousPoi = AppData.getInstance().getPoiById(curiousPoiId);
            } else {
                curiousPoiId = null;
                mapFragment.curiousPoi = null;
            }
        } else {
            // On recreation the fragments are found by their tags and pointed at this new
            // instance, since their references still name the destroyed one.
            if (curiousPoiId != null || hideExcessiveButtons)
                hideSearchButton();
            FragmentManager manager = getSupportFragmentManager();
            mapFragment = (RouteMapFragment) manager.findFragmentByTag("mapFragmentTag");
            mapFragment.zoomAnimation = clickAnimation;
            mapFragment.routeActivity = this;
            mapListFragment = (UserRouteListFragment) manager.findFragmentByTag("mapListFragmentTag");
        }
        // Each orientation change rotates the compass through onMapRotated; the listener is only
        // enabled on devices that can detect orientation, and onDestroy disables it.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                onMapRotated();
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
        // Tapping the compass sets the map rotation back to 0.
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapFragment != null && mapFragment.mapView != null)
                    mapFragment.mapView.setMapRotation(0f);
            }
        });
        // Opening with "my_points_key" starts in favorites mode; onDestroy turns the mode off
        // again for the same extra.
        if (getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(true);
        }
    }

    /**
     * Views are torn down before super.onDestroy. The controller's locationListener is cleared
     * only if it is still this screen's command handler, which onStop parked there.
     */
    @Override
    public void onDestroy() {
        tearDownViews();
        super.onDestroy();
        orientationListener.disable();
        if (RouteController.getInstance().locationListener == commandHandler)
            RouteController.getInstance().locationListener = null;
        if (getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the map and removes the calculated end marker, which onViewString adds back. If audio
     * is playing, no curious POI is shown, no other screen is anchored over the map and the screen
     * is on, a TextEvent(false) is sent to the controller.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mapFragment.mapView != null && !isMapDisabled()) {
            mapFragment.mapView.pause();
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null)
            mapFragment.mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        if (curiousPoiId == null && PoiPlayer.INSTANCE.isPlaying()
                && !anchorView
                && DeviceUtils.getInstance().powerManager.isScreenOn())
            RouteController.getInstance().dispatch(new TextEvent(false));
        getIntent().getBooleanExtra("finish", false);
    }

    /**
     * After the views restore their state, an edited user route still held in AppData is loaded
     * into the editor again and redrawn.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (AppData.getInstance().getEditedUserRoute() != null) {
            routeEditorPanel.loadRoute(AppData.getInstance().getEditedUserRoute());
            routeEditorPanel.refreshRoute();
        }
    }

    /**
     * Resumes the map and clears anchorView. Favorites mode is entered again when its flag is set,
     * so the favorite markers are redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapFragment.mapView != null && !isMapDisabled()) {
            mapFragment.mapView.resume();
        }

        anchorView = false;

        if (AppData.getInstance().isFavoritesMode())
            enterFavoritesMode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // "" stands for a null curious POI, so onCreate can call isEmpty on the restored string.
        outState.putString("curiousPoiId", this.curiousPoiId != null ? this.curiousPoiId : "");
        outState.putBoolean("isRoutesHidden", routesHidden);
        outState.putBoolean("hideExcessiveButtons", hideExcessiveButtons);
    }

    /**
     * Click handler that hides the view it is attached to, such as the picture card.
     */
    public void closePoiPic(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Click handler that shows the GPS-off notification dialog with one OK button and no listener.
     */
    public void noGPSDialog(View v) {
        AlertDialogBuilder.InstanceHolder.getInstance().createSingleButtonDialogFromResources(RouteActivity.this, R.string.gps_off_title, R.string.gps_off_notification, R.string.dialog_ok, null).show();
        return;
    }

    /**
     * Wires the map screen for each start: banner padding, the curious or edited POI, the restored
     * route position and event listeners, toolbar buttons, journal routes stored in AppData, the
     * GraphHopper listener, the follow-me polling, the planning markers and the route list.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The else-if branches belong to the sizeClass tests, all under the banner null check:
        // side padding is 60, 90 or 120 dp for classes 0, 1 and 2.
        if(appAdsBanner != null)
            if(sizeClass == 0)
                appAdsBanner.setPadding(dpToPx(60), dpToPx(0), dpToPx(60), 0);
        else if(sizeClass == 1)
                appAdsBanner.setPadding(dpToPx(90), dpToPx(0), dpToPx(90), 0);
        else if(sizeClass == 2)
                appAdsBanner.setPadding(dpToPx(120), dpToPx(0), dpToPx(120), 0);
        // The curious POI, or else the edited user POI, gets zoom 17 and the action panel.
        AGPoi agPoi = AppData.getInstance().getPoiById(curiousPoiId);
        if (agPoi == null)
            agPoi = AppData.getInstance().getEditedUserPoi();
        if (agPoi != null) {
            mapFragment.mapView.setZoom(17f);
            showPoiActions(agPoi);
        }

        // In curious POI mode only that POI is selected, and no listeners are registered; onStop
        // removes them anyway.
        if (this.curiousPoiId != null) {
            mapFragment.selectPoi(curiousPoiId);
        } else {
            selectedRoute = AppData.getInstance().getSelectedRoute();
            // The controller's current position is reopened; only non-walk routes are prepared
            // (active, paused unless autoplay).
            PoiList.PoiFilter2 state = RouteController.getInstance().getCurrentRoutePosition();
            if (state != null) {
                if (!(selectedRoute instanceof IRoute)) {
                    prepareRouteState(state);
                }
                openPoi(state.getSelection());
            }
            // These registrations are paired with the removals in onStop.
            RouteController.getInstance().addListener(ParamEvent.class, commandHandler);
            RouteController.getInstance().addListener(PoiListUpdateEvent.class, (EventHandler) this);
        }

        this.followMeButton = (Button) findViewById(R.id.toolbar_button_followme);
        // The click cycles the tracking mode through updateTrackingMode(null).
        if (followMeButton != null) {
            followMeButton.setCompoundDrawables(null, getResources().getDrawable(R.drawable.ic_toolbar_gps_follow), null, null);
            followMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    updateTrackingMode(null);
                }
            });
        }
        updateFollowMeIcon();

        RouteMapFragment fragment = mapFragment;
        // Journal routes queued in AppData are drawn or removed. Only entries with trackers, ways
        // and points are handled; other entries are skipped and stay queued. Entries marked
        // STAT_DEL lose their paths and markers and are dropped from AppData after the loop.
        Map<String, RouteMapData> displayMap = AppData.getInstance().getDisplayRouteMapData();
        if (displayMap.size() != 0) {
            List<String> toDelete = new ArrayList<String>();
            boolean needRefresh = false;
            for (String key : displayMap.keySet()) {
                RouteMapData mapData = displayMap.get(key);

                if (mapData.getJournal().getTrackersList().size() != 0 && mapData.getJournal().getWaysMap().size() != 0
                        && mapData.getPoints() != null && mapData.getPoints().size() != 0) {
                    new StringBuilder("J = ").append(mapData.getJournal().getId()).append(" status = ").append(mapData.getStatus());
                    if (mapData.getStatus() == RouteMapData.STAT_DEL) {
                        if (mapData.getPaths().size() > 0)
                            for (RoutePath path : mapData.getPaths())
                                fragment.mapView.removePath(path);
                        if (mapData.getMarkers().size() > 0)
                            for (Marker marker : mapData.getMarkers())
                                fragment.mapView.removeMarker(marker);

                        toDelete.add(key);
                        needRefresh = true;
                    } else {
                        new StringBuilder("J MARK ").append(mapData.getMarkers().size()).append(" toDelete=").append(toDelete.size());
                        // A journal is drawn only while its path and marker lists are empty, so a
                        // later start does not draw it again.
                        if (mapData.getMarkers().size() == 0 && mapData.getPaths().size() == 0) {
                            needRefresh = true;
                            RoutePath path = new RoutePath();
                            // The path is tagged with the Journal class name and the journal id,
                            // such as "Journal:12".
                            path.tag = Journal.class.getSimpleName() + ":" + mapData.getJournal().getId();

                            path.points = mapData.getPoints();
                            Paint paint = new Paint();
                            paint.setColor(Color.YELLOW);
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(2);
                            // Dashes of 40 pixels with 40 pixel gaps, starting at phase 0.
                            paint.setPathEffect(new DashPathEffect(new float[]{40f, 40f}, 0f));
                            path.paint = paint;
                            fragment.mapView.addPath(path);
                            mapData.getPaths().add(path);

                            // The number counts every tracker, including ones at 0 latitude or
                            // longitude that get no marker; trackers at (0, 0) and (47, 8) give
                            // one marker numbered 2.
                            int c = 1;
                            for (Tracker t : mapData.getJournal().getTrackersList()) {
                                if (t.getLat() != 0 && t.getLng() != 0) {
                                    Marker marker = fragment.addNumberedMarker(fragment.mapView, new LatLng(t.getLat(), t.getLng()), c, null);
                                    mapData.getMarkers().add(marker);
                                }
                                c++;
                            }
                        }
                    }
                }
            }
            // Keys are removed after the loop so the map is not changed while its key set is
            // iterated.
            AppData.getInstance().removeDisplayRouteMapData(toDelete);
            if (needRefresh)
                fragment.mapView.invalidate();
        }

        mapFragment.updateDisplayMarkers();


        this.routesButton.setVisibility(View.VISIBLE);

        // Every start replaces the click listener, which toggles the route list.
        this.routesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                toggleRoutes();
            }
        });

        this.crowdsButton = (Button) findViewById(R.id.toolbar_button_crowds);

        // The crowds button is always hidden on this screen.
        if (crowdsButton != null)
            crowdsButton.setVisibility(View.GONE);

        // The button mirrors the AppData flag, and each click toggles setting-route mode.
        if ((calcRouteButton = (Button) findViewById(R.id.toolbar_button_calc_route)) != null) {
            if (AppData.getInstance().isSettingRoute()) {
                enterSettingRoute();
            } else exitSettingRoute();

            calcRouteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    if (AppData.getInstance().isSettingRoute()) {
                        exitSettingRoute();
                    } else {
                        enterSettingRoute();
                    }
                }
            });
        }

        // The add button switches a position selector on and off. When on, it outlines the route
        // finding area around the edited route's first point, or around the map center, and waits
        // for one map tap.
        if (this.addFavoriteButton != null)
            this.addFavoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap cancels: the selector is cleared, the plus icon is back and the
                    // area outline is removed.
                    if (addFavoriteButton.isActivated()) {
                        AppData.getInstance().setPositionSelector(null);
                        addFavoriteButton.setActivated(false);
                        addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_wrapper));
                        refreshRouteArea();
                        return;
                    }
                    addFavoriteButton.setActivated(true);
                    addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_close_wrapper));

                    UserRoute route = AppData.getInstance().getEditedUserRoute();
                    if (route == null || route.getPoints().isEmpty()) {
                        showTimedDialog(1000L, getString(R.string.planning_tool_select_point_tip));
                        drawRouteFindingArea(mapFragment.mapView.getMapCenter());
                    } else {
                        Point p = route.getPoints().get(0);
                        drawRouteFindingArea(new LatLng(p.getLat().doubleValue(), p.getLng().doubleValue()));
                    }
                    // The selector clears itself and the outline at the first tap. With no edited
                    // route it makes, saves and opens a new favorite POI and enters favorites
                    // mode. With an edited route it adds a point: a tapped POI marker adds its
                    // coordinates and id, a tap on the map adds bare coordinates with a null id,
                    // and a tap on any other marker adds nothing.
                    AppData.getInstance().setPositionSelector(new MarkerSelectListener() {
                        @Override
                        public boolean onMarkerSelected(final LatLng latLng, final Marker marker) {
                            AppData.getInstance().setPositionSelector(null);
                            addFavoriteButton.setActivated(false);
                            addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_wrapper));
                            refreshRouteArea();
                            if (AppData.getInstance().getEditedUserRoute() == null) {
                                AGPoi poi = FavoritesHelper.createAGPoi(latLng.getLat(), latLng.getLng());
                                mapFragment.addPoiMarker(mapFragment.mapView, poi);
                                showPoiActions(poi);
                                FavoritesHelper.saveFavoritePoi(poi);
                                enterFavoritesMode();
                            } else {
                                if (marker != null) {
                                    if (!(marker.getRelatedObject() instanceof AGPoi))
                                        return true;
                                    AGPoi poi = (AGPoi) marker.getRelatedObject();
                                    selectedLat = poi.location.getLat();
                                    selectedLng = poi.location.getLng();
                                    routeEditorPanel.addPoint(selectedLat, selectedLng, poi.getId());
                                } else {
                                    selectedLat = latLng.getLat();
                                    selectedLng = latLng.getLng();
                                    routeEditorPanel.addPoint(selectedLat, selectedLng, null);
                                }
                            }
                            return true;
                        }
                    });
                }
            });


        // The button mirrors the AppData favorites flag; each click switches modes.
        if ((favoritesButton = (Button) findViewById(R.id.toolbar_button_favorites)) != null) {
            if (AppData.getInstance().isFavoritesMode()) {
                enterFavoritesMode();
            } else exitFavoritesMode();

            favoritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    if (AppData.getInstance().isFavoritesMode()) {
                        exitFavoritesMode();
                    } else {
                        enterFavoritesMode();
                    }
                }
            });
        }

        updateFollowMeIcon();
        // One handler per instance; the runnable is posted at each start, and onStop removes it.
        if (handler == null)
            handler = new Handler();
        handler.post(followMeRunnable);
        // The "citiesViewMode" preference for the current destination decides about loading the
        // graph: a value of at least 10 loads it, while a missing, smaller or non-numeric value
        // does not. "12" loads and "3" does not.
        Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");

        String destinationId = AppPreferences.getInstance().getDestinationId();
        boolean needLoad = false;
        try {
            if (viewModes.get(destinationId) == null
                    || Integer.parseInt(viewModes.get(destinationId)) < 10) {
                needLoad = false;
            } else {
                needLoad = true;
            }
        } catch (Exception e) {
            needLoad = false;
        }
        if (needLoad) {
            try {
                // The graph is loaded for the current subdestination, or for one found from the
                // user's position when none is set. Any exception is swallowed.
                GraphHopperHelper.getInstance().loadGraphStorage(new GraphHoperDataLoadedListener() {
                    @Override
                    public void onDataLoaded() {
                        // Once the data is loaded, a listener is installed that refreshes the calc
                        // route button when loading finishes and draws each calculated path.
                        GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {
                            @Override
                            public void onDataLoadingFinished() {
                                updateCalcRouteButton();
                            }

                            // A new path replaces the previous one as a violet 10 pixel line, is
                            // kept in AppData so exitSettingRoute and onViewString can find it,
                            // and its distance shows for 5 seconds.
                            @Override
                            public void onPathCalculated(ArrayList<LatLng> path, double distance, long secs) {
                                if (AppData.getInstance().getCalculatedRoutePath() != null)
                                    mapFragment.mapView.removePath(AppData.getInstance().getCalculatedRoutePath());
                                RoutePath rPath = new RoutePath();
                                rPath.points = path;
                                Paint paint = new Paint();
                                paint.setColor(getResources().getColor(R.color.color_violet));
                                paint.setAntiAlias(true);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(10);
                                rPath.paint = paint;
                                AppData.getInstance().setCalculatedRoutePath(rPath);
                                mapFragment.mapView.addPath(rPath);
                                mapFragment.mapView.invalidate();
                                showTimedDialog(5000L, getString(R.string.route_distance) + " " + CommonUtils.formatDistance(distance));
                            }
                        });
                    }
                }, AppData.getInstance().getCurrentSubdestinationId() == null ? GraphHopperHelper.getInstance().getSubdestinationIdByUserPosition()
                        : AppData.getInstance().getCurrentSubdestinationId());
            } catch (Exception e) {
            }
        }
        // Without loading, the same listener is installed at once, so calculated paths are still
        // drawn.
        if (!needLoad) {
            GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {
                @Override
                public void onDataLoadingFinished() {
                    updateCalcRouteButton();
                }

                @Override
                public void onPathCalculated(ArrayList<LatLng> path, double distance, long secs) {
                    if (AppData.getInstance().getCalculatedRoutePath() != null)
                        mapFragment.mapView.removePath(AppData.getInstance().getCalculatedRoutePath());
                    RoutePath rPath = new RoutePath();
                    rPath.points = path;
                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.color_violet));
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(10);
                    rPath.paint = paint;
                    AppData.getInstance().setCalculatedRoutePath(rPath);
                    mapFragment.mapView.addPath(rPath);
                    mapFragment.mapView.invalidate();
                    showTimedDialog(5000L, getString(R.string.route_distance) + " " + CommonUtils.formatDistance(distance));
                }
            });
        }
        if (calcRouteButton != null && AppData.getInstance().isSettingRoute()) {
            enterSettingRoute();
        } else if (calcRouteButton != null) {
            exitSettingRoute();
        }
        // Runs the planning journal request again on each start.
        setupPlanningHandler();
        // With the "my_routes_key" extra, the list container is shown through toggleRoutes and
        // then the fragment's hidden flag is set to true; without it the list is hidden.
        if (mapListFragment != null) {
            if (getIntent().getBooleanExtra("my_routes_key", false)) {
                routesHidden = true;
                toggleRoutes();
                mapListFragment.setListHidden(true);
            } else {
                hideRoutes();
            }
        }
    }

    /**
     * Draw bounds for end users for route calculation
     **/
    void drawRouteFindingArea(LatLng position) {
        // Outlines one route finding area in green and stores the outline in AppData. Without a
        // current subdestination, the first area containing the position is used, or else the
        // first area of the map. With one, the first area whose key contains the subdestination
        // node's destination id is used. No areas, or no match, draws nothing.
        if (position == null)
            position = DeviceUtils.getInstance().getLocation();
        if (AppData.getInstance().getContainer().mapArea == null
                || AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() == null)
            return;
        Iterator<String> keys;
        BoundingBox routeFindingBox = null;
        String currentSubd = AppData.getInstance().getCurrentSubdestinationId();
        // A null or empty subdestination id uses the position test; a null position skips the
        // test, so the first area is used.
        if (currentSubd == null || currentSubd.isEmpty()) {
            iterateBoxes:
            for (BoundingBox box : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                com.cyrotia.audioguide.data.map.BoundingBox areaBounds = new com.cyrotia.audioguide.data.map.BoundingBox(box);
                if (position != null) {
                    if (areaBounds.contains(position)) {
                        routeFindingBox = box;
                        break iterateBoxes;
                    }
                }
            }
            // fall back to the first area
            if (routeFindingBox == null)
                routeFindingBox = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray(new BoundingBox[]{})[0];
        } else {
            Node node = AppData.getInstance().getNodeById(currentSubd);
            Map<String, BoundingBox> routeBoxes = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
            if (routeBoxes != null) {
                if (node != null) {
                    if (node.getLocation() != null) {
                        if (node.getLocation().getDestinationId() != null) {
                            keys = routeBoxes.keySet().iterator();
                            searchForBox:
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // The key only has to contain the id, so the key "x-12" matches
                                // the id "12".
                                if (key.contains(node.getLocation().getDestinationId())) {
                                    routeFindingBox = routeBoxes.get(key);
                                    break searchForBox;
                                }
                            }
                        }

                    }
                }
            }
        }
        if (routeFindingBox == null)
            return;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_green));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        RoutePath rPath = new RoutePath();
        rPath.paint = paint;
        // Five points go around the box from north-west through north-east, south-east and
        // south-west back to north-west, closing the rectangle.
        rPath.addPoint(new LatLng(routeFindingBox.getNorth(), routeFindingBox.getWest()));
        rPath.addPoint(new LatLng(routeFindingBox.getNorth(), routeFindingBox.getEast()));
        rPath.addPoint(new LatLng(routeFindingBox.getSouth(), routeFindingBox.getEast()));
        rPath.addPoint(new LatLng(routeFindingBox.getSouth(), routeFindingBox.getWest()));
        rPath.addPoint(new LatLng(routeFindingBox.getNorth(), routeFindingBox.getWest()));
        // Storing the outline lets refreshRouteArea remove it later.
        AppData.getInstance().setRouteCalculationArea(rPath);
        mapFragment.mapView.addPath(rPath);


    }

    // the route button is shown only inside the map, with a ready graph, when the user is in the first route finding area
    private void updateCalcRouteButton() {
        // The button starts visible and is hidden when the location is outside the map, the graph
        // is not ready, there are no areas, or the location is outside the first area.
        if (isMapDisabled())
            return;
        Button button = calcRouteButton;
        if (button == null)
            return;
        int visibility = View.VISIBLE;
        if (!outsideMap && GraphHopperHelper.getInstance().isReady()) {
            boolean insideArea;
            if (AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null
                    && !AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().isEmpty()) {
                com.cyrotia.audioguide.data.map.BoundingBox box = new com.cyrotia.audioguide.data.map.BoundingBox(
                        (BoundingBox) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray()[0]);
                LatLng location = DeviceUtils.getInstance().getLocation();
                // The current fix is used, or the last known location when there is no current
                // fix.
                insideArea = box.contains(location == null ? DeviceUtils.getInstance().getLastKnownLocation() : location);
            } else {
                insideArea = false;
            }
            if (!insideArea)
                visibility = View.GONE;
        } else {
            visibility = View.GONE;
        }
        button.setVisibility(visibility);
    }

    /**
     * Removes the PoiListUpdateEvent and ParamEvent listeners and stops the follow-me polling; the
     * command handler is left as the controller's locationListener until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        RouteController.getInstance().removeListener(PoiListUpdateEvent.class, (EventHandler) this);
        // The command handler stays set as locationListener after its listener registration is
        // removed.
        RouteController.getInstance().locationListener = commandHandler;
        RouteController.getInstance().removeListener(ParamEvent.class, commandHandler);
        if (handler != null)
            handler.removeCallbacks(followMeRunnable);
    }

    /**
     * Runs every 5 seconds while posted. It sets outsideMap from the GPS fix and the first map's
     * bounding box, shows or hides the follow-me button, updates the calc route button and posts
     * itself again.
     */
    private Runnable followMeRunnable = new Runnable() {
        private boolean firstRun = true;
        // The delay starts at 5000 and is set to 5000 again on later runs, so every repost waits 5
        // seconds.
        private int delay = 5000;

        @Override
        public final void run() {
            if (followMeButton != null) {
                LatLng location = null;
                // Set to true at the start of each run, so losing GPS or the fix hides the button
                // on the next run.
                outsideMap = true;
                if (!firstRun) {
                    delay = 5000;
                }
                firstRun = false;
                if (DeviceUtils.getInstance().isGpsEnabled()) {
                    location = DeviceUtils.getInstance().getLocation();

                    if (location == null) {
                        location = DeviceUtils.getInstance().getLocation();
                    }

                    if (location != null) {
                        List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                        if (maps != null && maps.size() > 0 && maps.get(0) != null) {
                            BoundingBox bbox = maps.get(0).getBoundingBox();

                            // A fix counts as inside only within all four edges: with north 47.1,
                            // south 46.8, east 8.6 and west 8.1, the fix (46.9, 8.3) is inside and
                            // (47.2, 8.3) is outside.
                            outsideMap = location.getLng() > bbox.getEast()
                                    || location.getLng() < bbox.getWest()
                                    || location.getLat() > bbox.getNorth()
                                    || location.getLat() < bbox.getSouth();
                        }
                    }
                }

                // Visibility changes only when it disagrees with outsideMap; INVISIBLE, which
                // hideFollowMe sets, counts as hidden and can be shown again.
                if (outsideMap && followMeButton.getVisibility() == View.VISIBLE) {
                    followMeButton.setVisibility(View.GONE);
                } else if (!outsideMap && (followMeButton.getVisibility() == View.GONE || followMeButton.getVisibility() == View.INVISIBLE)) {
                    followMeButton.setVisibility(View.VISIBLE);
                }
                updateCalcRouteButton();
            }
            // The runnable posts itself again even when the follow-me button is missing; only
            // removeCallbacks in onStop or hideFollowMe stops it.
            handler.postDelayed(followMeRunnable, delay);
        }
    };
}
