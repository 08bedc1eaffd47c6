/*
 * Runs the interactive map screen. From the launching Intent it picks which POIs to show, draws
 * them as markers, and adds three tools: a walking route from a start location to a tapped spot, a
 * public transport planner, and an editor for favourite points and user routes. Route mode and
 * transport mode exclude each other. All marker drawing goes through refreshMarkers, which runs
 * either directly on the UI thread or on updateMarkersThread through restartMarkerUpdate. Most
 * mode and selection state lives in the AppData singleton, so it outlives recreation, and onCreate
 * rebuilds the controls from it. Routing results come back asynchronously, through a
 * GraphHopperHelper listener or a worker thread, and are drawn on the main looper.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.audioguide.data.transport.graphhopper.Graph;
import com.cyrotia.audioguide.data.transport.graphhopper.Leg;
import com.cyrotia.audioguide.data.transport.graphhopper.Path;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.model.LocatedBase;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.model.RouteItem;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.JournalTracker;
import com.cyrotia.audioguide.ui.activities.hotels.FastMapHolder;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.components.CachingFinishedListener;
import com.cyrotia.audioguide.ui.components.DistancePoiChangeListener;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.audioguide.ui.components.FilterResultReadyListener;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.HelpHighlight;
import com.cyrotia.audioguide.ui.components.MapView;
import com.cyrotia.audioguide.ui.components.PoiPictureView;
import com.cyrotia.audioguide.ui.components.PositionSelector;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.components.SoundRecorder;
import com.cyrotia.audioguide.ui.components.TransportLegUtils;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;
import com.cyrotia.audioguide.ui.components.ValueListener;
import com.cyrotia.audioguide.ui.components.hotels.EditPanel;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipBuilder;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipView;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.icons.PoiIcons;
import com.cyrotia.audioguide.ui.playback.PoiList;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.ConnectionEvent;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.PoiListUpdateEvent;
import com.cyrotia.model.StructureNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;

public class FastMapActivity extends AGActionBarActivity implements ViewStringCallbacks, OnShowMapListener {

    /**
     * Route list fragment, created once under the tag "mapListFragmentTag" and retained. After
     * recreation, onCreate finds it by that tag and points its activity field back at this
     * instance.
     */
    protected UserRouteListFragment mapListFragment;
    public MapView mapView;
    Button homeButton;
    Button backButton;
    Button settingsButton;
    Button helpButton;
    LinearLayout bottomHelpLayout;
    Button searchButton;
    PoiPictureView poiPictureView;
    SoundRecorder soundRecorder;
    TextView calcRouteTipText;
    Button followMeButton;
    Button calcRouteButton;
    LinearLayout bottomCalcRouteLayout;
    TextView bottomCalcRouteText;
    ImageView bottomCalcRouteIcon;
    Button favoritesButton;
    LinearLayout bottomFavoritesLayout;
    TextView bottomFavoritesText;
    ImageView bottomFavoritesIcon;
    Button routesButton;
    LinearLayout bottomRoutesLayout;
    TextView bottomRoutesText;
    ImageView bottomRoutesIcon;
    ImageView compassView;
    Button crowdsButton;
    /**
     * POIs the screen was opened for, or every show-on-map POI from getPOIs(true) when no explicit
     * list is given. While favourites mode is on, refreshMarkers and selectMarker give POIs
     * outside this list the favourites icon. Only members of this list can be made clusterable.
     */
    private List<AGPoi> favoritePois;
    /**
     * Node named by the "nodeId" extra, if any. goBack reopens it, and onCreate checks its owner
     * type for the hotel playback case.
     */
    Node node;
    /**
     * Wait dialog shown while a walking or transport route is calculated. The result callback that
     * handles the calculation dismisses it and sets the field back to null.
     */
    Dialog progressDialog;
    /**
     * Tooltip steps that showHelpHint walks in list order. The list is filled at the end of
     * onCreate when it is null or empty.
     */
    private List<HelpHighlight> helpHints;
    Button transportButton;
    Button transportSettingsButton;
    FloatingActionButton addFavoriteButton;
    EditPanel editPanel;
    RouteEditorPanel routeEditorPanel;
    /**
     * Ids of favoritePois, recomputed with toIds each time favoritePois is replaced. It is handed
     * to the filter view as the candidate set for loadFilterTags.
     */
    private List<String> poiIds;
    private Button listButton;
    private LinearLayout listPanel;
    ItemPopupMenu settingsPopup;
    private FilterViewFast filterView;
    private DistancePoiNotificationView distancePoiNotification;
    private TransportSettingsView transportSettingsView;
    private RelativeLayout pointEditButtonLayout;
    private Button pointEditButton;
    private Button pointBackButton;
    private TextView pointEditText;
    /**
     * Marker currently drawn with a selected icon. selectMarker swaps the icons, and
     * refreshMarkers points this field at the newly built marker whose POI id equals
     * selectedPoiId.
     */
    private Marker selectedMarker;
    /**
     * End of the walking route, where the red pin stands. It is saved to the Bundle, used by
     * refreshMarkers to rebuild the pin, and cleared by clearRouteState.
     */
    private LatLng selectedPosition;
    /**
     * Id that refreshMarkers compares against to draw one POI as selected. selectMarker copies it
     * into AppData.setSelectedPoiId.
     */
    private String selectedPoiId;

    /**
     * POIs currently drawn. onCreate's intent handling and the filter result listener replace this
     * list, and the listeners' refreshMarkers calls read it.
     */
    List<AGPoi> pois = new ArrayList<AGPoi>();

    /**
     * True while the route list is hidden. toggleRouteList flips it, and updateToursButton draws
     * the tours button from it.
     */
    private boolean mapMode = true;
    /**
     * Whether the list panel should be open. It is derived from the grid-related extras in
     * onCreate and cleared by closeListPanel.
     */
    private boolean listOpened = false;

    /**
     * Background looper for asynchronous marker building. markerHandler starts on the main looper.
     * The first restartMarkerUpdate rebinds it to this thread, and onDestroy quits the thread.
     */
    HandlerThread updateMarkersThread = new HandlerThread("updateMarkersTread");
    private Handler markerHandler = new Handler();

    /**
     * Stops the "we apply filter" toast for the result of onCreate's initial loadFilterTags.
     * onMapTouch clears it, so results of a search the user started do show the toast.
     */
    private boolean filterApplied = false;
    /**
     * When true, only favourite web POIs are made clusterable (see refreshMarkers). onCreate sets
     * it for explicit lists that mix web POIs with few other POIs.
     */
    private boolean clusteringEnabled = false;
    /**
     * Last toast from showToast. It is cancelled before the next one is shown, so toasts replace
     * each other instead of queueing.
     */
    private Toast toast = null;

    /** Set when the route end marker has to be restored on the next marker refresh */
    private AtomicBoolean routeEndPending = new AtomicBoolean(false);

    /**
     * Set by advanceTransportMenuUp when the user chose to move the start point (or, for
     * awaitingEndPoint, the end point). The next map or marker tap in transport mode replaces that
     * point and clears the flag.
     */
    boolean awaitingStartPoint = false;
    boolean awaitingEndPoint = false;

    /**
     * Asynchronous marker build. restartMarkerUpdate posts it to updateMarkersThread, and
     * refreshMarkers in async mode hands the collected markers to addMarkersOnUi.
     */
    final Runnable updateMarkersRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMarkers(pois, true);
        }
    };

    /**
     * Recomputed by each refreshMarkers call from the list being drawn. getPoiIcon and
     * getSelectedPoiIcon pass it to PoiIcons to choose photo-style icons.
     */
    private boolean hasPhotoMarkers = false;

    /** Added in onStart and removed in onStop. */
    private EventHandler<PoiListUpdateEvent> poiListUpdateListener;

    /**
     * Registered with RouteController in onCreate and removed in onDestroy. On each connection
     * change it updates both routing buttons. When connectivity is lost, there is no network and
     * no offline graph is ready, it calls prepareRouting so the offline graph can be loaded or
     * hooked up.
     */
    private final EventHandler<ConnectionEvent> routeEventListener = new EventHandler<ConnectionEvent>() {

        @Override
        public void handle(final ConnectionEvent event) {
            if (transportButton != null) {
                updateTransportButton();
            }
            if (calcRouteButton != null) {
                updateCalcRouteButton();
            }
            if (!event.isConnected() && !DeviceUtils.isNetworkAvailable() && !GraphHopperHelper.getInstance().isReady()) {
                prepareRouting();
            }
        }
    };

    /**
     * Close action given to routeEditorPanel. It goes back to the default route by calling
     * onViewString with the id "0".
     */
    final View.OnClickListener closeRouteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showDefaultRoute();
        }
    };

    /**
     * Builds the screen in stages: view lookup, creation or restoration of the fragments, choice
     * of the POI set from Intent extras, the first marker drawing (synchronous, asynchronous or
     * through the filter), restoration of route and transport modes from AppData, initial camera
     * placement, and listener wiring. pois and favoritePois are set before the first
     * refreshMarkers call, which reads both. updateMarkersThread is started first because
     * restartMarkerUpdate asks it for its looper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isSoundOn = true;
        adsEnabled = true;
        isSoundOn = true;
        clusteringEnabled = false;
        super.onCreate(savedInstanceState);

        // Started before anything can call restartMarkerUpdate, which needs this thread's looper.
        updateMarkersThread.start();

        setContentView(R.layout.fast_map_activity);

        mapView = findViewById(R.id.mapView);

        final View zoomInButton = findViewById(R.id.zoomControls2_in);
        final View zoomOutButton = findViewById(R.id.zoomControls2_out);
        homeButton = findViewById(R.id.toolbar_button_home);
        backButton = findViewById(R.id.toolbar_button_back);
        settingsButton = findViewById(R.id.toolbar_button_settings);
        helpButton = findViewById(R.id.toolbar_button_help);
        bottomHelpLayout = findViewById(R.id.bottom_toolbar_help_LL);
        listButton = findViewById(R.id.toolbar_button_list);
        listPanel = findViewById(R.id.list_panel_layout);
        searchButton = findViewById(R.id.toolbar_button_search);
        searchButton.setVisibility(View.GONE);

        poiPictureView = findViewById(R.id.poiPictureView);
        soundRecorder = findViewById(R.id.soundRecorder);

        calcRouteTipText = findViewById(R.id.calcRouteTipText);
        calcRouteButton = findViewById(R.id.toolbar_button_calc_route);
        bottomCalcRouteLayout = findViewById(R.id.bottom_toolbar_calc_route_LL);
        bottomCalcRouteText = findViewById(R.id.bottom_toolbar_calc_route_TV);
        bottomCalcRouteIcon = findViewById(R.id.bottom_toolbar_calc_route_IV);
        routesButton = findViewById(R.id.toolbar_button_routes);
        bottomRoutesLayout = findViewById(R.id.bottom_toolbar_routes_LL);
        bottomRoutesText = findViewById(R.id.bottom_toolbar_routes_TV);
        bottomRoutesIcon = findViewById(R.id.bottom_toolbar_routes_IV);
        followMeButton = findViewById(R.id.toolbar_button_followme);
        compassView = findViewById(R.id.compass);
        favoritesButton = findViewById(R.id.toolbar_button_favorites);
        transportButton = findViewById(R.id.toolbar_button_transport);
        transportSettingsButton = findViewById(R.id.toolbar_button_transport_settings);
        transportSettingsView = findViewById(R.id.transportSettingsLayout);
        favoritesButton = findViewById(R.id.toolbar_button_favorites);
        bottomFavoritesLayout = findViewById(R.id.bottom_toolbar_favorites_LL);
        bottomFavoritesText = findViewById(R.id.bottom_toolbar_favorites_TV);
        bottomFavoritesIcon = findViewById(R.id.bottom_toolbar_favorites_IV);
        filterView = findViewById(R.id.filterView);
        addFavoriteButton = findViewById(R.id.add_favorite_btn);
        editPanel = findViewById(R.id.editPanel);
        routeEditorPanel = findViewById(R.id.mapRouteEditor);
        distancePoiNotification = findViewById(R.id.distanceNotificationView);
        pointEditButtonLayout = findViewById(R.id.point_edit_btn_layout);
        pointEditButton = findViewById(R.id.point_edit_btn);
        pointBackButton = findViewById(R.id.point_back_btn);
        pointEditText = findViewById(R.id.point_edit_text);

        // When the base point changes, the walking route built from the old start is discarded,
        // the route button is re-evaluated, and the markers are redrawn so the base-point icon
        // moves to the new POI.
        distancePoiNotification.setDistancePoiChangeListener(new DistancePoiChangeListener() {

            @Override
            public void onDistancePoiChanged() {
                distancePoiNotification.refresh();
                clearRouteState();
                updateCalcRouteButton();
                refreshPoiMarkers();
            }
        });

        // register callback
        RouteController.getInstance().addListener(ConnectionEvent.class, routeEventListener);

        // Both routing buttons get their first state here. routeEventListener and the GraphHopper
        // listener installed by prepareRouting update them later.
        updateCalcRouteButton();
        updateTransportButton();
        transportSettingsButton.setVisibility(View.GONE);

        // The transport settings button reopens the settings panel from its initial state. It is
        // made visible only by startTransportMode.
        transportSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transportSettingsView.reset();
            }
        });

        settingsPopup = new ItemPopupMenu(this, 0, false, R.layout.map_hotels_popup_menu, null);

        FastMapHolder.getInstance().mapActivity = this;
        bottomBarVisible = false;

        // On a fresh start the route list fragment is created and retained. On recreation the
        // retained fragment is found by its tag and linked back, the selected marker comes back
        // from AppData, and the route end position comes back from the Bundle.
        if (savedInstanceState == null) {
            mapListFragment = new UserRouteListFragment();
            mapListFragment.activity = FastMapActivity.this;
            mapListFragment.setRetainInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.routeListContainer, mapListFragment, "mapListFragmentTag").commit();
        } else {

            // restore fragments
            mapListFragment = (UserRouteListFragment) getSupportFragmentManager().findFragmentByTag("mapListFragmentTag");
            if (mapListFragment != null) {
                mapListFragment.activity = FastMapActivity.this;
            }

            if (AppData.getInstance().getSelectedMarker() != null) {
                selectedMarker = AppData.getInstance().getSelectedMarker();
            }

            // restore marker selection if we have any
            final double selPosLat = savedInstanceState.getDouble("selPosLat", 0);
            final double selPosLng = savedInstanceState.getDouble("selPosLng", 0);
            // getDouble returns 0 for a missing key, so a saved position with either coordinate
            // exactly 0 is treated as absent and not restored.
            if (selPosLat != 0 && selPosLng != 0 ) {
                selectedPosition = new LatLng(selPosLat, selPosLng);
            }
        }

        // Favourites mode is forced on by "my_points_key". Otherwise it is restored from the
        // Bundle after recreation, or switched off on a fresh start.
        if (getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(true);
        } else {
            // we can get here with both "savedInstanceState == null"
            // and not null - and in different flows
            if (savedInstanceState != null) {
                AppData.getInstance().setFavoritesMode(
                        savedInstanceState.getBoolean("isFavoritesMode", false)
                );
            } else {
                AppData.getInstance().setFavoritesMode(false);
            }
        }

        // The list panel opens when the map comes from a grid, or when a "poiGridDisplay" value
        // other than MAPONLY is passed.
        if ( (getIntent().getBooleanExtra("fromGrid", false)) ||
                ((getIntent().getStringExtra("poiGridDisplay") !=null) &&
                        (!StructureNode.POIGRID_DISPLAY.MAPONLY.name().equals(getIntent().getStringExtra("poiGridDisplay"))))) {
            listOpened = true;
        }


        listPanel.setVisibility((listOpened) ? View.VISIBLE : View.GONE);

        // try to get stuff from intent, we can have poiId or - more likely - poiList
        poiIds = getIntent().getStringArrayListExtra("poiList");

        List<String> nodeIds = getIntent().getStringArrayListExtra("nodeList");

        String poiId = getIntent().getStringExtra("poiId");

        currentNodeId = getIntent().getStringExtra("nodeId");
        if (currentNodeId != null) {
            node = AppData.getInstance().getNodeById(currentNodeId);
        }

        // With only a nodeList of exactly one partner node, the map is centred on that node. A
        // zero latitude or longitude counts as unknown and leaves the centre alone.
        if (poiIds == null && node == null && nodeIds != null) {
            try {
                if (nodeIds.size() == 1) {
                    final Node partnerNodeById = AppData.getInstance().getPartnerNodeById(nodeIds.get(0));
                    if (partnerNodeById != null && partnerNodeById.getLat() != 0 && partnerNodeById.getLng() != 0) {
                        mapView.setMapCenter(new LatLng(partnerNodeById.getLat(), partnerNodeById.getLng()));
                        mapView.invalidate();
                    }
                }
            } catch (Exception ex) {
                AppLog.error("FastMapActivity", "Exception!!!", ex);
            }
        }

        // Title fallback when none is passed. With a poiList or nodeList the node id is looked up,
        // a poiId takes precedence over it, and the name of the first database match becomes the
        // title. For example, poiId "p1" whose match is named "Lake" gives the title "Lake".
        // Without a poiId, listOpened is reset.
        String title = getIntent().getStringExtra("activityTitle");
        if (title == null || title.isEmpty()) {
            String titleId;
            if (poiIds == null && nodeIds == null) {
                titleId = null;
            } else {
                titleId = currentNodeId;
            }
            if (poiId != null) {
                titleId = poiId;
            } else {
                listOpened = false;
            }
            if (titleId != null) {
                ArrayList<ILabelledImage> found = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(titleId));
                if (!found.isEmpty()) {
                    title = found.get(0).getName();
                }
            }
        }

        // when nothing specific is passed, all selected tags are displayed
        boolean allTagIndexes = poiIds == null && nodeIds == null && poiId == null
                && !getIntent().getBooleanExtra("my_points_key", false);

        // Starting list from the active filter. Each branch below replaces it.
        pois = AppData.getInstance().getPOIs(
                PositionSelector.getActiveFilter()
        );

        // A single poiId is turned into a one-element list so it follows the same path as a
        // poiList.
        if (poiId != null) {
            poiIds = new ArrayList<>();
            poiIds.add(poiId);
        }

        selectedPoiId = AppData.getInstance().getSelectedPoiId();
        // With explicit ids, those POIs (only the ones marked show-on-map) become both the drawn
        // list and favoritePois. Otherwise favoritePois is every show-on-map POI from
        // getPOIs(true). In that case pois is empty on the my points screen, or else the selected
        // tag index narrowed to those ids.
        if (poiIds != null && !getIntent().getBooleanExtra("my_points_key", false)) {

            favoritePois = filterShowOnMap(AppData.getInstance().getPOIs(poiIds));
            poiIds = toIds(favoritePois);
            pois = favoritePois;
        } else {

            favoritePois = filterShowOnMap(AppData.getInstance().getPOIs(true));
            poiIds = toIds(favoritePois);

            if (getIntent().getBooleanExtra("my_points_key", false)) {
                pois = new ArrayList<>();
            } else {
                PoiTagIndex tagIndex = PositionSelector.getTagIndex();
                tagIndex.filterByPoiIds(new HashSet<>(poiIds));
                pois = AppData.getInstance().getPOIs(new ArrayList<>(tagIndex.getAllPoiIds()));
            }
        }

        // A nodeList overrides everything above. Its entries are loaded from the search databases
        // and wrapped as AGPois, and they become both favoritePois and pois.
        if (nodeIds != null) {

            favoritePois = loadPoisByIds(nodeIds);
            poiIds = toIds(favoritePois);
            pois = favoritePois;

        }

        // Clustering is turned on only for explicit lists that mix web POIs with fewer than 50
        // others. For example, 3 web POIs and 20 others enable it, while 3 web POIs and 60 others,
        // or no web POI at all, leave it off.
        if (!allTagIndexes) {
            boolean hasWebPoi = false;
            int otherPoiCount = 0;
            for (AGPoi poi : pois) {
                if (PoiIcons.isWebPoi(poi)) {
                    hasWebPoi = true;
                    continue;
                }
                otherPoiCount++;
            }
            if (hasWebPoi && (otherPoiCount < 50)) {
                clusteringEnabled = true;
            }
        }

        // Filter results replace pois only on the my points screen or on screens opened without a
        // poiList or poiId. On explicit-list screens they are ignored. The redraw runs on the
        // marker thread through restartMarkerUpdate.
        filterView.setFilterResultReadyListener(new FilterResultReadyListener() {

            @Override
            public void onFilterResultReady(List<AGPoi> agPoiList) {
                final ArrayList<String> localPoiIds = FastMapActivity.this.getIntent().getStringArrayListExtra("poiList");
                final String localPoiId = getIntent().getStringExtra("poiId");

                if (getIntent().getBooleanExtra("my_points_key", false)
                        || (localPoiIds == null && localPoiId == null)) {
                    pois = agPoiList;
                    if (!filterApplied) {
                        showToast(getString(R.string.we_apply_filter), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    restartMarkerUpdate();
                }
            }
        });
        // If the layout has no favourites control, markers come from the filter when no explicit
        // ids were passed, and directly from pois otherwise. With the bottom favourites control,
        // the favourites mode from AppData is applied without a redraw. A click toggles the mode,
        // first dropping a selection that lies outside favoritePois.
        if (favoritesButton == null && bottomFavoritesLayout == null) {
            if ((getIntent().getStringArrayListExtra("poiList") == null)
                    && (getIntent().getStringExtra("poiId") == null)) {

                HashSet<PoiTagIndex> tags = new HashSet<>();
                tags.add(PositionSelector.getTagIndex());

                filterView.loadFilterTags(poiIds, tags);
            } else {
                showPois(pois);
            }
        } else {

            if (favoritesButton != null) {
                favoritesButton.setVisibility(View.GONE);
            }
            if (bottomFavoritesLayout != null) {
                if (AppData.getInstance().isFavoritesMode()) {
                    setFavoritesMode2(false);
                } else {
                    clearFavoritesMode(false);
                }
                bottomFavoritesLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            v.startAnimation(clickAnimation);
                        }
                        if (selectedMarker != null
                                && !favoritePois.contains(selectedMarker.getRelatedObject())) {
                            AppData.getInstance().setSelectedPoiId(null);
                            selectMarker(null);
                        }

                        if (!AppData.getInstance().isFavoritesMode()) {
                            setFavoritesMode2(true);
                        } else {
                            clearFavoritesMode(true);
                        }
                    }
                });
            }
        }

        // Restores route mode. Without a saved end position the mode restarts and shows its help
        // tip. With one, and no pending position selector, the end pin is marked pending so the
        // next refreshMarkers redraws it. tryCalcRoute with true then re-adds the old path and
        // recalculates without placing a second pin.
        if (calcRouteButton != null && bottomCalcRouteLayout != null) {
            calcRouteButton.setVisibility(View.GONE);

            if (AppData.getInstance().isSettingRoute()) {
                if (selectedPosition == null) {
                    startRouteMode(true);
                } else {
                    AppData.getInstance().getPositionSelector();
                    AppData.getInstance().getDistancePoi();
                    if (AppData.getInstance().getPositionSelector() == null) {
                        routeEndPending = new AtomicBoolean(true);
                        distancePoiNotification.updateView();

                        startRouteMode(false);

                        tryCalcRoute(selectedPosition, true);
                    }
                }
            } else {
                clearRouteState();
            }
            // The bottom route control toggles route mode on and off. Turning it off goes through
            // clearRouteState, which also removes the drawn path and the end pin.
            bottomCalcRouteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        v.startAnimation(clickAnimation);
                    }
                    if (!AppData.getInstance().isSettingRoute()) {
                        startRouteMode(true);
                    } else {
                        clearRouteState();
                    }
                }
            });
        }


        // First drawing. Screens without explicit ids load the filter tags, and the result arrives
        // through the listener above; filterApplied keeps that first result from showing a toast.
        // A node screen with more than 200 POIs whose id is not yet in AppData's loaded-node set
        // is drawn on the marker thread and added to the set, so a later visit with, say, 250 POIs
        // draws synchronously. Every other case draws at once.
        final ArrayList<String> localPoiIds = getIntent().getStringArrayListExtra("poiList");
        final String localPoiId = getIntent().getStringExtra("poiId");

        if ((nodeIds == null) && (localPoiIds == null) && (localPoiId == null)) {

            HashSet<PoiTagIndex> tags = new HashSet<>();
            tags.add(PositionSelector.getTagIndex());

            filterView.loadFilterTags(poiIds, tags);

            filterApplied = true;
        } else if ((currentNodeId != null) && !AppData.getInstance().getLoadedNodesAsAsync().contains(currentNodeId) && (pois.size() > 200)) {
            AppData.getInstance().getLoadedNodesAsAsync().add(currentNodeId);
            restartMarkerUpdate();
        } else {
            showPois(pois);
        }

        // Title made from the names of the selected tags' dictionary nodes, joined with ", ". Two
        // tags named A and B give "A, B".
        if (allTagIndexes) {
            title = "";
            for (PoiTagIndex index : AppData.getInstance().getSelectedTags()) {
                if (title.isEmpty()) {
                    title = AppData.getInstance().getNodeById(index.getDictionaryNodeId()).getName();
                } else {
                    title += ", " + AppData.getInstance().getNodeById(index.getDictionaryNodeId()).getName();
                }
            }
        }

        isDebugShown = false;
        AppData.getInstance().setShowPlay(false);
        // Playback is offered on the hotel location screen or on a node whose owner type is "HTL",
        // and only if the POI with id "poi" has audio files. onPause checks the same POI before
        // toggling music.
        boolean isHotelNode = false;
        try {
            isHotelNode = node != null && node.getOwnerType() != null && node.getOwnerType().equals("HTL");
        } catch (Exception ex) {
            isHotelNode = false;
        }
        if ((poiId != null && poiId.equals("hotel_location")) || isHotelNode) {
            AGPoi poi = AppData.getInstance().getPoiById("poi");
            if (poi != null && !poi.poi.getAudioFiles().isEmpty()) {
                isDebugShown = true;
                AppData.getInstance().setShowPlay(true);
            }
        }

        // The services list is added only if a non-empty cache file exists or the device is
        // online; otherwise isSoundOn is cleared. The tag "777" is how the retained fragment
        // is found again after recreation.
        if (savedInstanceState == null)
        {
            File servicesCache = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if ( (servicesCache.exists() && (servicesCache.length() != 0)) || DeviceUtils.isNetworkAvailable() ) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = FastMapActivity.this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = servicesCache;
                actionBarHelper.selectedSlug = "userplanning";
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            } else {

                isSoundOn = false;
            }
        } else
        {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");

                assert actionBarHelper != null;

                actionBarHelper.activity = FastMapActivity.this;
            } catch (Exception ex)
            {
                AppLog.error("FastMapActivity", "Exception!!!", ex);
            }
        }

        chooseFilter(title);

        // The redraw is posted to the main looper, so refreshMarkers in synchronous mode, which
        // edits the map view directly, runs there whichever thread reports the end of caching.
        AppData.getInstance().setCachingFinishedListener(new CachingFinishedListener() {

            @Override
            public void onCachingFinished() {
                Handler handler = new Handler(FastMapActivity.this.getMainLooper());

                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {

                        refreshMarkers(pois, false);
                    }
                };
                handler.post(runnable);
            }
        });

        // Initial camera. It runs unless the Intent sets "zoomToPoi" to false and no poiId is
        // given. If the device is offline and the requested POI lies outside the destination's
        // first map area, the map zooms to level 4 on that POI. Otherwise the view is fitted to
        // every shown-on-map POI near the current centre, plus the device location (or the base
        // point if there is no location) and the requested POI.
        if (poiId != null || getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getBoolean("zoomToPoi", true)) {

            LocatedBase poi = AppData.getInstance().getPoiById(poiId);
            List<MapArea> maps;
            boolean inCurrentDestination;
            if (poi != null && AppData.getInstance().getDestination() != null
                    && (maps = AppData.getInstance().getDestination().getMaps()) != null && maps.size() > 0
                    && maps.get(0) != null) {
                inCurrentDestination = new com.cyrotia.audioguide.data.map.BoundingBox(maps.get(0).getBoundingBox())
                        .contains(poi.location);
            } else {
                inCurrentDestination = false;
            }
            if ((poi != null) && (!DeviceUtils.isNetworkAvailable()) && (!inCurrentDestination)) {
                mapView.setZoom(4f);
                mapView.setMapCenter(poi.location);
                mapView.invalidate();
            } else {
                LatLng center = mapView.getMapCenter();
                // A missing or 0,0 centre falls back to the default centre, so isNearby has a real
                // reference point.
                if (center == null || (center.getLat() == 0 && center.getLng() == 0)) {
                    center = RouteMapFragment.getDefaultCenter();
                }
                List<LatLng> pd = new ArrayList<>();
                for (AGPoi poi2 : pois) {
                    if (poi2.poi.isShowOnMap() && isNearby(poi2.location, center)) {
                        pd.add(poi2.location);
                    }
                }

                if (DeviceUtils.getInstance().getLocation() != null) {
                    if (isNearby(DeviceUtils.getInstance().getLocation(), center)) {
                        pd.add(DeviceUtils.getInstance().getLocation());
                    }
                } else if (FavoritesHelper.getDistancePoi() != null
                        && isNearby(FavoritesHelper.getDistancePoi().location, center)) {
                    pd.add(FavoritesHelper.getDistancePoi().location);
                }
                if (poiId != null) {
                    AGPoi poi1 = AppData.getInstance().getPoiById(poiId);
                    if ((poi1 != null) && (poi1.poi.isShowOnMap())) {
                        pd.add(poi1.location);
                    }
                }

                zoomToBounds(pd);
            }
        }


        // Opened from a link: the current centre, or the default one, is kept and a positive
        // stored zoom is applied. Then the link flag and the stored coordinates are reset to their
        // empty values, so the next start behaves normally.
        if (AppPreferences.getInstance().getStringByKey("startedFromLink") != null) {
            final LatLng tMapCenter = mapView.getMapCenter();

            LatLng mapCenter;
            if (tMapCenter == null || (tMapCenter.getLat() == 0 && tMapCenter.getLng() == 0)) {
                mapCenter = RouteMapFragment.getDefaultCenter();
            } else {
                mapCenter = tMapCenter;
            }
            mapView.setMapCenter(mapCenter);

            int storedZoom = AppPreferences.getInstance().preferences.getInt("stored_zoom", -1);
            if (storedZoom > 0) {
                mapView.setZoom(storedZoom);
            }

            AppPreferences.getInstance().setString("startedFromLink", null);
            AppPreferences.getInstance().setStoredLatitude(-1f);
            AppPreferences.getInstance().setStoredLongitude(-1f);
        }

        mapView.setMapViewListener(new MapViewListener() {

            @Override
            public void onHidemarker(MapView map, Marker marker) {
            }

            @Override
            public void onLongPressMap(MapView map, LatLng geoPoint) {
                poiPictureView.setVisibility(View.GONE);
            }
            @Override
            public void onLongPressMarker(MapView map, Marker marker) {
            }

            @Override
            public void onMapMove(MapView map) {
            }

            @Override
            public void onMapRotate(MapView map, float rotation) {
                compassView.setRotation(mapView.getMapRotation());
            }

            @Override
            public void onShowMarker(MapView map, Marker marker) {
            }

            // Tap precedence: an open transport settings panel swallows the tap, then a pending
            // position selector receives it, then route mode may take it as the route end, then
            // transport mode places points. Only a tap none of these handle zooms in.
            @Override
            public void onTapMap(MapView map, LatLng position) {
                poiPictureView.setVisibility(View.GONE);
                hideCalcRouteTip();
                if (transportSettingsView.getVisibility() == View.VISIBLE) {
                    return;
                }
                MarkerSelectListener usrPointSelectListener = AppData.getInstance().getPositionSelector();
                if (usrPointSelectListener != null) {
                    usrPointSelectListener.onMarkerSelected(position, null);
                    return;
                }
                if (tryCalcRoute(position, false)) {
                    return;
                }
                // Transport point placement. The first tap sets the start and asks for the end.
                // After "move start" the start is replaced, and the plan is recalculated if an end
                // exists or the settings panel is reset if not. With no end yet, or after "move
                // end", the end is set and the plan is calculated. With both points set and
                // nothing awaited, the tap is taken without effect.
                if (AppData.getInstance().isSettingTransport()) {
                    LatLng loc = position;
                    if (AppData.getInstance().getTransportStartPoint() == null) {
                        AppData.getInstance().setTransportStartPoint(loc);
                        mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                        Marker transportMarker = createMarker(loc.getLat(), loc.getLng(), false);
                        AppData.getInstance().setTransportStartMarker(transportMarker);
                        showCalcRouteTip(R.string.transport_end_point_tip);
                    } else if (awaitingStartPoint) {
                        mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                        Marker transportMarker = createMarker(loc.getLat(), loc.getLng(), false);
                        AppData.getInstance().setTransportStartMarker(transportMarker);
                        AppData.getInstance().setTransportStartPoint(loc);
                        if (AppData.getInstance().getTransportEndPoint() == null) {
                            transportSettingsView.reset();
                        } else {
                            calculateTransportRoute();
                        }
                        awaitingStartPoint = false;
                    } else if (AppData.getInstance().getTransportEndPoint() == null || awaitingEndPoint) {
                        AppData.getInstance().setTransportEndPoint(loc);
                        mapView.removeMarker(AppData.getInstance().getTransportEndMarker());
                        Marker transportMarker = createMarker(loc.getLat(), loc.getLng(), false);
                        AppData.getInstance().setTransportEndMarker(transportMarker);
                        calculateTransportRoute();
                        awaitingEndPoint = false;
                    }
                    return;
                }
                map.zoomIn();
            }

            @Override
            public void onTapMarker(final MapView map, Marker marker) {
                poiPictureView.setVisibility(View.GONE);
                hideCalcRouteTip();
                editPanel.hideMenu();
                if (transportSettingsView.getVisibility() == View.VISIBLE) {
                    return;
                }
                MarkerSelectListener usrPointSelectListener = AppData.getInstance().getPositionSelector();
                if (usrPointSelectListener != null) {
                    usrPointSelectListener.onMarkerSelected(marker.getPoint(), marker);
                    return;
                }
                if (marker != null && marker.getRelatedObject() instanceof Point) {
                    Point point = (Point) marker.getRelatedObject();
                    map.setMapCenter(new LatLng(point.getLat(), point.getLng()));
                    showPointMenu(point);
                    selectMarker(marker);
                    return;
                }
                if (marker != null && marker.getRelatedObject() instanceof AGPoi) {

                    if (tryCalcRoute(marker.getPoint(), false)) {
                        return;
                    }
                    // Same point placement as in onTapMap, using the tapped marker's position.
                    if (AppData.getInstance().isSettingTransport()) {
                        LatLng loc = marker.getPoint();
                        if (AppData.getInstance().getTransportStartPoint() == null) {
                            AppData.getInstance().setTransportStartPoint(loc);
                            mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                            Marker transportMarker = createMarker(loc.getLat(), loc.getLng(), false);
                            AppData.getInstance().setTransportStartMarker(transportMarker);
                            showCalcRouteTip(R.string.transport_end_point_tip);
                        } else if (awaitingStartPoint) {
                            mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                            Marker transportMarker = createMarker(loc.getLat(), loc.getLng(), false);
                            AppData.getInstance().setTransportStartMarker(transportMarker);
                            AppData.getInstance().setTransportStartPoint(loc);
                            if (AppData.getInstance().getTransportEndPoint() == null) {
                                transportSettingsView.reset();
                            } else {
                                calculateTransportRoute();
                            }
                            awaitingStartPoint = false;
                        } else if (AppData.getInstance().getTransportEndPoint() == null || awaitingEndPoint) {
                            AppData.getInstance().setTransportEndPoint(loc);
                            mapView.removeMarker(AppData.getInstance().getTransportEndMarker());
                            Marker transportMarker = createMarker(loc.getLat(), loc.getLng(), false);
                            AppData.getInstance().setTransportEndMarker(transportMarker);
                            calculateTransportRoute();
                            awaitingEndPoint = false;
                        }
                        return;
                    }
                    if (((AGPoi) marker.getRelatedObject()).getId().equals("hotel_location")) {
                        goToHotelServices(null);
                        return;
                    }
                    selectMarker(marker);
                    onPoiClicked((AGPoi) marker.getRelatedObject());
                    return;
                }
                map.zoomIn();
            }
        });
        // Dragging or rotating the map by hand ends location tracking; the map's own moves, as it
        // follows the fix, do not. runOnUiThread covers callbacks delivered off the UI thread.
        mapView.getMap().events.bind(new org.oscim.map.Map.UpdateListener() {
            @Override
            public void onMapEvent(Event e, MapPosition mapPosition) {
                if (e == org.oscim.map.Map.MOVE_EVENT || e == org.oscim.map.Map.ROTATE_EVENT) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            applyTrackingMode(TrackingMode.NONE);
                        }
                    });
                }
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                mapView.zoomIn();
                mapView.getZoomLevel();
            }
        });
        // listener for buttonzoomout
        zoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                mapView.zoomOut();
                mapView.getZoomLevel();
            }
        });

        // Tracking is toggled only when a location (live or last known) lies strictly inside the
        // bounding box of the current destination's first map area. For example, latitude 47.0 in
        // a box from 46.8 to 47.1, with a matching longitude, passes, while a location exactly on
        // an edge is rejected. applyTrackingMode(null) then cycles the mode.
        if (followMeButton != null) {
            followMeButton.setCompoundDrawables(null, getResources().getDrawable(R.drawable.ic_toolbar_gps_follow), null, null);
            followMeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);

                    LatLng startLocation = DeviceUtils.getInstance().getLocation();
                    if (startLocation == null) {
                        startLocation = DeviceUtils.getInstance().getLastKnownLocation();
                    }

                    if (startLocation == null) {
                        showToast(getResources().getString(R.string.gps_off_title));
                        return;
                    }

                    if (AppData.getInstance().getDestination() == null) {

                        showToast(getResources().getString(R.string.select_city));
                        return;
                    }

                    List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                    if ((maps == null) || (maps.size() == 0) || (maps.get(0) == null)) {

                        showToast(getResources().getString(R.string.you_are_outside_city));
                        return;
                    }

                    double lat = startLocation.getLat();
                    double lng = startLocation.getLng();
                    BoundingBox boundingBox = maps.get(0).getBoundingBox();

                    if (lng < boundingBox.getEast() && lng > boundingBox.getWest()
                            && lat < boundingBox.getNorth() && lat > boundingBox.getSouth()) {
                        applyTrackingMode(null);
                        return;
                    }
                    showToast(getResources().getString(R.string.you_are_outside_city));
                }
            });
        }
        compassView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mapView.setMapRotation(0);
            }
        });
        updateFollowMeIcon();
        routesButton.setVisibility(View.GONE);
        bottomRoutesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    v.startAnimation(clickAnimation);
                }
                toggleRouteList();
            }
        });
        crowdsButton = findViewById(R.id.toolbar_button_crowds);
        if (crowdsButton != null) {
            crowdsButton.setVisibility(View.GONE);
        }

        // Restores transport mode without asking again for a start point, or resets the button to
        // its idle look.
        if (transportButton != null) {
            if (AppData.getInstance().isSettingTransport()) {
                startTransportMode(false);
            } else {
                stopTransportMode();
            }
            transportButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    // Offline with no graph ready there is nothing to route with, so only a hint
                    // is shown.
                    if (!DeviceUtils.isNetworkAvailable() && !GraphHopperHelper.getInstance().isReady()) {

                        showToast(getString(R.string.graph_preparing_tip), Gravity.CENTER, 2000);
                    } else if (!AppData.getInstance().isSettingTransport()) {
                        startTransportMode(true);
                    } else {
                        stopTransportMode();
                    }
                }
            });
        }

        // Restores the transport overlay that was open: a point or leg sub-menu when the stored
        // type is not -1, otherwise the itinerary view or the details panel.
        if (AppData.getInstance().getTransportMenuType() != -1) {
            advanceTransportMenuUp(AppData.getInstance().getTransportMenuType());
        } else if (AppData.getInstance().isTransportRouteOpen()) {
            transportSettingsView.reset();
            transportSettingsView.showItinerary(AppData.getInstance().getCurrentItinerary());
        } else if (AppData.getInstance().isTransportDetailsOpen()) {
            transportSettingsView.reset();
        }

        mapView.getZoomLevel();

        // With the user's journal allowed, the map starts recording the journal's track.
        if (AppPreferences.getInstance().preferences.getBoolean("allow_user_journal", true)) {
            // The recording flag is set before the tracker service starts. exitMap later moves the
            // tracked data into the user database.
            AppData.getInstance().setRecordingJournal(true);
            startService(new Intent(this, JournalTracker.class));
        }

        // These handlers act on ACTION_UP and return false, so the touch is not consumed and the
        // view's own press handling still runs.
        homeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.startAnimation(clickAnimation);
                    goHome();
                }
                return false;
            }
        });

        backButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.startAnimation(clickAnimation);
                    goBack();
                }
                return false;
            }
        });

        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showSettingsMenu(view);
                }
                return false;
            }
        });

        helpButton.setVisibility(View.GONE);
        bottomHelpLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        view.startAnimation(clickAnimation);
                    }
                    showHelpHint(0);
                }
                return false;
            }
        });

        // The search button forwards every touch to onMapTouch, which starts a search only on
        // ACTION_DOWN.
        if (searchButton != null) {
            searchButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    onMapTouch(motionEvent);
                    return false;
                }
            });
        }

        listButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.startAnimation(clickAnimation);
                    goBack();
                }
                return false;
            }
        });

        // Loads or hooks up the offline routing graph for the current destination. Its listener
        // delivers walking route results and refreshes the routing buttons.
        prepareRouting();
        // Item 1 is a checkbox for the speech preference. A click flips the preference, switches
        // the icon to match the new value, and sets the adapter again so the grid shows the
        // change.
        if (AppPreferences.getInstance().isSpeechAlways()) {
            settingsPopup.addItem(1, R.string.notify_poi, R.drawable.box_checked_128_white, 40, 40, R.color.color_blue_popup_menu_transparent_2);
        } else {
            settingsPopup.addItem(1, R.string.notify_poi, R.drawable.box_unchecked_128_white, 40,40, R.color.color_blue_popup_menu_transparent_2);
        }
        settingsPopup.itemClickListener = new ItemPopupMenu.ItemClickListener() {

            @Override
            public boolean onMenuItemClick(final FilterIconSpec spec, final View v) {
                boolean state = AppPreferences.getInstance().isSpeechAlways();
                AppPreferences.getInstance().setSpeechAlways(!state);
                if (state) {
                    settingsPopup.setItemIcon(1, R.drawable.box_unchecked_128_white);
                } else {
                    settingsPopup.setItemIcon(1, R.drawable.box_checked_128_white);
                }
                settingsPopup.adapter.notifyDataSetChanged();
                settingsPopup.gridView.setAdapter(settingsPopup.adapter);

                return true;
            }
        };

        // Toggles position picking. Turning it on arms a one-shot position selector and outlines
        // the route area around the edited route's first point, or around the map centre for an
        // empty route. Turning it off disarms the selector and removes the outline.
        if (addFavoriteButton != null) {

            addFavoriteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (addFavoriteButton.isActivated()) {
                        AppData.getInstance().setPositionSelector(null);
                        addFavoriteButton.setActivated(false);
                        addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_wrapper));
                        showRouteCalculationArea();
                        return;
                    }
                    addFavoriteButton.setActivated(true);
                    addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_close_wrapper));
                    UserRoute route = AppData.getInstance().getEditedUserRoute();
                    if (route != null && !route.getPoints().isEmpty()) {
                        Point p1 = route.getPoints().get(0);
                        showRouteArea(new LatLng(p1.getLat(), p1.getLng()));
                    } else {
                        showTimedDialog(3000, getString(R.string.planning_tool_select_point_tip));
                        if (route != null) {
                            showRouteArea(mapView.getMapCenter());
                        }
                    }
                    // On the next tap, if no route is being edited, a new favourite POI is created
                    // there, saved, opened in the edit panel, and favourites mode is switched on.
                    // If a route is being edited, the tapped spot (or a tapped POI's location and
                    // id) is added to the route, and taps on other marker types are ignored.
                    AppData.getInstance().setPositionSelector(new MarkerSelectListener() {

                        @Override
                        public boolean onMarkerSelected(final LatLng latLng, final Marker marker) {
                            AppData.getInstance().setPositionSelector(null);
                            addFavoriteButton.setActivated(false);
                            addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_wrapper));
                            showRouteCalculationArea();
                            if (AppData.getInstance().getEditedUserRoute() == null) {
                                AGPoi poi = FavoritesHelper.createAGPoi(latLng.getLat(), latLng.getLng());
                                FavoritesHelper.saveFavoritePoi(poi);
                                AppData.getInstance().setEditedUserPoi(poi);
                                showFavoritePoiMenu(poi);
                                editPanel.setEditMode(true);
                                showToast(getString(R.string.point_name_tip), Gravity.TOP, Toast.LENGTH_LONG);
                                selectedPoiId = poi.getId();
                                setFavoritesMode2(true);
                            } else {
                                if (marker != null) {
                                    if (marker.getRelatedObject() instanceof AGPoi) {
                                        AGPoi poi = (AGPoi) marker.getRelatedObject();
                                        routeEditorPanel.addPoint(poi.location.getLat(), poi.location.getLng(), poi.getId());
                                    } else {
                                        return true;
                                    }
                                } else {
                                    routeEditorPanel.addPoint(latLng.getLat(), latLng.getLng(), null);
                                }
                            }

                            return true;
                        }
                    });
                }
            });
        }

        // Restores the selection after recreation. The marker is selected again only if it is a
        // POI marker, no position selector is pending, route mode does not take its position, and
        // it is not the hotel location. tryCalcRoute comes first in the || so it runs in every
        // case. The AGPoi cast is reached only after the earlier checks have shown the object is
        // an AGPoi.
        if (selectedMarker != null) {
            boolean clearMarker = (AppData.getInstance().getPositionSelector() != null)
                    | (selectedMarker.getRelatedObject() instanceof Point)
                    | !(selectedMarker.getRelatedObject() instanceof AGPoi);
            clearMarker = tryCalcRoute(selectedMarker.getPoint(), false) || clearMarker;
            clearMarker = clearMarker || ((AGPoi) selectedMarker.getRelatedObject()).getId().equals("hotel_location");
            if (!clearMarker) {
                selectMarker(selectedMarker);
            }
        }
        // Help steps in display order. showHelpHint skips those whose view is missing or hidden.
        if (helpHints == null || helpHints.isEmpty()) {
            helpHints = new ArrayList<>();
            helpHints.add(new HelpHighlight(
                    R.id.searchLL,
                    28,
                    28,
                    38,
                    new int[][]{
                            {0, 1},
                            {0, 2},
                            {0, 2}},
                    R.string.geo_map_filter_help_title,
                    R.string.geo_map_filter_help_text
            ));
            helpHints.add(new HelpHighlight(
                    R.id.toolbar_button_followme,
                    28,
                    30,
                    48,
                    new int[][]{
                            {0, 2},
                            {0, 6},
                            {0, 2}},
                    R.string.geo_map_my_position_help_title,
                    R.string.geo_map_my_position_help_text
            ));
            helpHints.add(new HelpHighlight(
                    R.id.zoomControls2_out,
                    18,
                    18,
                    28,
                    new int[][]{{0, 0}, {0, 0}, {0, 0}},
                    R.string.geo_map_zoom_help_title,
                    R.string.geo_map_zoom_help_text
            ));
            helpHints.add(new HelpHighlight(
                    R.id.zoomControls2_in,
                    18,
                    18,
                    28,
                    new int[][]{{0, 0}, {0, 0}, {0, 0}},
                    R.string.geo_map_zoom_help_title,
                    R.string.geo_map_zoom_help_text
            ));
            helpHints.add(new HelpHighlight(
                    R.id.bottom_toolbar_routes_LL,
                    28,
                    28,
                    38,
                    new int[][] {
                            {0, 5},
                            {0, 6},
                            {0, 3}},
                    R.string.geo_map_tours_help_title,
                    R.string.geo_map_tours_help_text
            ));
            helpHints.add(new HelpHighlight(
                    R.id.bottom_toolbar_calc_route_LL,
                    28,
                    28,
                    42,
                    new int[][] {
                            {0, 5},
                            {0, 5},
                            {0, 6}},
                    R.string.geo_map_route_help_title,
                    R.string.geo_map_route_help_text
            ));
            helpHints.add(new HelpHighlight(
                    R.id.bottom_toolbar_favorites_LL,
                    30,
                    30,
                    42,
                    new int[][]{{0, 0}, {0, 0}, {0, 0}},
                    R.string.geo_map_favorites_help_title,
                    R.string.geo_map_favorites_help_text
            ));
        }
        // The help tour starts on its own only once. It does not start on the my routes, my points
        // and my plans screens, and there the shown flag stays unset for a later visit.
        if (!AppPreferences.getInstance().isGeoMapHelpShown()) {
            String backNodeId = getIntent().getStringExtra("backgroundNodeId");
            if ((!getIntent().getBooleanExtra("my_routes_key", false))
                    && (!getIntent().getBooleanExtra("my_points_key", false))
                    && ((backNodeId == null) || (!backNodeId.equals("my_plans")))) {
                AppPreferences.getInstance().markGeoMapHelpShown();
                showHelpHint(0);
            }
        }
    }

    /**
     * Back navigation from the toolbar and list buttons. A map opened from a grid exits, a node
     * map reopens its node, and otherwise nothing happens.
     */
    private void goBack() {
        if (getIntent().getBooleanExtra("fromGrid", false)) {
            exitMap();
            return;
        }
        if (node != null) {
            openNode(node);
        }
    }

    void showSettingsMenu(View view) {
        settingsPopup.showAtCenter(view, 0, getResources().getConfiguration().orientation,
                R.color.color_blue_popup_menu_transparent_2);
    }

    /**
     * Leaves route mode completely: the flag, the tip, the button look, the stored path and its
     * overlays, the end pin, the area outline, the base-point notice and the saved end position.
     * Callers include startTransportMode and every base-point change.
     */
    private void clearRouteState() {
        AppData.getInstance().setSettingRoute(false);
        hideCalcRouteTip();
        bottomCalcRouteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_calc_route));
        bottomCalcRouteText.setText(R.string.route);
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        mapView.clearRouteOverlays();
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }
        showRouteCalculationArea();
        distancePoiNotification.setVisibility(View.GONE);
        mapView.invalidate();
        selectedPosition = null;
    }


    /**
     * Chooses the icon from the current tracking mode: the follow icon, the bearing icon, or the
     * plain icon for NONE or any other value.
     */
    private void updateFollowMeIcon() {
        if (followMeButton == null) {
            return;
        }
        TrackingMode mode = mapView.getUserLocationTrackingMode();
        int resId = R.drawable.ic_toolbar_gps;
        if (mode == TrackingMode.FOLLOW) {
            resId = R.drawable.ic_toolbar_gps_follow;
        } else if (mode == TrackingMode.FOLLOW_BEARING) {
            resId = R.drawable.ic_toolbar_gps_bearing;
        }
        followMeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
        followMeButton.setText(R.string.my_position);
    }


    /**
     * Does nothing while transport mode is active, which shows as the button text no longer being
     * the transport title. Online, the button is shown and enabled only if the map area supports
     * online transport. Offline with offline transport, it is shown, and made enabled and opaque
     * once the local graph is ready, or dimmed before that. Without either kind of transport it is
     * hidden.
     */
    final void updateTransportButton() {
        if (transportButton == null) {
            return;
        }
        if (!getString(R.string.transport_title).equals(transportButton.getText())) {
            return;
        }
        if (DeviceUtils.isNetworkAvailable()) {
            if (AppData.getInstance().getContainer().mapArea.isOnlineTransport()) {
                transportButton.setEnabled(true);
                transportButton.setAlpha(1f);
                transportButton.setVisibility(View.VISIBLE);
                return;
            }
            transportButton.setEnabled(false);
            transportButton.setAlpha(0.5f);
            transportButton.setVisibility(View.GONE);
            return;
        }
        if (AppData.getInstance().getContainer().mapArea.isOfflineTransport()) {
            transportButton.setVisibility(View.VISIBLE);
            if (GraphHopperHelper.getInstance().isReady()) {
                transportButton.setEnabled(true);
                transportButton.setAlpha(1f);
                return;
            }
            transportButton.setAlpha(0.5f);
            return;
        }
        transportButton.setEnabled(false);
        transportButton.setAlpha(0.5f);
        transportButton.setVisibility(View.GONE);
    }


    /**
     * The bottom route control is shown only when the graph is ready and the start location falls
     * in a route area. When it is hidden on the smallest screen class, in portrait, with English
     * as the language, the other bottom controls get 1.4 times the normal side padding, so 10 px
     * becomes 14 px. On that layout the routes control is also hidden when the destination has no
     * routes.
     */
    final void updateCalcRouteButton() {
        if (calcRouteButton == null || bottomCalcRouteLayout == null) {
            return;
        }
        calcRouteButton.setVisibility(View.GONE);

        final boolean isReady = GraphHopperHelper.getInstance().isReady();
        final boolean isReachable = isRouteReachable();
        if (isReady && isReachable) {
            bottomCalcRouteLayout.setVisibility(View.VISIBLE);
        } else {
            bottomCalcRouteLayout.setVisibility(View.GONE);

            if (screenSizeClass == 0
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && AppPreferences.getInstance().getCurrentLanguage().toLowerCase().equals("en")) {
                Resources res = getResources();
                int bottomLRpadding = (int) res.getDimension(R.dimen.map_btb_left_right_pad);
                int bottomTBpadding = (int) res.getDimension(R.dimen.map_btb_top_bottom_pad);

                if (AppData.getInstance().getDestination().getRoutes().isEmpty()) {
                    bottomLRpadding = (int) res.getDimension(R.dimen.map_btb_left_right_pad_2);
                    bottomRoutesLayout.setVisibility(View.GONE);
                }

                LinearLayout servicesLL = findViewById(R.id.bottom_toolbar_services_LL);
                bottomRoutesLayout.setPadding((int) (bottomLRpadding * 1.4f), bottomTBpadding, (int) (bottomLRpadding * 1.4f), bottomTBpadding);
                servicesLL.setPadding((int) (bottomLRpadding * 1.4f), bottomTBpadding, (int) (bottomLRpadding * 1.4f), bottomTBpadding);
                bottomFavoritesLayout.setPadding((int) (bottomLRpadding * 1.4f), bottomTBpadding, (int) (bottomLRpadding * 1.4f), bottomTBpadding);
                bottomHelpLayout.setPadding((int) (bottomLRpadding * 1.4f), bottomTBpadding, (int) (bottomLRpadding * 1.4f), bottomTBpadding);
            }
        }
    }


    /**
     * Uses the distance location, falling back to the last known location. With neither there is
     * nothing to route from, so the result is false.
     */
    private static boolean isRouteReachable() {
        LatLng location = AppData.getInstance().getDistanceLocation();
        if (location == null) {
            location = DeviceUtils.getInstance().getLastKnownLocation();
        }
        if (location == null) {

            return false;
        }
        return findRouteArea(location) != null;
    }

    /**
     * The filter panel was closed: the markers are redrawn from the current POI list.
     */
    private void onFilterHidden() {
        restartMarkerUpdate();
    }

    private void showDefaultRoute() {
        onViewString(null, "0");
    }

    /**
     * Removes any rebuild still queued on the current handler, binds the handler to the marker
     * thread, clears the map on the calling thread and queues one new rebuild. Two quick calls
     * leave a single queued run, but a run already executing is not stopped.
     */
    private void restartMarkerUpdate() {
        markerHandler.removeCallbacks(updateMarkersRunnable);
        markerHandler = new Handler(updateMarkersThread.getLooper());
        mapView.clearMarkers();
        markerHandler.post(updateMarkersRunnable);
    }

    /**
     * Called from calculateTransportRoute's worker thread. The departure time is formatted from timeToFetch
     * and suffixed with a literal Z, so timeToFetch must already be in UTC; 09:30:00 UTC becomes
     * T09:30:00.000Z. Returns null when the request fails or the response carries an error code.
     */
    private static TransportGraph fetchTransportGraph(ZonedDateTime timeToFetch, LatLng from, LatLng to) {
        DateTimeFormatter hhmmss = DateTimeFormatter.ofPattern("HH:mm:ss");
        DateTimeFormatter yyyymmdd = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String time = timeToFetch.format(hhmmss);
        String date = timeToFetch.format(yyyymmdd);
        // Query for a transport route between the two points. The blocked-types parameter is left
        // out when the transport flags equal 254; otherwise getModeMask derives it from the flags.
        String url = "http://grhp.routing.example/route?point="
                + from.getLat() + "," + from.getLng() + "&point=" + to.getLat() + "," + to.getLng()
                + (AppData.getInstance().getTransportFlags() == 254 ? "" :
                ("&pt.blocked_route_types=" + TransportLegUtils.getModeMask(AppData.getInstance().getTransportFlags())))
                + "&pt.profile=true&pt.ignore_transfers=false&type=json&locale=ru-RU&key="
                + "&pt.earliest_departure_time=" + date + "T" + time + ".000Z&elevation=false&profile=pt";

        ResponseHolder graphResponse = HttpRequestHelper.sendTransportHttpRequest(url, Graph.class);
        if (graphResponse != null && graphResponse.getResponse() != null && ((Graph) graphResponse.getResponse()).getCode() == null) {
            Graph graph = (Graph) graphResponse.getResponse();
            // Filters the paths. The first path made of a single walk leg is removed and the scan
            // stops there. Before that point, any path with a leg whose mode isModeAllowed rejects
            // for the current flags is removed.
            Iterator<Path> iterator = graph.getPaths().iterator();
            while (iterator.hasNext()) {
                Path path = iterator.next();
                if (path.getLegs().size() == 1 && "walk".equals(path.getLegs().get(0).getType())) {
                    iterator.remove();
                    break;
                } else {
                    for (Leg leg : path.getLegs()) {
                        String modeStr = TransportLegUtils.getModeName(leg);
                        if (!TransportLegUtils.isModeAllowed(AppData.getInstance().getTransportFlags(), modeStr)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // If filtering removed every path, a second request with a fixed blocked-types mask is
            // tried. If it succeeds, its graph is returned only when some path has exactly one
            // leg, and null otherwise. If it fails, the emptied first graph is returned.
            if (graph.getPaths().isEmpty()) {

                String urlWithWalking = "http://grhp.routing.example/route?point="
                        + from.getLat() + "," + from.getLng() + "&point=" + to.getLat() + "," + to.getLng()
                        + "&pt.blocked_route_types=" + TransportLegUtils.getModeMask(2)
                        + "&type=json&locale=ru-RU&key=&pt.earliest_departure_time="
                        + date + "T" + time + ".000Z&elevation=false&profile=pt";

                ResponseHolder graphResponseWithWalking = HttpRequestHelper.sendTransportHttpRequest(urlWithWalking, Graph.class);
                if (graphResponseWithWalking != null && graphResponseWithWalking.getResponse() != null
                        && ((Graph) graphResponseWithWalking.getResponse()).getCode() == null) {
                    Graph graphWithWalking = (Graph) graphResponseWithWalking.getResponse();
                    for (Path path : graphWithWalking.getPaths()) {
                        if (path.getLegs().size() == 1) {
                            return TransportLegUtils.toTransportGraph(graphWithWalking);
                        }
                    }

                    return null;
                } else {
                    return TransportLegUtils.toTransportGraph(graph);
                }
            } else {
                return TransportLegUtils.toTransportGraph(graph);
            }
        } else {

            return null;
        }
    }

    /**
     * Returns a new list that the caller may extend. In favourites mode it is the union of the
     * list with the user's favourite POIs, with duplicates removed through a HashSet, so the
     * original order is not kept.
     */
    private static List<AGPoi> withFavorites(Collection<AGPoi> pois) {
        if (!AppData.getInstance().isFavoritesMode()) {
            return new ArrayList<>(pois);
        }
        Set<AGPoi> set = new HashSet<>(pois);
        set.addAll(FavoritesHelper.getFavoritePois().values());
        return new ArrayList<>(set);
    }

    /**
     * Gives the previous marker its normal icon by the same rules refreshMarkers uses: base point,
     * non-favourite in favourites mode, or the POI icon; Points and other markers get their own
     * icons. Then the new marker gets its selected icon and its POI id is recorded. A null
     * argument only removes the highlight, and a new marker that is neither AGPoi nor Point keeps
     * its icon.
     */
    private void selectMarker(final Marker marker) {
        if (selectedMarker != null) {
            if (selectedMarker.getRelatedObject() instanceof AGPoi) {
                if ((AppData.getInstance().getDistancePoi() != null) && (((AGPoi) selectedMarker.getRelatedObject()).getId().equals(AppData.getInstance().getDistancePoi().getId()))) {
                    mapView.setMarkerIcon(selectedMarker, getResources().getDrawable(R.drawable.ic_map_base_point_wrapper));
                } else {
                    if (AppData.getInstance().isFavoritesMode()
                            && !favoritePois.contains(selectedMarker.getRelatedObject()) && !((AGPoi) selectedMarker.getRelatedObject()).getId().equals("hotel_location")) {
                        mapView.setMarkerIcon(selectedMarker, getResources().getDrawable(R.drawable.favorites_48));
                    } else {
                        mapView.setMarkerIcon(selectedMarker,
                                getPoiIcon(((AGPoi) selectedMarker.getRelatedObject())));
                    }
                }
            } else if (selectedMarker.getRelatedObject() instanceof Point) {
                mapView.setMarkerIcon(selectedMarker,
                        getPointIcon(false));
            } else {
                mapView.setMarkerIcon(selectedMarker, getResources().getDrawable(R.drawable.attractions_48));
            }
        }
        selectedMarker = marker;
        if (selectedMarker != null) {
            if (selectedMarker.getRelatedObject() instanceof AGPoi) {
                selectedPoiId = ((AGPoi) selectedMarker.getRelatedObject()).getId();
                AppData.getInstance().setSelectedPoiId(selectedPoiId);
                if ((AppData.getInstance().getDistancePoi() != null) && (((AGPoi) selectedMarker.getRelatedObject()).getId().equals(AppData.getInstance().getDistancePoi().getId()))) {
                    mapView.setMarkerIcon(selectedMarker, getResources().getDrawable(R.drawable.ic_map_base_point_selected_wrapper));
                } else {
                    if (AppData.getInstance().isFavoritesMode() && !favoritePois.contains(selectedMarker.getRelatedObject()) && !((AGPoi) selectedMarker.getRelatedObject()).getId().equals("hotel_location")) {
                        mapView.setMarkerIcon(selectedMarker,
                                getResources().getDrawable(R.drawable.favorites_48_selected));
                    } else {
                        mapView.setMarkerIcon(selectedMarker,
                                getSelectedPoiIcon(((AGPoi) selectedMarker.getRelatedObject())));
                    }
                }
            } else if (selectedMarker.getRelatedObject() instanceof Point) {
                mapView.setMarkerIcon(selectedMarker,
                        getPointIcon(true));
            }
        }
        mapView.invalidate();
    }

    /**
     * A null mode cycles the follow button. None or follow-with-bearing moves to follow, restoring
     * a saved non-zero bearing; follow moves to follow-with-bearing, turned to the negated device
     * bearing. An explicit mode, such as NONE after a manual drag, is set as given. The camera
     * moves to the live location only in a tracking mode and only if a location exists.
     */
    private void applyTrackingMode(TrackingMode mode) {
        TrackingMode currentMode = mapView.getUserLocationTrackingMode();
        Float bearing = null;
        if (mode == null) {
            if (currentMode == null || currentMode == TrackingMode.NONE || currentMode == TrackingMode.FOLLOW_BEARING) {
                mode = TrackingMode.FOLLOW;
                if (AppData.getInstance().getSavedBearing() != 0f) {
                    bearing = AppData.getInstance().getSavedBearing();
                }
            } else if (currentMode == TrackingMode.FOLLOW) {
                mode = TrackingMode.FOLLOW_BEARING;
                bearing = -DeviceUtils.getInstance().bearing;
            } else {
                mode = currentMode;
            }
        }
        mapView.setUserLocationTrackingMode(mode);
        updateFollowMeIcon();
        if ((mode != TrackingMode.NONE) && (DeviceUtils.getInstance().getLocation() != null)) {
            mapView.animateToLocation(DeviceUtils.getInstance().getLocation(),
                    bearing, 1000);
        }
    }

    /**
     * Runs on the main looper after calculateTransportRoute's worker finishes. A result that
     * arrives after transport mode was left is dropped. A null graph or plan clears the plan and
     * the itinerary; otherwise the first itinerary becomes current and is drawn.
     */
    private void onTransportGraphReady(final TransportGraph graph) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (AppData.getInstance().isSettingTransport()) {
            if (graph == null || graph.getPlan() == null) {
                showTimedDialog(3000, getString(R.string.could_not_find_route));
                transportSettingsView.setPlan(null);
                AppData.getInstance().setCurrentItinerary(null);
            } else {
                Plan plan = graph.getPlan();
                transportSettingsView.setPlan(plan);
                if (plan.getItineraries().size() > 0) {
                    AppData.getInstance().setCurrentItinerary(plan.getItineraries().get(0));
                    drawTransportItinerary();
                }
            }
        }
    }

    /**
     * Opens the detail view for a tapped POI. User favourites open the edit menu. Node-type POIs
     * open the node info screen by nodeId, and business POIs open the business screen.
     * User-defined POIs, or picture POIs with photos, open the picture view on the map. Web POIs
     * open an HTML screen when online. Every other POI opens the standard POI screen.
     */
    private void onPoiClicked(final AGPoi poi) {
        if (FavoritesHelper.isUserFavorite(poi.getId())) {
            showFavoritePoiMenu(poi);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("activityTitle", poi.getName());
        PoiViewType viewType = poi.poi.getViewType();
        boolean isUserDefined = poi.poi.isUserDefined();
        if (!isUserDefined && viewType != null && viewType.equals(PoiViewType.node)) {
            params.put("nodeId", poi.getId());
            openActivity(".hotels.HotelInfoInformationActivity", params);
        } else {
            params.put("poiId", poi.getId());
            if (!isUserDefined && viewType!= null && viewType.equals(PoiViewType.business)) {
                openActivity(".hotels.HotelInfoPOIBusinessActivity", params);
            } else {
                List<ImageSet> pictures = poi.buildPhotoList();
                if (isUserDefined || (viewType != null && pictures != null && !pictures.isEmpty() && viewType.equals(PoiViewType.picture))) {
                    poiPictureView.bindPoi(poi);
                } else if (viewType != null && viewType.equals(PoiViewType.web)) {
                    poiPictureView.setVisibility(View.GONE);
                    if (DeviceUtils.isNetworkAvailable()) {
                        openActivity(".hotels.HotelInfoPOIHtmlOfflineActivity", params);
                    } else {
                        showToast(getString(R.string.network_unavailable));
                    }
                } else {
                    poiPictureView.setVisibility(View.GONE);
                    openActivity(".hotels.HotelInfoPOIActivity", params);
                }
            }
        }
    }

    /**
     * Rebuilds the edit panel menu for a user route point. Move forward and move back appear only
     * when a next or previous point exists. Change location arms a one-shot position selector that
     * rewrites the point's coordinates and refreshes the route.
     */
    private void showPointMenu(final Point point) {
        editPanel.hideMenu();
        editPanel.setEditMode(false);
        editPanel.menuLayout.removeAllViews();
        editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                editPanel.hideMenu();
                showTimedDialog(3000, getString(R.string.planning_tool_select_point_tip));
                AppData.getInstance().setPositionSelector(new MarkerSelectListener() {

                    @Override
                    public boolean onMarkerSelected(final LatLng latLng, final Marker marker) {
                        AppData.getInstance().setPositionSelector(null);
                        point.setLat(latLng.getLat());
                        point.setLng(latLng.getLng());
                        routeEditorPanel.refreshRoute();
                        routeEditorPanel.refreshRoute();
                        return false;
                    }
                });
            }
        });
        if (RouteEditorPanel.isNotLast(point)) {
            editPanel.addMenuItem(R.drawable.ic_fav_forvard_wrapper, R.string.menu_move_forward, new View.OnClickListener() {

                @Override
                public void onClick(View view2) {
                    editPanel.hideMenu();
                    routeEditorPanel.moveDown(point);
                }
            });
        }
        if (RouteEditorPanel.hasPrevious(point)) {
            editPanel.addMenuItem(R.drawable.ic_fav_back_wrapper, R.string.menu_move_back, new View.OnClickListener() {

                @Override
                public void onClick(View view2) {
                    editPanel.hideMenu();
                    routeEditorPanel.moveUp(point);
                }
            });
        }
        editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                editPanel.hideMenu();
                editPanel.setEditMode(true);
            }
        });
        editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                editPanel.hideMenu();
                routeEditorPanel.removePoint(point);
            }
        });
        editPanel.editRoutePoint(point);
    }

    /**
     * Outlines the route area that contains the point (or the distance location when the point is
     * null) as a closed rectangle: north-west, north-east, south-east, south-west and back to
     * north-west. With no matching area nothing is drawn. The path is stored in AppData so
     * showRouteCalculationArea can remove it.
     */
    void showRouteArea(final LatLng point) {
        RoutePath routePath;
        final BoundingBox routeArea = findRouteArea(point == null ? AppData.getInstance().getDistanceLocation() : point);
        if (routeArea == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_green));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        routePath = new RoutePath();
        routePath.paint = paint;
        routePath.addPoint(new LatLng(routeArea.getNorth(), routeArea.getWest()));
        routePath.addPoint(new LatLng(routeArea.getNorth(), routeArea.getEast()));
        routePath.addPoint(new LatLng(routeArea.getSouth(), routeArea.getEast()));
        routePath.addPoint(new LatLng(routeArea.getSouth(), routeArea.getWest()));
        routePath.addPoint(new LatLng(routeArea.getNorth(), routeArea.getWest()));
        AppData.getInstance().setRouteCalculationArea(routePath);
        mapView.addRoutePath(routePath);
    }

    /**
     * Hands markers built on the marker thread over to the main thread; the runOnUiThread inside
     * the main-looper post runs at once there. Transport overlays are added after the POI markers,
     * and the map is redrawn once at the end.
     */
    private void addMarkersOnUi(final ArrayList<Marker> markers) {
        Handler handler = new Handler(Looper.getMainLooper());

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        for (Marker marker : markers) {
                            mapView.addMarker(marker);
                        }
                        addTransportOverlays();
                        mapView.invalidate();
                    }
                });
            }
        };
        handler.post(runnable);
    }

    /**
     * Adds the transport state kept in AppData back onto the map. Paths, with their start and end
     * markers, are added only when a path list exists. Stop markers are added whenever there are
     * any. Does nothing outside transport mode.
     */
    private void addTransportOverlays() {
        if (AppData.getInstance().isSettingTransport()) {
            List<RoutePath> transportPaths = AppData.getInstance().getTransportPaths();
            if (transportPaths != null) {
                for (RoutePath transportRoute : transportPaths) {
                    mapView.addRoutePath(transportRoute);
                }
                Marker start = AppData.getInstance().getTransportStartMarker();
                Marker end = AppData.getInstance().getTransportEndMarker();
                if (start != null) {
                    mapView.addMarker(start);
                }
                if (end != null) {
                    mapView.addMarker(end);
                }
            }
            List<Marker> transportMarkers = AppData.getInstance().getTransportMarkers();
            if (transportMarkers != null && !transportMarkers.isEmpty()) {
                for (Marker transportMarker : transportMarkers) {
                    mapView.addMarker(transportMarker);
                }
            }
        }
    }

    /**
     * In list mode the icon gets padding of 1 dp by default, 2 dp for screen class 1 or 3 dp for
     * class 2, scaled by density; for example class 1 at density 2 gives 4 px. In map mode the
     * padding is 0.
     */
    private void updateToursButton() {
        bottomRoutesText.setText(mapMode ? R.string.map_tours : R.string.route_button_cancel);
        float d = 1f;
        if (screenSizeClass == 1) {
            d = 2f;
        } else if (screenSizeClass == 2) {
            d = 3f;
        }
        int padding = (int) ((mapMode ? 0f : d) * displayMetrics.density);
        bottomRoutesIcon.setPadding(padding, padding, padding, 0);
        bottomRoutesIcon.setImageDrawable(getResources().getDrawable(mapMode ? R.drawable.tours : R.drawable.menu_close_icon));
    }


    /**
     * False if either point is null. Otherwise true when the haversine distance between the points
     * is below 15000, the radius onCreate uses to pick points for the first zoom.
     */
    private static boolean isNearby(final LatLng l1, final LatLng l2) {
        return l1 != null && l2 != null
                && GeoMath.haversineDistance(l1.getLat(), l1.getLng(), l2.getLat(), l2.getLng()) < 15000;
    }

    /**
     * Returns true when the position was used as the end of a walking route, so the caller stops
     * handling the tap. This needs route mode, a start location and, unless restoring
     * (selectMarker true), no existing path. The first tap in route mode places the pin and starts
     * the calculation; later taps return false. A position outside the start's route area only
     * shows a warning, and the calculation still goes ahead.
     */
    private boolean tryCalcRoute(final LatLng position, final boolean selectMarker) {
        if (selectMarker) {

            RoutePath oldPath = AppData.getInstance().getCalculatedRoutePath();
            if (oldPath != null) {
                mapView.addRoutePath(oldPath);
                mapView.invalidate();
            }
        }
        LatLng p2 = AppData.getInstance().getDistanceLocation();
        if (p2 == null) {
            p2 = DeviceUtils.getInstance().getLastKnownLocation();
        }
        if (p2 != null && AppData.getInstance().isSettingRoute()
                && (AppData.getInstance().getCalculatedRoutePath() == null || selectMarker)) {
            if (!new com.cyrotia.audioguide.data.map.BoundingBox(findRouteArea(p2)).contains(position)) {
                showTimedDialog(5000, getString(R.string.point_outside_area));
            }
            if (!selectMarker) {
                placeRouteEndMarker(position);
            }
            calcRoutePath(p2, position);
            return true;
        }
        return false;
    }

    /**
     * Replaces the red end pin. The bitmap is scaled to the selected-marker width, keeping its
     * aspect ratio in whole pixels: a 100×150 source at width 48 becomes 48×72. The position is
     * copied into selectedPosition so it survives recreation.
     */
    private void placeRouteEndMarker(LatLng position) {
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }
        Marker marker = new Marker(position);
        Bitmap original = ((BitmapDrawable) getResources().getDrawable(R.drawable.redpinshadowed)).getBitmap();
        int width = (int) getResources().getDimension(R.dimen.map_marker_selected_size);
        Bitmap scaled = Bitmap.createScaledBitmap(original, width, width * original.getHeight() / original.getWidth(), false);
        marker.setAnchor(new PointF(0f, 0f));
        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        marker.setMarker(new BitmapDrawable(getResources(), scaled));
        mapView.addMarker(marker);
        AppData.getInstance().setCalculatedRouteEndMarker(marker);
        mapView.invalidate();
        selectedPosition = new LatLng(position.getLat(), position.getLng());
    }

    /**
     * Uses the route ends as the transport points when neither is set. The calculation starts only
     * when the offline graph is ready. Its result comes back in onPathCalculated of the listener
     * set by prepareRouting or registerGraphEventListener, which dismisses the wait dialog.
     */
    private void calcRoutePath(LatLng startPoint, LatLng p1) {
        if ((AppData.getInstance().getTransportStartPoint() == null)
                && (AppData.getInstance().getTransportEndPoint() == null)) {
            AppData.getInstance().setTransportStartPoint(startPoint);
            AppData.getInstance().setTransportEndPoint(p1);
        }
        if (GraphHopperHelper.getInstance().isReady()) {
            progressDialog = showWaitDialog(getString(R.string.wait_for_load));
            hideCalcRouteTip();
            calcRouteButton.setText(R.string.route_remove);
            bottomCalcRouteText.setText(R.string.route_button_cancel);
            GraphHopperHelper.getInstance().calcPath(startPoint, p1);
        }
    }

    /**
     * Uses a cached photo drawable when there is one. Otherwise it asks PoiIcons for an icon, in
     * photo style when the current list has web POIs.
     */
    private Drawable getPoiIcon (AGPoi poi) {
        Drawable res = AppData.getInstance().getPhotoFromCache(poi);
        if (res == null) {
            return PoiIcons.getPoiIcon(this, poi, false, hasPhotoMarkers);
        }
        return res;
    }

    /**
     * Without a current subdestination, the first route-finding area that contains the point is
     * chosen, or else the first area in map order. With a subdestination, the first area whose key
     * contains that node's destination id is chosen. In both cases the area is returned only if it
     * contains the point, so a point outside every area gives null, as does a missing area map.
     */
    private static BoundingBox findRouteArea(LatLng point) {
        if (AppData.getInstance().getContainer().mapArea != null
                && AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {
            BoundingBox bb = null;
            String currentSubdestionId = AppData.getInstance().getCurrentSubdestinationId();
            if (currentSubdestionId == null || currentSubdestionId.isEmpty()) {
                for (BoundingBox box : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    com.cyrotia.audioguide.data.map.BoundingBox pb = new com.cyrotia.audioguide.data.map.BoundingBox(box);
                    if (point != null && pb.contains(point)) {
                        bb = box;
                        break;
                    }
                }
                if (bb == null) {
                    bb = (BoundingBox) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray()[0];
                }
            } else {
                Map<String, BoundingBox> areas = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
                Node n = AppData.getInstance().getNodeById(currentSubdestionId);
                if (n != null && n.getLocation() != null && n.getLocation().getDestinationId() != null) {
                    for (String code : areas.keySet()) {
                        if (code.contains(n.getLocation().getDestinationId())) {
                            bb = areas.get(code);
                            break;
                        }
                    }
                }
            }
            if (bb == null) {
                return null;
            }
            if (new com.cyrotia.audioguide.data.map.BoundingBox(bb).contains(point)) {
                return bb;
            }
        }
        return null;
    }

    /**
     * Route and transport modes exclude each other, so transport mode is stopped first.
     */
    private void startRouteMode(boolean showHelp) {
        stopTransportMode();
        AppData.getInstance().setSettingRoute(true);
        if (showHelp) {
            showCalcRouteTip(R.string.calc_route_help);
        }
        bottomCalcRouteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_close));
        bottomCalcRouteText.setText(R.string.route_button_cancel);
        showRouteArea(null);
        distancePoiNotification.updateView();
    }

    /**
     * Photo-style selected icons are used only when the list has photo markers and the POI is not
     * special; otherwise ResourceProvider supplies the selected sign.
     */
    private Drawable getSelectedPoiIcon(AGPoi poi) {
        if (hasPhotoMarkers && !PositionSelector.isSpecialPoi(poi)) {
            return (PoiIcons.getPoiIcon(this, poi, true, true));
        }
        return ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this, 2);
    }

    /**
     * Shows tooltip number step and moves on to the next one when it is dismissed, unless the
     * listener's flag is true. Steps whose view is missing, gone or invisible, or whose display
     * throws, are skipped, so the tour ends only after the last index. Text sizes are 20/16 for
     * screen class 0, 22/18 for class 1 and 24/20 otherwise. Margins come from the hint's offsets
     * for the screen class, in dp scaled by density.
     */
    void showHelpHint(final int step) {
        if (helpHints == null || step < 0 || step >= helpHints.size()) {
            return;
        }
        try {
            View sourceView = findViewById(helpHints.get(step).viewId);
            if (sourceView != null && (sourceView.getVisibility() != View.GONE) && (sourceView.getVisibility() != View.INVISIBLE))
            {

                int distantTextSize = 24;
                int smallTextSize = 20;
                if (screenSizeClass == 1) {
                    distantTextSize = 22;
                    smallTextSize = 18;
                } else if (screenSizeClass == 0) {
                    distantTextSize = 20;
                    smallTextSize = 16;
                }
                float d = displayMetrics.density;
                int gravity = helpHints.get(step).sizeOffsets.get(screenSizeClass)[0];
                int marginTopDp = helpHints.get(step).sizeOffsets.get(screenSizeClass)[1];
                int marginBottomDp = helpHints.get(step).sizeOffsets.get(screenSizeClass)[2];

                TooltipBuilder builder = TooltipBuilder.create(sourceView, getString(helpHints.get(step).titleRes),
                        getString(helpHints.get(step).textRes), (int) (marginTopDp * d), (int) (d * marginBottomDp));
                builder.backgroundColor = R.color.color_blue_true;
                builder.backgroundAlpha = 0.96f;
                builder.textColor = R.color.color_white_true;
                TooltipBuilder titledBuilder = builder.setTitleSize(distantTextSize);
                titledBuilder.titleColor = R.color.color_white_true;
                TooltipBuilder styledBuilder = titledBuilder.setTypeface(Typeface.SANS_SERIF).setMessageSize(smallTextSize);
                styledBuilder.messageColor = R.color.color_white_true;
                styledBuilder.arrowVisible = true;
                styledBuilder.outsideTouchable = false;
                styledBuilder.autoDismiss = true;
                styledBuilder.blockTouches = true;
                styledBuilder.gravity = gravity;
                TooltipView.show(this, styledBuilder, new TooltipView.TooltipDismissListener() {

                    @Override
                    public void onDismiss(TooltipView tipView, boolean b) {
                        tipView.dismiss(true);
                        if (b) {
                            return;
                        }
                        showHelpHint(step + 1);
                    }
                });
            } else {
                showHelpHint(step + 1);
            }
        } catch (Exception ex) {
            AppLog.error("FastMapActivity", "Exception!!!", ex);
            showHelpHint(step + 1);
        }
    }

    private static void refreshMarketAds(List<AGPoi> list) {
        AdsManager.getInstance();
        AdsManager.updateMarketAds(list);
    }

    /**
     * Removes the area outline that showRouteArea stored in AppData.
     */
    final void showRouteCalculationArea() {
        mapView.removeRoutePath(AppData.getInstance().getRouteCalculationArea());
        mapView.invalidate();
    }

    /**
     * Reads this destination's view mode code from the "citiesViewMode" preference map. A code of
     * 10 or more loads the offline graph storage for the current subdestination (or the one at the
     * user's position) and installs the result listener once loading ends; exceptions from loading
     * are discarded. A missing, unparsable (-1) or smaller code installs the listener at once.
     */
    private void prepareRouting() {
        Map<String,String> citiesMode = AppPreferences.getInstance().getMap("citiesViewMode");
        String cityName = AppPreferences.getInstance().getDestinationId();

        String destinationMode = citiesMode.get(cityName);
        boolean graphReady = false;
        if (destinationMode != null) {
            int modeCode;
            try {
                modeCode = Integer.parseInt(citiesMode.get(cityName));
            } catch (final Exception ex) {
                modeCode = -1;
            }
            if (modeCode >= 10) {
                try {
                    GraphHopperHelper.getInstance().loadGraphStorage(new GraphHoperDataLoadedListener() {

                        @Override
                        public void onDataLoaded() {
                            registerGraphEventListener();
                        }
                    }, AppData.getInstance().getCurrentSubdestinationId() == null ?
                            GraphHopperHelper.getInstance().getSubdestinationIdByUserPosition() : AppData.getInstance().getCurrentSubdestinationId());
                } catch (final Exception ex) {
                }
                graphReady = true;
            }
        }
        if (!graphReady) {
            GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {

                @Override
                public void onDataLoadingFinished() {
                    updateCalcRouteButton();
                    updateTransportButton();
                }

                // The old route overlay is removed before the null check, so a failed calculation
                // shows its message with no route drawn.
                @Override
                public void onPathCalculated(ArrayList<LatLng> path, double distance, long time) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (AppData.getInstance().getCalculatedRoutePath() != null) {
                        mapView.removeRoutePath(AppData.getInstance().getCalculatedRoutePath());
                    }
                    if (path == null) {
                        showTimedDialog(3000, getString(R.string.could_not_find_route));
                        return;
                    }

                    RoutePath routePath = new RoutePath();
                    routePath.points = path;
                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.color_violet));
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(10);
                    routePath.paint = paint;

                    AppData.getInstance().setCalculatedRoutePath(routePath);

                    mapView.addRoutePath(routePath);
                    mapView.invalidate();
                    showTimedDialog(5000, getString(R.string.route_distance) + " " +
                            CommonUtils.formatDistance(distance));
                }
            });
        }
    }

    /**
     * Installs the same listener behaviour as prepareRouting's immediate branch, once the graph
     * storage has finished loading.
     */
    private void registerGraphEventListener() {
        GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {

            @Override
            public void onDataLoadingFinished() {
                updateCalcRouteButton();
                updateTransportButton();
            }

            @Override
            public void onPathCalculated(ArrayList<LatLng> path, double distance, long time) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (AppData.getInstance().getCalculatedRoutePath() != null) {
                    mapView.removeRoutePath(AppData.getInstance().getCalculatedRoutePath());
                }
                if (path == null) {
                    showTimedDialog(3000, getString(R.string.could_not_find_route));
                    return;
                }

                RoutePath routePath = new RoutePath();
                routePath.points = path;
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.color_violet));
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(10);
                routePath.paint = paint;

                AppData.getInstance().setCalculatedRoutePath(routePath);

                mapView.addRoutePath(routePath);
                mapView.invalidate();
                showTimedDialog(5000, getString(R.string.route_distance) + " " +
                        CommonUtils.formatDistance(distance));
            }
        });
    }

    /**
     * Leaves favourites mode. A selected POI is deselected unless it is the hotel location. The
     * redraw is optional, because onCreate calls this before it draws.
     */
    private void clearFavoritesMode(boolean refreshPois2) {
        AppData.getInstance().setFavoritesMode(false);
        if (selectedPoiId != null && !selectedPoiId.equals("hotel_location")) {
            selectedPoiId = null;
            AppData.getInstance().setSelectedPoiId(null);
        }
        bottomFavoritesIcon.setActivated(false);
        bottomFavoritesIcon.invalidate();
        addFavoriteButton.setVisibility(View.GONE);
        editPanel.clearEditedData();
        if (refreshPois2) {
            refreshMarkers(pois, false);
        }
    }

    private Drawable getPointIcon(boolean small) {
        return getResources().getDrawable(small ? R.drawable.ic_route_point_small_wrapper : R.drawable.ic_route_point_wrapper);
    }

    /**
     * Builds the edit panel menu for a favourite POI. isBasePoint is read when the menu is built,
     * and deleting the base point also clears it and the route state first.
     */
    private void showFavoritePoiMenu(final AGPoi poi) {
        if (poi == null) {
            return;
        }
        editPanel.hideMenu();
        editPanel.setEditMode(false);
        editPanel.menuLayout.removeAllViews();
        editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                editPanel.hideMenu();
                showTimedDialog(3000, getString(R.string.planning_tool_select_point_tip));
                AppData.getInstance().setPositionSelector(new MarkerSelectListener() {

                    @Override
                    public boolean onMarkerSelected(final LatLng latLng, final Marker marker) {
                        AppData.getInstance().setPositionSelector(null);
                        // Updates both the stored POI data and the AGPoi location, so the saved
                        // favourite and the redrawn marker agree.
                        poi.poi.setLocation(latLng);
                        poi.location.setLat(latLng.getLat());
                        poi.location.setLng(latLng.getLng());
                        FavoritesHelper.saveFavoritePoi(poi);
                        refreshMarkers(pois, false);
                        mapView.getZoomLevel();
                        return false;
                    }
                });
            }
        });
        editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                editPanel.hideMenu();
                editPanel.setEditMode(true);
            }
        });
        final boolean isBasePoint = poi.equals(AppData.getInstance().getDistancePoi());
        editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                if (isBasePoint) {
                    AppData.getInstance().setDistancePoi(null);
                    distancePoiNotification.refresh();
                    clearRouteState();
                    updateCalcRouteButton();
                }
                FavoritesHelper.removeFavoritePoi(poi);
                refreshMarkers(pois, false);
                editPanel.hideMenu();
                editPanel.clearEditedData();
            }
        });
        editPanel.addMenuItem(R.drawable.ic_share_wrapper, R.string.menu_share, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                FavoritesHelper.shareFavoritePoi(poi, FastMapActivity.this);
                editPanel.hideMenu();
            }
        });
        editPanel.addMenuItem(isBasePoint ? R.drawable.ic_person_pin_delete_wrapper : R.drawable.ic_person_pin_wrapper, isBasePoint ? R.string.dont_use_as_base_point : R.string.use_as_base_point, new View.OnClickListener() {

            @Override
            public void onClick(View view2) {
                // Setting the base point asks for confirmation inside setBasePoint, and clearing
                // it asks here. The menu is rebuilt straight away, before either dialog is
                // answered.
                if (!isBasePoint) {
                    setBasePoint(poi);
                } else {
                    AlertDialogBuilder.getInstance().createTwoButtonDialog(view2.getContext(), "", getResources().getString(R.string.dont_use_as_base_point),
                            view2.getContext().getString(R.string.answer_yes),
                            view2.getContext().getString(R.string.text_button_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppData.getInstance().setDistancePoi(null);
                                    distancePoiNotification.refresh();
                                    clearRouteState();
                                    updateCalcRouteButton();
                                    refreshPoiMarkers();
                                }
                            }, null, R.layout.alert_dialog_planning
                    ).show();
                }
                editPanel.hideMenu();
                showFavoritePoiMenu(poi);
            }
        });
        editPanel.editPoi(poi);
    }

    /**
     * Keeps only POIs flagged show-on-map, in their original order.
     */
    private static List<AGPoi> filterShowOnMap(List<AGPoi> list) {
        List<AGPoi> result = new ArrayList<>();
        for (AGPoi poi : list) {
            if (poi.poi.isShowOnMap()) {
                result.add(poi);
            }
        }
        return result;
    }

    private static List<String> toIds(List<AGPoi> list) {
        List<String> result = new ArrayList<>();
        for (AGPoi poi : list) {
            result.add(poi.getId());
        }
        return result;
    }

    /**
     * Each database match is cast to NodeDocWrapper to build an AGPoi. Ids with no match are
     * simply missing from the result.
     */
    private static List<AGPoi> loadPoisByIds(final List<String> nodeIds) {
        ArrayList<AGPoi> result = new ArrayList<>();
        for (final ILabelledImage node : GlobalSearchHelper.getFromDbsByIds(nodeIds)) {
            result.add(new AGPoi((NodeDocWrapper) node));
        }
        return result;
    }

    public final void closeListPanel() {
        listOpened = false;
        listPanel.setVisibility(View.GONE);
    }

    public final void hideCalcRouteTip() {
        calcRouteTipText.setVisibility(View.GONE);
    }

    public final void refreshPoiMarkers() {
        refreshMarkers(pois, false);
    }

    /**
     * Leaves route and transport modes, moves tracked journal data into the user database, then
     * finishes through the base back handling. dialogShown is set so the following onPause skips
     * its music handling.
     */
    protected final void exitMap() {
        clearRouteState();
        if (AppData.getInstance().isSettingTransport()) {
            stopTransportMode();
        }
        UserCacheDb.getInstance(this).moveTrackerDataToUserDb();
        super.onBackPressed();
        dialogShown = true;
        DeviceUtils.getInstance().mapExited = true;
    }

    /**
     * Opening the list limits its width to the shorter screen side; for example, a 1200 px wide
     * list on a 1080×1920 display becomes 1080 px.
     */
    public final void toggleRouteList() {
        if (mapMode) {
            mapMode = false;
            if (mapListFragment != null && mapListFragment.getView() != null) {
                mapListFragment.getView().setVisibility(View.VISIBLE);
                mapListFragment.refresh();
                int minScreenDimension = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
                if (mapListFragment.getView().getLayoutParams().width > minScreenDimension) {
                    mapListFragment.getView().getLayoutParams().width = minScreenDimension;
                }
                mapListFragment.setListHidden(false);
            }
            updateToursButton();
        } else {
            hideRouteList();
        }
    }

    /**
     * Also clears the "my_routes_key" extra so a later onStart does not open the list again.
     */
    public final void hideRouteList() {
        mapMode = true;
        if (mapListFragment != null && mapListFragment.getView() != null) {
            mapListFragment.getView().setVisibility(View.GONE);
            getIntent().putExtra("my_routes_key", false);
        }
        updateToursButton();
    }

    /**
     * Clears all transport state in AppData and on the map, and restores the transport button. The
     * title is reset before updateTransportButton runs, because that method acts only while the
     * button shows the transport title.
     */
    public final void stopTransportMode() {
        for (RoutePath route : AppData.getInstance().getTransportPaths()) {
            mapView.removeRoutePath(route);
        }
        AppData.getInstance().getTransportPaths().clear();
        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            mapView.removeMarker(marker);
        }
        AppData.getInstance().getTransportMarkers().clear();
        transportSettingsButton.setVisibility(View.GONE);
        AppData.getInstance().setSettingTransport(false);
        AppData.getInstance().setTransportStartPoint(null);
        AppData.getInstance().setTransportEndPoint(null);
        mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
        AppData.getInstance().setTransportStartMarker(null);
        mapView.removeMarker(AppData.getInstance().getTransportEndMarker());
        AppData.getInstance().setTransportEndMarker(null);
        AppData.getInstance().resetTransportFlags();
        AppData.getInstance().setTransportStartTime(0L);
        pointEditButtonLayout.setVisibility(View.GONE);
        hideCalcRouteTip();
        transportButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_toolbar_transport_wrapper), null, null);
        transportButton.setText(R.string.transport_title);
        updateTransportButton();
        transportSettingsView.setPlan(null);
        mapView.invalidate();
    }

    public final void showRouteCalcDialog() {
        showTimedDialog(5000, getResources().getString(R.string.route_calc_caption));
    }

    /**
     * Removes the previous plan's overlays. With both points set, it computes on a new
     * HandlerThread that quits after posting the result to onTransportGraphReady. A start time of
     * 0 means none was chosen, and it becomes now plus 15 minutes. Online requests use
     * fetchTransportGraph, and offline a ready local graph is used. Otherwise the result is null
     * and is reported as no route.
     */
    public final void calculateTransportRoute() {
        AppData.getInstance().setCurrentLeg(null);
        hideCalcRouteTip();
        for (RoutePath route : AppData.getInstance().getTransportPaths()) {
            mapView.removeRoutePath(route);
        }
        AppData.getInstance().getTransportPaths().clear();
        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            mapView.removeMarker(marker);
        }
        AppData.getInstance().getTransportMarkers().clear();
        final LatLng start = AppData.getInstance().getTransportStartPoint();
        final LatLng end = AppData.getInstance().getTransportEndPoint();
        if (start != null && end != null) {
            progressDialog = showWaitDialog(getString(R.string.wait_for_load));
            final HandlerThread transportThread = new HandlerThread("transportPathCalculatingTread");
            transportThread.start();
            Handler handler = new Handler(transportThread.getLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (AppData.getInstance().getTransportStartTime() == 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MINUTE, 15);
                        calendar.setTimeZone(TimeZone.getDefault());
                        AppData.getInstance().setTransportStartTimeUTC(calendar.getTimeInMillis());
                    }
                    // The stored time is epoch milliseconds, read in UTC as fetchTransportGraph
                    // requires. For example, 09:30 local time in a UTC+2 zone is 07:30 here.
                    ZonedDateTime z1 = Instant.ofEpochMilli(AppData.getInstance().getTransportStartTime()).atZone(ZoneId.of("UTC"));
                    final TransportGraph transportGraph = DeviceUtils.isNetworkAvailable() ? fetchTransportGraph(z1, start, end) :
                            (GraphHopperHelper.getInstance().isReady() ? GraphHopperHelper.getInstance().calculateTransportGraph(
                                    start.getLat(), start.getLng(), end.getLat(), end.getLng(), z1, AppData.getInstance().getTransportFlags(),
                                    (AppData.getInstance().getTransportFlags() & 0x200) == 0x200, "en") : null);
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onTransportGraphReady(transportGraph);
                        }
                    });
                    transportThread.quit();
                }
            });
        }
        else {
            transportSettingsView.setPlan(null);
        }
    }

    /**
     * Draws each leg of the current itinerary as a separate path coloured by its mode. Each leg
     * gets large markers at its ends and, for non-walking legs, small markers at every decoded
     * polyline point. When a leg is selected, the other legs are drawn at alpha 100. For example,
     * a walk leg plus a bus leg with 5 points gives 4 large and 5 small markers.
     */
    public final void drawTransportItinerary() {
        for (RoutePath route : AppData.getInstance().getTransportPaths()) {
            mapView.removeRoutePath(route);
        }
        AppData.getInstance().getTransportPaths().clear();
        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            mapView.removeMarker(marker);
        }
        AppData.getInstance().getTransportMarkers().clear();
        if (AppData.getInstance().getCurrentItinerary() == null) {
            return;
        }
        for (com.cyrotia.audioguide.data.transport.Leg leg : AppData.getInstance().getCurrentItinerary().getLegs()) {
            Paint paint = new Paint();
            paint.setColor(TransportLegUtils.getModeColor(this, leg));
            if (AppData.getInstance().getCurrentLeg() != null && !AppData.getInstance().getCurrentLeg().equals(leg)) {
                paint.setAlpha(100);
            }
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setStrokeCap(Paint.Cap.ROUND);
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon()));
            AppData.getInstance().getTransportMarkers().add(createMarker(
                    leg.getFrom().getLat(),
                    leg.getFrom().getLon(),
                    false));
            boolean isWalking = "WALK".equals(leg.getMode());
            for (LatLng point : TransportLegUtils.decodePolyline(leg.getLegGeometry().getPoints())) {
                points.add(point);
                if (!isWalking) {
                    AppData.getInstance().getTransportMarkers().add(createMarker(point.getLat(), point.getLng(), true));
                }
            }
            points.add(new LatLng(leg.getTo().getLat(), leg.getTo().getLon()));
            AppData.getInstance().getTransportMarkers().add(createMarker(
                    leg.getTo().getLat(),
                    leg.getTo().getLon(),
                    false));
            RoutePath route = new RoutePath();
            route.points = points;
            route.paint = paint;
            route.mode = leg.getMode();
            AppData.getInstance().getTransportPaths().add(route);
            mapView.addRoutePath(route);
        }
        mapView.invalidate();
    }

    /**
     * Adds the marker to the map as well as returning it. Callers keep it in AppData so it can be
     * removed later.
     */
    public final Marker createMarker(Double lat, Double lng, boolean small) {
        Marker marker = new Marker(new LatLng(lat, lng));
        marker.setAnchor(new PointF(0f, 0f));
        Drawable icon = getPointIcon(small);
        marker.setHotspot(Marker.HotspotPlace.CENTER);
        marker.setMarker(icon);
        mapView.addMarker(marker);
        mapView.invalidate();
        return marker;
    }

    /**
     * Closes the route list and dims the search icon. Unless the filter is already open, it hides
     * the picture view and starts a search on ACTION_DOWN or a null event. filterApplied is
     * cleared so the next filter result shows its toast.
     */
    public final void onMapTouch(final MotionEvent motionEvent) {
        if (!mapMode) {
            hideRouteList();
        }
        findViewById(R.id.search).setAlpha(0.3f);
        if (filterView.getVisibility() == View.VISIBLE) {
            return;
        }
        filterApplied = false;
        poiPictureView.setVisibility(View.GONE);
        if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            HashSet<PoiTagIndex> tags = new HashSet<>();
            tags.add(PositionSelector.getTagIndex());
            filterView.initSearch();
        }
    }


    @Override
    public final void onViewString(final View view, final String someString) {
        hideRouteList();
        RouteItem route = null;
        try {
            String offlineId = null;
            for (Map.Entry<String, Integer> entry : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
                if (String.valueOf(entry.getValue()).equals(someString)) {
                    offlineId = entry.getKey();
                    break;
                }
            }
            if (offlineId != null) {
                route = (RouteItem) AppData.getInstance().getRoute(offlineId);
            }
        } catch (Exception ignored) {}

        if (route == null) {
            route = (RouteItem) AppData.getInstance().getRoutes().get(Integer.valueOf(someString));
            if (route == null) {
                return;
            }
        }
        final int sortIndex = route.getSortIndex();
        if (sortIndex >= 0) {
            AppData.getInstance().setSelectedRouteId(sortIndex);
        }

        boolean mapbox = (AppData.getInstance().getSelectedRoute() instanceof IRoute);

        if (mapbox) {
            IRoute iRoute = (IRoute)AppData.getInstance().getSelectedRoute();
            editPanel.hideMenu();
            editPanel.clearEditedData();
            routeEditorPanel.setCloseListener(closeRouteListener);
            routeEditorPanel.showPoi(iRoute);
            routeEditorPanel.setEditMode(false);
            routeEditorPanel.setShowMenu(false);
            routeEditorPanel.setVisibility(View.VISIBLE);

        } else {

            routeEditorPanel.clearEditor();
        }

        // The add button is hidden while a predefined route is shown. startRouteCreation and
        // editUserRoute show it again.
        addFavoriteButton.setVisibility(View.GONE);

        mapView.clearRouteOverlays();
        mapView.removeMarker(AppData.getInstance().getStartPoint());
        mapView.removeMarker(AppData.getInstance().getEndPoint());

        RouteItem selectedRoute = (RouteItem) AppData.getInstance().getSelectedRoute();
        if (selectedRoute != null && selectedRoute instanceof IRoute) {
            MapView local = mapView;
            IRoute actualRoute = (IRoute)selectedRoute;
            getResources().getColor(R.color.color_light_blue);

            if (actualRoute != null) {
                LatLng[] points = actualRoute.getPath();

                if (points != null) {
                    RoutePath route1;

                    route1 = new RoutePath();
                    new RoutePath();

                    // The path is drawn as a thin blue line, with start and end markers on its
                    // first and last points. Both markers are stored in AppData so later calls can
                    // remove them and refreshMarkers can add them again.
                    if (points != null && points.length > 0) {
                        for (int i = 0; i < points.length; i++){
                            route1.addPoint(points[i]);
                        }

                        Paint routePaint = new Paint();
                        routePaint.setColor(Color.BLUE);
                        routePaint.setAntiAlias(true);
                        routePaint.setStyle(Paint.Style.STROKE);
                        routePaint.setStrokeWidth(3);
                        route1.paint = routePaint;

                        local.addRoutePath(route1);

                        // start point
                        Marker m = new Marker(points[0]);
                        Drawable d = AGApplication.e().getResources()
                                .getDrawable(R.drawable.ic_startpoint);

                        m.setAnchor(new PointF(0f, 0f));
                        m.setHotspot(Marker.HotspotPlace.CENTER);
                        m.setMarker(d);
                        AppData.getInstance().setStartPoint(m);

                        local.addMarker(m);

                        m = new Marker(points[points.length - 1]);
                        d = AGApplication.e().getResources()
                                .getDrawable(R.drawable.ic_endpoint);

                        m.setAnchor(new PointF(0f, 0f));
                        m.setHotspot(Marker.HotspotPlace.CENTER);
                        m.setMarker(d);
                        AppData.getInstance().setEndPoint(m);

                        local.addMarker(m);
                    }

                }
            }
        }
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.addRoutePath(AppData.getInstance().getCalculatedRoutePath());
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }

        // The corners come from the path's lowest and highest latitude and longitude, skipping
        // null points. The camera is then fitted to those two corners.
        if (route instanceof IRoute) {
            double bottom = Integer.MAX_VALUE;
            double top = 0;
            double right = 0;
            double left = Integer.MAX_VALUE;
            for (LatLng point : ((IRoute) route).getPath()) {
                if (point != null) {
                    if (point.getLat() > top) {
                        top = point.getLat();
                    }
                    if (point.getLat() < bottom) {
                        bottom = point.getLat();
                    }
                    if (point.getLng() > right) {
                        right = point.getLng();
                    }
                    if (point.getLng() < left) {
                        left = point.getLng();
                    }
                }
            }
            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(new LatLng(bottom, left));
            latLngList.add(new LatLng(top, right));
            zoomToBounds(latLngList);
        }
    }

    /**
     * Centres the map on the POI.
     */
    public final void showPoiOnMap(final AGPoi poi) {
        mapView.setMapCenter(poi.location);
        mapView.invalidate();
    }

    /**
     * Once confirmed, the POI becomes the base point, the walking route is cleared and the markers
     * are redrawn.
     */
    public final void setBasePoint(final AGPoi poi) {
        AlertDialogBuilder.getInstance().createTwoButtonDialog(editPanel.getContext(), "", getResources().getString(R.string.base_point_dialog_set),
                editPanel.getContext().getString(R.string.going_on),
                editPanel.getContext().getString(R.string.text_button_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppData.getInstance().setDistancePoi(poi);
                        clearRouteState();
                        updateCalcRouteButton();
                        refreshPoiMarkers();
                    }
                }, null, R.layout.alert_dialog_planning).show();
    }

    /**
     * Opens the route editor on a new user route, named after the count of saved routes.
     */
    public final void startRouteCreation() {
        editPanel.hideMenu();
        editPanel.clearEditedData();
        routeEditorPanel.setCloseListener(closeRouteListener);
        showTimedDialog(5000L, getString(R.string.my_routes_help));
        UserRoute route = new UserRoute();
        route.setId(UUID.randomUUID().toString());
        // With 2 saved routes, the name is the my_route string followed by 3.
        route.setName(getString(R.string.my_route) + (FavoritesHelper.getFavoriteRoutes().size() + 1));
        routeEditorPanel.loadRoute(route);
        routeEditorPanel.setEditMode(true);
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a saved route read-only, with a menu to delete it after confirmation or to switch to
     * edit mode. showDefaultRoute first resets the displayed route.
     */
    public final void editUserRoute(UserRoute route) {
        editPanel.hideMenu();
        editPanel.clearEditedData();
        showDefaultRoute();
        routeEditorPanel.loadRoute(route);
        routeEditorPanel.setEditMode(false);
        routeEditorPanel.setShowMenu(true);
        routeEditorPanel.menuLayout.removeAllViews();
        routeEditorPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                routeEditorPanel.hideMenu();
                AlertDialogBuilder.getInstance().createTwoButtonDialog(
                        view.getContext(), "", getResources().getString(R.string.is_delete) + " " +
                                AppData.getInstance().getEditedUserRoute().getName(),
                        view.getContext().getString(R.string.answer_yes),
                        view.getContext().getString(R.string.answer_no),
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
            public void onClick(View view) {
                routeEditorPanel.setEditMode(true);
                routeEditorPanel.hideMenu();
            }
        });
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.VISIBLE);
    }


    /**
     * Opens a transport sub-menu and stores its type, so onCreate can restore it and onBackPressed
     * can close it: 0 is the start point, 1 the end point, 2 the current leg's times. For 0 or 1
     * with the point set, the map centres on it and the edit button arms the next tap. With the
     * point unset, the tap is armed at once.
     */
    public final void advanceTransportMenuUp(final int menuType) {
        AppData.getInstance().setTransportMenuType(menuType);
        if (menuType == 0) {
            if (AppData.getInstance().getTransportStartPoint() != null) {
                mapView.setMapCenter(AppData.getInstance().getTransportStartPoint());
                pointEditButtonLayout.setVisibility(View.VISIBLE);
                pointEditText.setText(R.string.start_point);
                pointEditButton.setVisibility(View.VISIBLE);
                pointEditButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppData.getInstance().setTransportMenuType(-1);
                        pointEditButtonLayout.setVisibility(View.GONE);
                        awaitingStartPoint = true;
                        showCalcRouteTip(R.string.transport_start_point_tip);
                    }
                });
                pointBackButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                return;
            }
            awaitingStartPoint = true;
            showCalcRouteTip(R.string.transport_start_point_tip);
            return;
        }
        if (menuType == 1) {
            if (AppData.getInstance().getTransportEndPoint() != null) {
                mapView.setMapCenter(AppData.getInstance().getTransportEndPoint());
                pointEditButtonLayout.setVisibility(View.VISIBLE);
                pointEditText.setText(R.string.end_point);
                pointEditButton.setVisibility(View.VISIBLE);
                pointEditButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppData.getInstance().setTransportMenuType(-1);
                        pointEditButtonLayout.setVisibility(View.GONE);
                        awaitingEndPoint = true;
                        showCalcRouteTip(R.string.transport_end_point_tip);
                    }
                });
                pointBackButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                return;
            }
            awaitingEndPoint = true;
            showCalcRouteTip(R.string.transport_end_point_tip);
            return;
        }
        if (menuType == 2) {
            pointEditButton.setVisibility(View.GONE);
            pointEditButtonLayout.setVisibility(View.VISIBLE);
            com.cyrotia.audioguide.data.transport.Leg currentLeg = AppData.getInstance().getCurrentLeg();
            // Leg times are epoch milliseconds, shown in the device zone in the locale's short
            // time style.
            ZonedDateTime startTime = Instant.ofEpochMilli(currentLeg.getStartTime()).atZone(ZoneId.systemDefault());
            ZonedDateTime endTime = Instant.ofEpochMilli(currentLeg.getEndTime()).atZone(ZoneId.systemDefault());
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
            pointEditText.setText(getResources().getString(R.string.route) + " "
                    + startTime.format(formatter) + " - " + endTime.format(formatter));
            pointBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * Cancels the previous toast and shows the text in the custom toast_1 layout at the given
     * gravity. toastSize is passed as the toast duration.
     */
    public final void showToast(final String text, final int gravity, final int toastSize) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, toastSize);
        toast.setGravity(gravity, 0, 0);
        getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_1,null);
        TextView tv = layout.findViewById(R.id.toast1);
        tv.setText(text);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Rebuilds POI markers from pois2, plus the favourites in favourites mode, the base point and
     * the hotel POI. Synchronous mode clears the map and adds markers on the calling thread.
     * Asynchronous mode, run on the marker thread, only collects markers and passes them to
     * addMarkersOnUi, after restartMarkerUpdate has cleared the map. A null list does nothing.
     */
    final void refreshMarkers(final List<AGPoi> pois2, final boolean async) {
        if (pois2 == null) {
            return;
        }
        hasPhotoMarkers = PoiIcons.containsWebPoi(pois2);

        AGPoi basePoint = AppData.getInstance().getDistancePoi();
        if (!async) {
            mapView.clearMarkers();
        }
        ArrayList<Marker> markers = new ArrayList<>();
        final List<AGPoi> itemz = withFavorites(pois2);
        if (basePoint != null) {
            if (!itemz.contains(basePoint)) {
                itemz.add(basePoint);
            }
        }
        // The hotel is added when at least one coordinate is farther than 1e-4 from zero. Latitude
        // 0 with longitude 8.5 passes, while 0.00005, 0.00005 does not.
        if (AppPreferences.getInstance().getHotelId() != null) {
            AGPoi hotel = new AGPoi(AppData.getInstance().getHotelPoi());
            boolean hasProperLatLng;
            try {
                double lat = hotel.location.getLat();
                double lng = hotel.location.getLng();
                hasProperLatLng = !(Math.abs(lat - 0) < 1e-4) || !(Math.abs(lng - 0) < 1e-4);
            } catch (Exception ex) {
                hasProperLatLng = false;
            }
            if (!itemz.contains(hotel) && hasProperLatLng) {
                itemz.add(hotel);
            }
        }
        for (AGPoi item : itemz) {
            if (item != null && item.poi.isShowOnMap()) {
                boolean isBasePoint = basePoint != null && basePoint.getId().equals(item.getId());
                boolean isFavorite = favoritePois.contains(item);
                Drawable canvasIcon;
                // Icon choice: the base point has its own normal and selected icons. In favourites
                // mode, any other POI that is not in favoritePois and is not the hotel gets the
                // favourites icon. Every other POI uses its sign when selected, or its POI icon
                // otherwise.
                if (item.getId().equals(selectedPoiId)) {
                    if (isBasePoint) {
                        canvasIcon = getResources().getDrawable(R.drawable.ic_map_base_point_selected_wrapper);
                    } else if (!AppData.getInstance().isFavoritesMode() || isFavorite || item.getId().equals("hotel_location")) {
                        canvasIcon = ResourceProvider.getInstance().provideDrawableSignForMarker(item,
                                FastMapActivity.this, 2);
                    } else {
                        canvasIcon = getResources().getDrawable(R.drawable.favorites_48_selected);
                    }
                } else {
                    if (isBasePoint) {
                        canvasIcon = getResources().getDrawable(R.drawable.ic_map_base_point_wrapper);
                    } else if (AppData.getInstance().isFavoritesMode() && !isFavorite && !item.getId().equals("hotel_location")) {
                        canvasIcon = getResources().getDrawable(R.drawable.favorites_48);
                    } else {
                        canvasIcon = getPoiIcon(item);
                    }
                }

                Marker marker = new Marker(item.location);
                marker.setAnchor(new PointF(0f, 0f));
                marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                marker.setMarker(canvasIcon);
                // Only members of favoritePois, other than the base point and the hotel, are
                // clusterable. With clustering enabled they must also be web POIs.
                marker.setClusterable(clusteringEnabled ? (!isBasePoint && isFavorite
                        && !item.getId().equals("hotel_location") && PoiIcons.isWebPoi(item)) :
                        (!isBasePoint && isFavorite && !item.getId().equals("hotel_location")));
                marker.setRelatedObject(item);
                if (item.getId().equals(selectedPoiId)) {
                    selectedMarker = marker;
                }
                if (async) {
                    markers.add(marker);
                } else {
                    mapView.addMarker(marker);
                }
            }
        }
        // The red end pin is rebuilt when a restore is pending, or when a route to a known
        // position is active with a base point set and no pending selector. In asynchronous mode
        // the old pin is removed on the UI thread.
        boolean showRouteEndMarker = (selectedPosition != null)
                && AppData.getInstance().isSettingRoute()
                && AppData.getInstance().getPositionSelector() == null
                && AppData.getInstance().getDistancePoi() != null;
        boolean needInvalidate = (selectedPosition != null && routeEndPending.get()) || showRouteEndMarker;
        if (needInvalidate) {
            routeEndPending = new AtomicBoolean(false);
            if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
                final Marker oldEndMarker = AppData.getInstance().getCalculatedRouteEndMarker();
                if (async) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mapView.removeMarker(oldEndMarker);
                        }
                    });
                } else {
                    mapView.removeMarker(oldEndMarker);
                }
                AppData.getInstance().setCalculatedRouteEndMarker(null);
            }
            Marker marker = new Marker(selectedPosition);
            Bitmap original = ((BitmapDrawable) getResources().getDrawable(R.drawable.redpinshadowed)).getBitmap();
            int width = (int) getResources().getDimension(R.dimen.map_marker_selected_size);
            Bitmap scaled = Bitmap.createScaledBitmap(original, width, width * original.getHeight() / original.getWidth(), false);
            marker.setAnchor(new PointF(0f, 0f));
            marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            marker.setMarker(new BitmapDrawable(getResources(), scaled));
            AppData.getInstance().setCalculatedRouteEndMarker(marker);
            if (async) {
                markers.add(marker);
            } else {
                mapView.addMarker(marker);
            }
        }

        // User route point markers, or the selected route's start and end markers, are added last.
        // In the synchronous path the transport overlays follow them.
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        if (async) {
            if (route != null) {
                markers.addAll(routeEditorPanel.getMarkers());
            } else if (AppData.getInstance().getSelectedRouteId() > 0) {
                markers.add(AppData.getInstance().getStartPoint());
                markers.add(AppData.getInstance().getEndPoint());
            }
            addMarkersOnUi(markers);
        } else {
            if (route != null) {
                for (Marker marker : routeEditorPanel.getMarkers()) {
                    mapView.addMarker(marker);
                }
            } else if (AppData.getInstance().getSelectedRouteId() > 0) {
                mapView.addMarker(AppData.getInstance().getStartPoint());
                mapView.addMarker(AppData.getInstance().getEndPoint());
            }
            addTransportOverlays();
            mapView.invalidate();
        }
    }

    /**
     * Leaves route mode and gives the transport button its cancel look. If both points are already
     * known but no plan is drawn, as after recreation, the plan is calculated again.
     */
    public final void startTransportMode(boolean askForStartPoint) {
        clearRouteState();
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.removeRoutePath(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        transportSettingsButton.setVisibility(View.VISIBLE);
        AppData.getInstance().setSettingTransport(true);
        if (askForStartPoint && AppData.getInstance().getTransportStartPoint() == null) {
            showCalcRouteTip(R.string.transport_start_point_tip);
        }
        transportButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_toolbar_close_large), null, null);
        transportButton.setText(R.string.route_button_cancel);
        transportButton.setEnabled(true);
        transportButton.setAlpha(1f);
        mapView.invalidate();
        if (AppData.getInstance().getTransportStartPoint() != null && AppData.getInstance().getTransportEndPoint() != null
                && (AppData.getInstance().getTransportPaths() == null || AppData.getInstance().getTransportPaths().isEmpty())) {
            calculateTransportRoute();
        }
    }

    /**
     * Shows the tip line; hideCalcRouteTip hides it again.
     */
    public final void showCalcRouteTip(final int stringId) {
        calcRouteTipText.setText(stringId);
        calcRouteTipText.setVisibility(View.VISIBLE);

    }

    public final void zoomToBounds(final List<LatLng> latLngs) {
        mapView.fitBounds(
                latLngs,
                new ValueListener() {

                    @Override
                    public void onValueChanged(float value) {
                    }
                });
    }


    /**
     * Enters favourites mode and shows the add button. If there are no favourites at all, a help
     * toast is shown.
     */
    public final void setFavoritesMode2(boolean refreshPois2) {
        AppData.getInstance().setFavoritesMode(true);
        bottomFavoritesIcon.setActivated(true);
        bottomFavoritesIcon.invalidate();
        addFavoriteButton.setVisibility(View.VISIBLE);
        if (FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
            showToast(getString(R.string.my_favorites_help));
        }
        if (refreshPois2) {
            refreshMarkers(pois, false);
        }
    }


    public final void showPois(final List<AGPoi> pois2) {
        refreshMarkers(pois2, false);
    }

    public void closePoiPic(View view) {
        poiPictureView.setVisibility(View.GONE);
    }

    /**
     * Puts the search bar back to its normal look and redraws the markers from the current list
     * through onFilterHidden.
     */
    public void hideFilter(View view) {
        LinearLayout filter = findViewById(R.id.searchLL);
        filter.setBackgroundColor(getResources().getColor(R.color.color_gray_border));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filter.setBackgroundResource(R.drawable.ripple_effect_bar);
        }
        findViewById(R.id.search).setAlpha(1f);
        filterView.setVisibility(View.GONE);
        onFilterHidden();
    }

    public void hideSettings(View view) {
        settingsPopup.popupWindow.dismiss();
    }

    public void searchWord(View view) {
        filterView.onSearchWordApplied();
    }

    @Override
    public void showOnMap(View view) {
        onBackPressed();
    }

    /**
     * Back closes the topmost overlay, in this order: services list, visible services fragment,
     * transport settings, transport sub-menu (going back to the itinerary from a leg), then the
     * filter. Only when none of these is open does the map exit.
     */
    @Override
    public void onBackPressed() {
        FrameLayout servicesContainer = findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE
                && servicesContainer != null) {
            closeServicesList();
            return;
        }
        if (actionBarHelper != null && actionBarHelper.isVisible()) {
            toggleServiceList();
            return;
        }
        if (transportSettingsView.getVisibility() == View.VISIBLE) {
            transportSettingsView.hide();
            return;
        }
        if (AppData.getInstance().getTransportMenuType() != -1) {
            pointEditButtonLayout.setVisibility(View.GONE);
            transportSettingsView.reset();
            if (AppData.getInstance().getTransportMenuType() == 2) {
                transportSettingsView.showItinerary(AppData.getInstance().getCurrentItinerary());
            }
            AppData.getInstance().setTransportMenuType(-1);
            return;
        }
        if (filterView.getVisibility() == View.VISIBLE) {
            LinearLayout filter = findViewById(R.id.searchLL);
            filter.setBackgroundColor(getResources().getColor(R.color.color_gray_border));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filter.setBackgroundResource(R.drawable.ripple_effect_bar);
            }
            findViewById(R.id.search).setAlpha(1f);
            filterView.setVisibility(View.GONE);
            onFilterHidden();
            return;
        }
        exitMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapListFragment != null) {
            // mapMode is set true first so that toggleRouteList toggles the list open.
            if (getIntent().getBooleanExtra("my_routes_key", false)) {
                mapMode = true;
                toggleRouteList();
                mapListFragment.setListHidden(true);
            } else {
                hideRouteList();
            }

            // An edited user route comes first, then a "key_route_id" extra, then a selected route
            // id above 0.
            UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute();
            if (editedUserRoute != null) {
                editUserRoute(editedUserRoute);
            } else if (getIntent().getIntExtra("key_route_id", -1) >= 0) {
                onViewString(null, String.valueOf(getIntent().getIntExtra("key_route_id", -1)) );
            } else if (AppData.getInstance().getSelectedRouteId() > 0) {

                onViewString(null, "" + AppData.getInstance().getSelectedRouteId());
            }
        }

        if (appAdsBanner != null) {
            appAdsBanner.setPadding(dpToPx(60), dpToPx(0), dpToPx(60), 0);
        }

        // The selected route is passed to RouteController. Market ads are refreshed from its
        // current position filter now and on each POI list update, through a listener that onStop
        // removes.
        RouteController.getInstance().startRoute(AppData.getInstance().getSelectedRoute());
        final PoiList.PoiFilter2 filter = RouteController.getInstance().getCurrentRoutePosition();
        if (filter != null) {
            List<AGPoi> all = filter.collect();
            AdsManager.getInstance();
            AdsManager.updateMarketAds(all);
        }

        poiListUpdateListener = new EventHandler<PoiListUpdateEvent>() {

            @Override
            public void handle(PoiListUpdateEvent e) {
                if (filter != null) {
                    refreshMarketAds(filter.collect());
                }
            }
        };
        RouteController.getInstance().addListener(PoiListUpdateEvent.class, poiListUpdateListener);
    }

    @Override
    public void onStop() {
        RouteController.getInstance().removeListener(PoiListUpdateEvent.class, poiListUpdateListener);
        super.onStop();
    }

    /**
     * The selected marker is kept in AppData, not in the Bundle, and onCreate reads it back. The
     * route end position is saved as two doubles.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isFavoritesMode", AppData.getInstance().isFavoritesMode());

        AppData.getInstance().setSelectedMarker(selectedMarker != null ? selectedMarker : null);
        if (selectedPosition != null) {
            outState.putDouble("selPosLat", selectedPosition.getLat());
            outState.putDouble("selPosLng", selectedPosition.getLng());
        }
    }

    /**
     * Configuration changes and the pause that follows exitMap (dialogShown) skip the music
     * handling. Otherwise, hotel background music that is playing is toggled when the conditions
     * that enabled playback in onCreate still hold.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.pause();
        }
        super.onPause();

        if (isChangingConfigurations()) {
            return;
        }

        if (dialogShown) {
            dialogShown = false;
            return;
        }

        if (AppData.getInstance().isBackroundMusicPlaying() && PoiPlayer.INSTANCE.isPlaying()
                && AppPreferences.getInstance().hasHotel() && AppData.getInstance().getHotelInfo() != null
                && AppData.getInstance().isShowPlay()) {
            AGPoi poi = AppData.getInstance().getPoiById("poi");
            if (poi != null && !poi.poi.getAudioFiles().isEmpty()) {
                toggleMusic();
            }
        }
    }

    @Override
    public void onResume() {
        // Location updates are restarted before the map view resumes.
        LocationTracker.getInstance().restartLocationUpdates2(5000L);
        if (mapView != null) {
            mapView.resume();
        }
        super.onResume();
    }

    /**
     * Records the node or the selected POI as the last page and resets the stored coordinates. It
     * then removes the connection listener and stops the marker thread after dropping its queued
     * rebuild.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentNodeId != null) {
            AppPreferences.getInstance().setLastPageId("node:" + currentNodeId);
        } else if (selectedPoiId != null) {
            AppPreferences.getInstance().setLastPageId("poionmap:" + selectedPoiId);
        }
        AppPreferences.getInstance().setStoredLatitude(-1f);

        AppPreferences.getInstance().setStoredLongitude(-1f);

        RouteController.getInstance().removeListener(ConnectionEvent.class, routeEventListener);
        markerHandler.removeCallbacks(updateMarkersRunnable);
        updateMarkersThread.quit();
    }

}
