/*
 * Displays advertisement entries as a grid for one node, or for the map-wide context when no node
 * id is set, and narrows them with a tag filter tree and a search word. onCreate reads the intent
 * extras, logs the node opening, wires the search field and the service-list fragment, and fixes
 * the column count and span rules. onStart picks the available ads, sizes the items and calls
 * rebuildAdapter, which narrows by speType, computes distance texts, installs the adapter and runs
 * applySearchFilter. Filter check states, search words and result counts live in the AppData
 * singleton, keyed by node id, so they outlast this screen. The filter popup toggles
 * FilterItem.checked flags and refilters, and its dismissal writes the search word and count back
 * to AppData.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.LocatedBase;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DismissibleScreen;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelPoiGridAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiGridAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiHorizontalAdapter;
import com.cyrotia.audioguide.ui.components.DistancePoiChangeListener;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.FilterPopupMenu;
import com.cyrotia.audioguide.ui.components.hotels.HotelFilterPopup;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tasks.ClosePopupTask;
import com.cyrotia.audioguide.ui.components.tasks.HotelListLoadTask;
import com.cyrotia.audioguide.ui.components.tasks.InputTimer;
import com.cyrotia.audioguide.ui.components.tasks.ResultEvent;
import com.cyrotia.audioguide.ui.components.tasks.SearchWordTask;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.squareup.otto.Subscribe;

public class HotelInfoAdvertisementsGridActivity extends AGActionBarActivity implements DrawableProvider, DismissibleScreen, ViewStringCallbacks {
    /**
     * Static and shared by every instance; read only when onCreate draws the five-character
     * randomSuffix.
     */
    private static SecureRandom random = new SecureRandom();
    private static ArrayList<Object> pendingObjects = new ArrayList<Object>();
	/**
	 * One list instance is given to PoiGridAdapter and HotelListLoadTask and is read by the span
	 * lookup, so it must be changed in place and never reassigned.
	 */
	private List<AdsEntry> displayedAds = new ArrayList<AdsEntry>();
    /**
     * Emptied whenever the distance reference changes, then handed to hotelGridAdapter if that
     * adapter exists.
     */
    private Map<String, String> distanceTexts = new HashMap<String, String>();

    /**
     * The list of ADS
     */
    private List<AdsEntry> availableAds;
    private List<AdsEntry> matchedAds;
    /**
     * Ads that pass the checked filters and the search word; applySearchFilter empties and refills
     * this same list object on each call.
     */
    private List<AdsEntry> filteredAds;
    /**
     * The active search word, refreshed from AppData at the start of applySearchFilter; an empty
     * string means no text filter, and it must not be null because isEmpty is called on it.
     */
    private String searchText = "";
    private String activityTitle = null;
    /**
     * True only when the listViewType extra is "ROND"; it then selects the circle-list column
     * count.
     */
    protected boolean roundList = false;
    /**
     * Controls the search bar, the background drawable and the two-span width given to entries
     * whose displayFlags is 4.
     */
    protected boolean searchEnabled = true;
    /**
     * Default ARGB colours; getDrawable2 overwrites each one only when the node or fallback string
     * parses, and the font and gradient values are later passed to the grid adapter.
     */
    private int gradientColor = 0xFF616261;
    private int fontColor = 0xFFFFFFFF;
    private int bgColor = 0xFFE0E0E0;
    /**
     * Span count of the GridLayoutManager, and also the span taken by full-row entries
     * (displayFlags 1 or 6).
     */
    private int gridColumns;
    /**
     * First visible item, saved in onStop and scrolled back to in onStart.
     */
    private int scrollPosition;
    private GridLayoutManager layoutManager;
    private PoiHorizontalAdapter horizontalAdapter;
    private HotelPoiGridAdapter hotelGridAdapter;
    private PoiGridAdapter gridAdapter;
    private RecyclerView recyclerView;
    private DistancePoiNotificationView distanceNotificationView;
    float screenWidthDp;
    private Spinner sortSpinner;
    /**
     * Static, so the unit labels are resolved once, when the class loads, in the locale active at
     * that moment.
     */
    private static String kmLabel = ResourceProvider.getStringForCurrentLocale(R.string.distance_km);
    private static String mLabel = ResourceProvider.getStringForCurrentLocale(R.string.distance_m);
    /**
     * Static buffer shared by rebuildAdapter and getClosestDistanceText; each use empties it
     * before appending.
     */
    private static StringBuilder distanceBuilder = new StringBuilder();
    /**
     * Five random characters made once per onCreate and passed to every HotelListLoadTask.
     */
    private String randomSuffix;
    protected boolean openedOnMap;
    private int popupMode;
    /**
     * Campaign id strings from the intent; when present they restrict availableAds and are
     * forwarded to the map screen as poiList.
     */
    private ArrayList<String> advList;
    /**
     * availableAds narrowed by speType; it is the very same list as availableAds when no narrowing
     * applies.
     */
    private List<AdsEntry> nodeAds;
    /**
     * Integer campaign ids of nodeAds, rebuilt by rebuildAdapter; the filter getters dereference
     * it the first time they build a tree, so rebuildAdapter must run before that.
     */
    private List<Integer> campaignIds;
    /**
     * When true, clearing the search closes the screen instead of refiltering.
     */
    private boolean startedBySearch = false;
    /**
     * Set when the node's link parameters carry type "SPE".
     */
    private boolean isSpecialNode = false;

    /**
     * The filter popup most recently created by showFilterPopup; it is null until the first popup,
     * which is why applySearchFilter checks it before use.
     */
    HotelFilterPopup filterPopup;
    /**
     * Taken from AppData; null or "ALL" means the ads are not narrowed by type.
     */
    private String speType;
    /**
     * A timestamp of 0 means no SearchWordTask is pending; otherwise it holds the time of the
     * latest keystroke in the popup search field.
     */
    private InputTimer inputTimer;
    /**
     * Snapshot of a submenu's child check flags taken when the submenu opens, compared again when
     * it closes.
     */
    List<Boolean> checkedStates;
    /**
     * Set by clearFilter so that the SearchWordTask result caused by blanking the popup text does
     * not refilter a second time.
     */
    private boolean skipNextSearch;
    boolean isFirstStart = true;

    @Override
    public Drawable getDrawable2() {
        Drawable drawable = null;
        if (searchEnabled) {
            String galleryBGColor = null;
            String galleryFontColor = null;
            String galleryGradientColor = null;

            Node node = AppData.getInstance().getNodeById(currentNodeId);
            if (node != null && node.getGalleryBGColor() != null) {
                galleryBGColor = node.getGalleryBGColor();
            } else {
                galleryBGColor = getGalleryBackgroundColor();
            }
            if (node != null && node.getGalleryFontColor() != null) {
                galleryFontColor = node.getGalleryFontColor();
            } else {
                galleryFontColor = getGalleryFontColor();
            }
            if (node != null && node.getGalleryGradientBGColor() != null) {
                galleryGradientColor = node.getGalleryGradientBGColor();
            } else {
                galleryGradientColor = getGalleryGradientColor();
            }
            try {
                bgColor = Color.parseColor(galleryBGColor);
            } catch (Exception e) {
            }
            try {
                fontColor = Color.parseColor(galleryFontColor);
            } catch (Exception e) {
            }
            try {
                gradientColor = Color.parseColor(galleryGradientColor);
            } catch (Exception e) {
            }
            drawable = new ColorDrawable(bgColor);

        }
        return drawable;
    }

    @Override
    public void onViewString(View v, String s) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastCheckTime > 1000) {
            lastCheckTime = currentTime;
            onAdClicked(s);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the superclass
        // runs.
        defaultSetupOnCreate = false;
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        isScrollable = !fixedLayout;
        setContentView(R.layout.activity_hotel_poi_recycle_grid_static_nd);
        displayMetrics = getResources().getDisplayMetrics();

        // Without extras the title, node id and advList keep their defaults, and the node lookup
        // and action log are skipped.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            activityTitle = b.getString("activityTitle");
            currentNodeId = b.getString("nodeId");
            startedBySearch = b.getBoolean("startedBySearch");
            roundList = "ROND".equals(b.getString("listViewType"));
            searchEnabled = true;
            // A node found in AppData replaces the title from the extras with its own name.
            if (currentNodeId != null) {
                Node node = AppData.getInstance().getNodeById(currentNodeId);
                if (node != null) {
                    activityTitle = node.getName();
                    if (node.getLink() != null && node.getLink().getParams() != null) {
                        isSpecialNode = "SPE".equals(node.getLink().getParams().get("type"));
                    }
                }
                // Records that this node was opened, stamped with the current time, in the user
                // cache database.
                ActionLog actionLog = new ActionLog();
                actionLog.setDate(new Date().getTime());
                actionLog.setObjecttype(ActionLog.ObjectType.Node);
                actionLog.setObjectAction(ActionLog.ObjectAction.Open);
                actionLog.setObjectId(currentNodeId);
                UserCacheDb.getInstance(this).saveActionLog(actionLog);
            }
            advList = b.getStringArrayList("advList");
            speType = AppData.getInstance().getCurrentSpeType();
        }
        if (searchEnabled) {
            ((RelativeLayout) findViewById(R.id.simpleSearchViewRL)).setVisibility(View.VISIBLE);
            final EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    ((ImageView) findViewById(R.id.clear_icon)).setVisibility(searchView.getText().length() == 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // One-shot flag: when AppData asks for a cleared search, the field starts empty and
            // the flag is reset so later screens keep their words.
            if (AppData.getInstance().isClearSearch()) {
            	this.searchText = "";
            	AppData.getInstance().setClearSearch(false);
            }
            searchView.setText(this.searchText);
            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Empties the field on focus only when it holds the literal placeholder
                        // "NAME".
                        if (searchView.getText().toString().equals("NAME")) {
                            searchView.setText("");
                        }
                    }
                }
            });
            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action runs the search; returning true consumes that action,
                    // and any other action is left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        searchAds(v);
                        return true;
                    }
                    return false;
                }
            });
        }

        // The service-list fragment is used only on Lollipop and newer; older devices just switch
        // the sound off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (savedInstanceState != null) {
                // On recreation the fragment kept by setRetainInstance is found again by tag "777"
                // and bound to this new activity; any failure, such as a missing fragment, is
                // swallowed.
                try {
                    actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    actionBarHelper.activity = this;
                } catch (Exception e) {
                }
            } else {
                File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
                // A new fragment is created only if a non-empty services cache file exists or the
                // network is up; otherwise the sound is switched off.
                if ((cacheFile.exists() && cacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()) {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = this;
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = cacheFile;
                    getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
                } else {
                    isSoundOn = false;
                }
            }
        } else {
            isSoundOn = false;
        }
        hasFilterItem = true;
        beaconVisible = false;
        // Without a title from the extras or the node, the localised special-offers string is
        // used.
        chooseFilter(activityTitle != null ? activityTitle : getResources().getString(R.string.special_offers));
        setupToolbar();
        View view = findViewById(R.id.buttonShowOnMapCV);
        view.setVisibility(View.GONE);

        StringBuffer buf = new StringBuffer();
        // The alphabet has 35 characters (it has no 'j'), so nextInt(35) can pick each of them.
        for (int i = 0; i < 5; i++) {
            buf.append("0123456789abcdefghiklmnopqrstuvwxyz".charAt(random.nextInt(35)));
        }
        randomSuffix = buf.toString();
        screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        gridColumns = 1;
        // Round lists take their column count from a resource, search mode uses the count from
        // calculateItemLayout, and the remaining case uses the normal-list resource.
        if (roundList) {
            gridColumns = getResources().getInteger(R.integer.cirle_list_column_number);
        } else if (searchEnabled) {
            int width = calculateItemLayout().count;
            gridColumns = width;
        } else {
            gridColumns = getResources().getInteger(R.integer.normal_list_column_number);
        }
        distanceNotificationView = (DistancePoiNotificationView) findViewById(R.id.distanceNotificationView);

        // When the distance reference changes, cached distance strings are dropped and the hotel
        // adapter, if present, redraws with the emptied map.
        distanceNotificationView.setDistancePoiChangeListener(new DistancePoiChangeListener() {
            @Override
            public void onDistancePoiChanged() {
                distanceTexts.clear();
                if (hotelGridAdapter != null) {
                    hotelGridAdapter.distancesByPoiId = distanceTexts;
                    hotelGridAdapter.notifyDataSetChanged();
                }
            }
        });
        distanceNotificationView.refresh();
        recyclerView = (RecyclerView) findViewById(R.id.poiGridRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(this, gridColumns);
        layoutManager.setSmoothScrollbarEnabled(true);
        for (AdsEntry ad : displayedAds) {
            ad.displayFlags = 4;
        }
        // Positions past displayedAds get one span. Flags 1 and 6 fill a whole row, and flag 4
        // takes two spans in search mode. With 3 columns, a flag-1 entry takes 3 spans and a
        // flag-4 entry takes 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= displayedAds.size()) {
                    return 1;
                } else if (displayedAds.get(position).displayFlags == 1 || displayedAds.get(position).displayFlags == 6) {
                    return gridColumns;
                } else if (searchEnabled && displayedAds.get(position).displayFlags == 4) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // custom search management
        inputTimer = new InputTimer();
        // Starts with no search task pending.
        inputTimer.timestamp = 0;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after availableAds is set, as onStart does. It narrows the ads to nodeAds by
     * speType, collects their campaign ids and a distance string per ad, builds a new
     * PoiGridAdapter over displayedAds and then refilters. The adapter starts with displayedAds,
     * not nodeAds, because HotelListLoadTask decides what is displayed.
     */
    private void rebuildAdapter(Config config) {
        List<AdsEntry> newNodeAds;
        // Keeps only entries whose speType matches exactly; null or "ALL" keeps the whole list.
        if (speType != null && !speType.equals("ALL")) {
            newNodeAds = new ArrayList<>();
            for (AdsEntry adsEntry : availableAds) {
                if (speType.equals(adsEntry.speType)) {
                    newNodeAds.add(adsEntry);
                }
            }
        } else {
            newNodeAds = availableAds;
        }
        nodeAds = newNodeAds;
        Map<String, String> distances = new HashMap<String, String>();
        campaignIds = new ArrayList<>();
        for (AdsEntry ad : nodeAds) {
            // Each campaignId must be a decimal integer string, or parseInt throws and the rebuild
            // is aborted.
            campaignIds.add(Integer.parseInt(ad.campaignId));
            String distanceText = null;
            // An ad whose landing names a destination POI is measured to that POI; otherwise, or
            // when landing is "node", the closest of its target POIs is used.
            if (ad.landing != null && !ad.landing.equals("node")) {
                // use the landing field to determine the distance, if possible
                AGPoi poi = AppData.getInstance().getDestinationPoiById(ad.landing);
                if (poi != null) {
                    LatLng origin = AppData.getInstance().getDistanceLocation();
                    // User-defined POIs and a missing reference location give no distance text.
                    if (origin != null && !poi.poi.isUserDefined()) {
                        double distance = GeoMath.haversineDistance(poi.location.getLat(), poi.location.getLng(), origin.getLat(), origin.getLng());
                        distanceBuilder.delete(0, distanceBuilder.length());
                        // The metre distance is split into whole kilometres and leftover metres.
                        // 2345.6 gives 2 and 345, so "2", kmLabel, " 345", mLabel; 2000.4 gives
                        // only "2" plus kmLabel and a space; below 1 m the text is empty but not
                        // null.
                        int dist_km = (int) (distance / 1000d);
                        int dist_m = (int) (distance % 1000d);
                        if (dist_km > 0) {
                            distanceBuilder.append(dist_km).append(kmLabel).append(" ");
                        }
                        if (dist_m > 0) {
                            distanceBuilder.append(dist_m).append(mLabel);
                        }
                        distanceText = distanceBuilder.toString();
                    }
                }
            } else {
                // use the target POIs of the ad to calculate the closest distance
                List<AGPoi> poiList = new ArrayList<AGPoi>();
                for (String s : ad.getTargetIds()) {
                    AGPoi poi = AppData.getInstance().getDestinationPoiById(s);
                    if (poi != null) {
                        poiList.add(poi);
                    }
                }
                if (!poiList.isEmpty()) {
                    distanceText = getClosestDistanceText(poiList);
                }
            }
            // Distance texts are keyed by campaignId, so a later ad with the same id replaces an
            // earlier text.
            if (distanceText != null) {
                distances.put(ad.campaignId, distanceText);
            }
        }
        gridAdapter = new PoiGridAdapter(this, displayedAds, displayMetrics.density, fontColor, gradientColor, config, distances,
                R.layout.grid_item_nd, speType);
        recyclerView.setAdapter(gridAdapter);

        // apply search filters
        applySearchFilter();
    }

    /**
     * Returns null when no reference location exists. Otherwise it returns the formatted shortest
     * haversine distance in metres, in the same km-plus-m format as rebuildAdapter. The start
     * value of 100,000,000 m is far beyond any distance on Earth, so any POI in the list replaces
     * it, and the final check fails only for an empty list.
     */
    private static String getClosestDistanceText(List<AGPoi> poiList) {
        String distanceText = null;
        LatLng origin = AppData.getInstance().getDistanceLocation();
        if (origin != null) {
            double closestDistance = 100000000d;
            for (LocatedBase locatedBase : poiList) {
                double distance = GeoMath.haversineDistance(locatedBase.location.getLat(), locatedBase.location.getLng(), origin.getLat(),
                        origin.getLng());
                if (distance < closestDistance) {
                    closestDistance = distance;
                }
            }
            if (closestDistance < 100000000d) {
                distanceBuilder.delete(0, distanceBuilder.length());
                int dist_km = (int) (closestDistance / 1000d);
                int dist_m = (int) (closestDistance % 1000d);
                if (dist_km > 0) {
                    distanceBuilder.append(dist_km).append(kmLabel).append(" ");
                }
                if (dist_m > 0) {
                    distanceBuilder.append(dist_m).append(mLabel);
                }
                distanceText = distanceBuilder.toString();
            }
        }
        return distanceText;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ads are read again on every start, so changes in AdsManager appear when the user returns
        // to this screen.
        AdsManager.getInstance();
        // With advList set, only ads whose campaignId is in it are kept, in AdsManager's order
        // rather than advList's order.
        if (advList != null) {
            List<AdsEntry> allAds = AdsManager.getAds();
            List<AdsEntry> selectedAds = new ArrayList<AdsEntry>();
            for (AdsEntry adsEntry : allAds) {
                if (advList.contains(adsEntry.campaignId)) {
                    selectedAds.add(adsEntry);
                }
            }
            availableAds = selectedAds;
        } else {
            availableAds = AdsManager.getAds();
        }
        // Half a gutter on each side of the list, with the rest of the spacing between items.
        recyclerView.setPadding(gutterPx / 2, 0, gutterPx / 2, 0);
        // Screen size class 0 gets a fixed 40 dp search bar.
        if (screenSizeClass == 0) {
            ((RelativeLayout) findViewById(R.id.simpleSearchViewRL)).getLayoutParams().height = (int) (displayMetrics.density * 40.0f);
        }
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            getResources().getDimensionPixelSize(resourceId);
        }
        Config gridParam = calculateItemLayout();
        gridParam.count = gridColumns;
        // Shrinks the item size when the columns plus gutters are wider than the screen. At 1080
        // px wide with a 16 px gutter, 3 columns and scale 400, the total is 1200 + 64 = 1264 >
        // 1080, so scale becomes (1080 − 64) / 3 = 338 by integer division.
        if (gridParam.scale * gridColumns + (gridColumns + 1) * gutterPx > displayMetrics.widthPixels) {
            gridParam.scale = (displayMetrics.widthPixels - (gridColumns + 1) * gutterPx) / gridColumns;
        }
        rebuildAdapter(gridParam);
        // Posted so the saved position is applied after the new adapter is attached and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPosition(scrollPosition);
            }
        });
        // The header's filter icon shows as complete while any filter or search word is active, as
        // isDismissible reports.
        if (headerView != null) {
            if (isDismissible()) {
                headerView.setItemIcon(1, R.drawable.filter_128_gold_complete);
            } else {
                headerView.setItemIcon(1, R.drawable.filter_128_gold_empty);
            }
            headerView.adapter.notifyDataSetChanged();
            headerView.gridView.setAdapter(headerView.adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (layoutManager != null) {
            // Saved here and restored by the post in onStart.
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
    }

	public void setType(View view) {

	}

	@Override
    public boolean isDismissible() {
        String word = getCurrentSearchWord();
        boolean dismissible = false;
        if (word == null || word.isEmpty()) {
            List<FilterItem> filters = getCurrentFilters();
            for (FilterItem filterItem : filters) {
                if (dismissible) {
                    break;
                }
                if (filterItem.getChildren().size() > 0) {
                    for (FilterItem childItem : filterItem.getChildren()) {
                        if (childItem.checked) {
                            dismissible = true;
                        }
                    }
                } else {
                    if (filterItem.checked) {
                        dismissible = true;
                    }
                }
            }
            return dismissible;
        }
        return true;
    }

    public void onclickAds(View view) {
        // Does nothing while sortSpinner is null.
        if (sortSpinner != null) {
            sortSpinner.performClick();
        }
    }

    @Override
    public void dismiss() {
        showFilterPopup(buttonsMenuLayout);
        new ClosePopupTask(headerView).execute();
    }

    public void searchAds(View view) {
        // Stores the trimmed query as this node's search word in AppData, creating the node's
        // FilterWrapper if needed, and refilters. The keyboard is hidden and focus cleared first,
        // so the field does not stay active over the refreshed grid.
        EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
        String query = searchView.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        searchView.clearFocus();

        // Handle 'search' field
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord() == null) {
            AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord("");
        }
        AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord(query);
        applySearchFilter();

    }

    /**
     * Reads the search word for the current scope from AppData, then takes the union of the codes
     * of all checked items and checked children. Unlike isDismissible, a checked parent adds its
     * codes even when it has children. There are three cases: checked codes look each ad up by id
     * among all ads and test the word; no codes and no word leave filteredAds empty with hasFilter
     * false; a word alone scans nodeAds and sets hasFilter. The lists then go to
     * HotelListLoadTask.
     */
    final void applySearchFilter() {
    	// Without a node id the map-wide word is used; a missing word keeps the previous
    	// searchText.
    	if (currentNodeId == null || currentNodeId.isEmpty()) {
        	if (AppData.getInstance().getMapSearchWordFilter() != null) {
        		searchText = AppData.getInstance().getMapSearchWordFilter();
        	}
    	} else {
            if (AppData.getInstance().getMapOfNodeFilters() != null
                    && AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null
                    && AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord() != null) {
                searchText = AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord();
            }
    	}
    	// A HashSet, so ids shared by several filter items count once and their iteration order is
    	// not defined.
    	Set<Integer> campaignIds = new HashSet<Integer>();
        boolean hasFilter = false;
        List<FilterItem> items = getCurrentFilters();
        for (FilterItem item : items) {
            if (item.checked) {
                campaignIds.addAll(item.codes);
                hasFilter = true;
            }
            for (FilterItem child : item.getChildren()) {
                if (child.checked) {
                    campaignIds.addAll(child.codes);
                    hasFilter = true;
                }
            }
        }
        // The same list objects are emptied and refilled on each call rather than replaced.
        if (filteredAds == null) {
        	filteredAds = new ArrayList<AdsEntry>();
        } else {
        	filteredAds.clear();
        }
        if (matchedAds == null) {
        	matchedAds = new ArrayList<AdsEntry>();
        } else {
        	matchedAds.clear();
        }
        if (campaignIds.size() > 0) {
        	int counter = 0;
        	for (Integer id : campaignIds) {
        		AdsManager.getInstance();
        		// Ids are resolved against every ad in AdsManager, so a checked filter can bring
        		// in ads outside nodeAds; unknown ids are skipped.
        		AdsEntry adsEntry = AdsManager.getAdById(id.toString());
        		if (adsEntry != null) {
        			if (!searchText.isEmpty()) {
        				if (adsEntry.title != null) {
        					// A case-insensitive substring test: the title is lowercased with the
        					// configured locale and the word with the default one. "spa" matches
        					// "City Spa Hotel".
        					if (!adsEntry.title.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
        						continue;
        					}
        				} else {
        					AdsManager.getInstance();
        					// An entry without a title is matched on AdsManager's title for its
        					// id, and that title is then stored on the entry so later searches
        					// skip the lookup.
        					String text = AdsManager.getAdTitle(id.toString());
        					if (text == null || !text.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
        						continue;
        					}
        					adsEntry.title = text;
        				}
        			}
            		filteredAds.add(adsEntry);
           		 	counter++;
        		}
        	}
			if (filterPopup != null && filterPopup.poiFilteredText != null) {
				filterPopup.poiFilteredText.setText("" + counter);
			}
        } else if (searchText.isEmpty()) {
			if (filterPopup != null && filterPopup.poiFilteredText != null) {
				filterPopup.poiFilteredText.setText("" + nodeAds.size());
			}
       } else {
        	int counter = 0;
        	for (AdsEntry adsEntry : nodeAds) {
				if (adsEntry.title != null) {
					if (!adsEntry.title.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
					    continue;
					}
				} else {
					AdsManager.getInstance();
					String text = AdsManager.getAdTitle(adsEntry.campaignId);
					if (text == null || !text.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
					    continue;
					}
					adsEntry.title = text;
				}
	       		filteredAds.add(adsEntry);
	       		counter++;
        	}
        	// A word alone counts as an active filter, so the clear button and count appear.
        	hasFilter = true;
			if (filterPopup != null && filterPopup.poiFilteredText != null) {
				filterPopup.poiFilteredText.setText("" + counter);
			}
        }
        // Labels for results, no results and outside-results sections, passed in this order to the
        // load task.
        String[] labels = new String[]{
        		getResources().getString(R.string.search_results), getResources().getString(R.string.search_no_results), getResources().getString(R.string.out_of_search_results)
        };
		new HotelListLoadTask(hasFilter, displayedAds, horizontalAdapter, gridAdapter, currentNodeId, randomSuffix, nodeAds, filteredAds, labels).execute();

        // The popup's clear button and result count are visible only while some filter or word is
        // active.
        if (filterPopup != null && filterPopup.clearButton != null) {
            if (hasFilter) {
                filterPopup.clearButton.setVisibility(View.VISIBLE);
            } else {
                filterPopup.clearButton.setVisibility(View.GONE);
            }
        }
        if (filterPopup != null && filterPopup.poiFilteredText != null) {
            if (hasFilter) {
                filterPopup.poiFilteredText.setVisibility(View.VISIBLE);
            } else {
                filterPopup.poiFilteredText.setVisibility(View.INVISIBLE);
            }
        }
    }

	public void clearSearch(View view) {
		clearAds(view);
	}

	public void clearAds(View view) {
        ((EditText) findViewById(R.id.simpleSearchView)).setText("");
        if (startedBySearch) {
            onBackPressed();
        } else {
            searchAds(view);
        }
    }

    private List<FilterItem> getCurrentFilters() {
        // An empty or null node id selects the map-wide filter list; any other id selects that
        // node's list.
        if (currentNodeId == null || currentNodeId.isEmpty()) {
            return getMapFilters();
        } else {
            return getNodeFilters();
        }
    }

    private List<FilterItem> getMapFilters() {
        // get the filter for map
        if (AppData.getInstance().getMapFilter() == null) {
            AppData.getInstance().setMapFilter(new ArrayList<FilterItem>());
            if (!campaignIds.isEmpty()) {
            	try {
    				AdsNodeTagIndex tempIndex = (AdsNodeTagIndex) AppData.getInstance().getFilterAdsCache().clone();
    				tempIndex.filterByCampaignIds(new HashSet<Integer>(campaignIds));
    				tempIndex.reduceTreeLevels();
    	            buildFilterTree(tempIndex, null);
    			} catch (CloneNotSupportedException e) {
    				e.printStackTrace();
    			}
            }
        }
        return AppData.getInstance().getMapFilter();
    }

    private List<FilterItem> getNodeFilters() {
        // get the filter for node
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems() == null) {
            AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setListOfItems(new ArrayList<FilterItem>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems().isEmpty()) {
	        if (!campaignIds.isEmpty()) {
	        	try {
					AdsNodeTagIndex tempIndex = (AdsNodeTagIndex) AppData.getInstance().getFilterAdsCache().clone();
					tempIndex.filterByCampaignIds(new HashSet<Integer>(campaignIds));
					tempIndex.reduceTreeLevels();
		            buildFilterTree(tempIndex, currentNodeId);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
	        }
        }
        return AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems();
    }

    private String getCurrentSearchWord() {
        if (currentNodeId == null || currentNodeId.isEmpty()) {
            return getMapSearchWord();
        } else {
            return getNodeSearchWord();
        }
    }

    /**
     * Normalises a missing map-wide word to "" and stores it, so callers never receive null.
     */
    private static String getMapSearchWord() {
        // get the filter for map
        if (AppData.getInstance().getMapSearchWordFilter() == null) {
            AppData.getInstance().setMapSearchWordFilter("");
        }
        return AppData.getInstance().getMapSearchWordFilter();
    }

    private String getNodeSearchWord() {
        // get the filter for node
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord() == null) {
            AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord("");
        }
        return AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord();
    }

	private String getCurrentPoiFiltered() {
    	// The stored result-count text for the current scope; it may be null when nothing has been
    	// stored yet.
    	if (currentNodeId == null || currentNodeId.isEmpty()) {
    		return AppData.getInstance().getMapPOIFiltered();
    	} else {
    		return getNodePoiFiltered();
    	}
    }

    /**
     * Unlike the other node getters it creates nothing, and returns null when the wrapper is
     * missing.
     */
    private String getNodePoiFiltered() {
        if (AppData.getInstance().getMapOfNodeFilters() != null
                && AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null) {
            return AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getNbrPOIFiltered();
        }
        return null;
    }

    /**
     * Turns the first two levels of the tag tree into FilterItems and appends them to AppData's
     * list: the map-wide list when nodeId is null, otherwise that node's list, whose wrapper must
     * already exist. It appends rather than replaces, so callers invoke it only while the list is
     * empty. Every dictionary node id must resolve to a destination node, or getName throws.
     */
    private static List<FilterItem> buildFilterTree(AdsNodeTagIndex tree, String nodeId) {
        if (!tree.getChildTags().isEmpty()) {
            for (String key : tree.getChildTags().keySet()) {
                AdsNodeTagIndex childNode = tree.getChildTags().get(key);
                FilterItem child = new FilterItem();
                child.nodeId = childNode.getDictionaryNodeId();
                String dictionaryNodeId = childNode.getDictionaryNodeId();
                // An id that splits into exactly two parts on "-" is looked up by its second part:
                // "abc-123" uses "123", while "a-b-c" is used unchanged.
                if (dictionaryNodeId.split("-").length == 2) {
                	dictionaryNodeId = dictionaryNodeId.split("-")[1];
                }
				child.label = AppData.getInstance().getDestination().getNodeById(dictionaryNodeId).getName();
                child.key = key;
                child.codes = new ArrayList<Integer>(childNode.getCampaignIds());
                // Deeper tags below the second level are not turned into items.
                for (String subKey : childNode.getChildTags().keySet()) {
                    AdsNodeTagIndex subTag = childNode.getChildTags().get(subKey);
                    FilterItem subChild = new FilterItem();
                    subChild.nodeId = subTag.getDictionaryNodeId();
                    dictionaryNodeId = subTag.getDictionaryNodeId();
                    if (dictionaryNodeId.split("-").length == 2) {
                    	dictionaryNodeId = dictionaryNodeId.split("-")[1];
                    }
    				subChild.label = AppData.getInstance().getDestination().getNodeById(dictionaryNodeId).getName();
                    subChild.key = subKey;
                    subChild.codes = new ArrayList<Integer>(subTag.getCampaignIds());
                    child.getChildren().add(subChild);
                }
                List<FilterItem> items = null;
                if (nodeId == null) {
                    items = AppData.getInstance().getMapFilter();
                } else {
                    items = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
                }
                items.add(child);
            }
        }
        List<FilterItem> items = null;
        if (nodeId == null) {
            items = AppData.getInstance().getMapFilter();
        } else {
            items = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
        }
        return items;
    }

	public void switchFilterView(View view) {
		// Toggles the stored grid or list presentation and rebuilds the popup with it; the stored
		// presentation must not be null.
		if (filterPopup != null) {
			filterPopup.popupWindow.dismiss();
			if (AppData.getInstance().getFilterViewPresentation().equals("grid")) {
				AppData.getInstance().setFilterViewPresentation("list");
			} else {
				AppData.getInstance().setFilterViewPresentation("grid");
			}
			showFilterPopup(buttonsMenuLayout);
		}
	}

	public void hideFilter(View view) {
		if (filterPopup != null) {
			filterPopup.popupWindow.dismiss();
		}
	}

	public void clearFilter(View view) {
		// Unchecks every item and child and clears the word in the popup and in AppData.
		// filterPopup must exist, because it is used without a check.
		List<FilterItem> filters = getCurrentFilters();
		for (FilterItem filterItem : filters) {
            if (filterItem.getChildren().size() > 0) {
                for (FilterItem childItem : filterItem.getChildren()) {
                	childItem.checked = false;
                }
            }
            filterItem.checked = false;
		}
		// Setting the popup text can start a SearchWordTask through the watcher; this flag makes
		// that task's result skip its refilter, since this method refilters itself at the end.
		skipNextSearch = true;
		filterPopup.searchEdit.setText("");
        if (currentNodeId == null || currentNodeId.isEmpty()) {
        	AppData.getInstance().setMapSearchWordFilter("");
        } else {
	        // The node's word is reset only if its wrapper and word already exist.
	        if (AppData.getInstance().getMapOfNodeFilters() != null
	                && AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null
	                && AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord() != null) {
	            AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord("");
	        }
        }
        filterPopup.itemAdapter.notifyDataSetChanged();
        filterPopup.itemGrid.setAdapter(filterPopup.itemAdapter);
        applySearchFilter();
	}

	/**
	 * Builds a new popup on every call, listing the current filters and the stored word. The clear
	 * button and stored count are shown only when a leaf is checked or the word is non-empty. Item
	 * clicks either toggle a leaf and refilter or open a submenu for its children. Typing is
	 * coalesced through inputTimer and SearchWordTask, and on dismissal the word and count are
	 * written back to AppData.
	 */
	private void showFilterPopup(final View view) {
        if (searchEnabled) {
    		// The final argument passes the search mode on to the popup.
    		filterPopup = new HotelFilterPopup(this, popupMode, getCurrentFilters().size(), AppData.getInstance().getFilterViewPresentation(), true);
        } else {
    		filterPopup = new HotelFilterPopup(this, popupMode, getCurrentFilters().size(), AppData.getInstance().getFilterViewPresentation(), false);
        }
		// Fill
        boolean selected = false;
        List<FilterItem> filters = getCurrentFilters();
        for (FilterItem filterItem : filters) {
            filterPopup.addItem(filterItem);
            if (filterItem.getChildren().size() > 0) {
                for (FilterItem childItem : filterItem.getChildren()) {
                    if (childItem.checked) {
                        selected = true;
                    }
                }
            } else {
                if (filterItem.checked) {
                    selected = true;
                }
            }
        }
        filterPopup.searchEdit.setText(getCurrentSearchWord());
		if (!getCurrentSearchWord().isEmpty()) {
			selected = true;
		}
		filterPopup.poiFilteredText.setVisibility(View.INVISIBLE);
		String poiNumb = getCurrentPoiFiltered();
		// The stored count is shown only when a filter or word is active and a count was saved
		// earlier.
		if (selected && poiNumb != null) {
			filterPopup.poiFilteredText.setVisibility(View.VISIBLE);
			filterPopup.poiFilteredText.setText(poiNumb);
		}

        filterPopup.listener = new HotelFilterPopup.FilterSelectionListener() {

            @Override
            public boolean onFilterChanged() {
            	applySearchFilter();
                return true;
            }

            @Override
            public boolean onItemClicked(final FilterItem item, Rect location) {
                filterPopup.titleText.setText(item.label);
                // Items with children open a submenu; leaves are toggled directly.
                if (item.getChildren().size() > 0) {
                    // prepare
                    final FilterPopupMenu filter = new FilterPopupMenu(HotelInfoAdvertisementsGridActivity.this, item.label, popupMode);
                    // Snapshot of the children's flags in getChildren order, so the dismiss
                    // listener can tell whether anything changed.
                    if (checkedStates != null) {
                        checkedStates.clear();
                    } else {
                        checkedStates = new ArrayList<Boolean>();
                    }
                    filter.clearButton.setVisibility(View.GONE);
                    for (FilterItem childItem : item.getChildren()) {
                        filter.addItem(childItem);
                        checkedStates.add(childItem.checked);
                        if (childItem.checked) {
                        	filter.clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // register listener for items
                    filter.listener = new FilterPopupMenu.FilterListener() {

                        @Override
                        public boolean onItemSelected(FilterItem filterItem) {
                            // Toggles the tapped child; after unchecking, the clear button stays
                            // only if another child is still checked.
                            if (filterItem.checked) {
                                filterItem.checked = false;
                                boolean selected = false;
                                for (FilterItem item : item.getChildren()) {
                                    if (item.checked) {
                                        selected = true;
                                        filter.clearButton.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                if (!selected) {
                                	filter.clearButton.setVisibility(View.GONE);
                                }
                            } else {
                                filterItem.checked = true;
                                filter.clearButton.setVisibility(View.VISIBLE);
                            }
                            filter.adapter.notifyDataSetChanged();
                            filter.listView.setAdapter(filter.adapter);
                            return true;
                        }
                    };
                    filter.selectAllButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Unchecks every child when all are checked, otherwise checks them
                            // all: with 2 of 3 checked, a tap checks all 3.
                            boolean allTrue = true;
                            for (FilterItem filterItem : item.getChildren()) {
                                if (!filterItem.checked) {
                                    allTrue = false;
                                    break;
                                }
                            }
                            for (FilterItem filterItem : item.getChildren()) {
                                if (allTrue) {
                                    filterItem.checked = false;
                                } else {
                                    filterItem.checked = true;
                                }
                            }
                            if (!allTrue) {
                            	filter.clearButton.setVisibility(View.VISIBLE);
                            } else {
                            	filter.clearButton.setVisibility(View.GONE);
                            }
                            filter.adapter.notifyDataSetChanged();
                            filter.listView.setAdapter(filter.adapter);
                        }
                    });
					filter.okButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							filter.popup.dismiss();
						}
					});
					filter.clearButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							for (FilterItem filterItem : item.getChildren()) {
								filterItem.checked = false;
							}
							filter.clearButton.setVisibility(View.GONE);
							filter.adapter.notifyDataSetChanged();
							filter.listView.setAdapter(filter.adapter);
						}
					});
                    int orientation = getResources().getConfiguration().orientation;
			    	filter.showAtAnchor(view, location);
                    filter.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        	// Compares each child with the snapshot by position; the popup list is
                        	// redrawn and refiltered only if at least one flag differs, so opening
                        	// and closing without changes costs no reload.
                        	if (checkedStates == null) {
                            	return;
                            }
                            boolean check = false;
                            int i = 0;
                            for (FilterItem filterItem : item.getChildren()) {
                            	if (filterItem.checked && !checkedStates.get(i)) {
                            		check = true;
                            		break;
                            	} else if (!filterItem.checked && checkedStates.get(i)) {
                            		check = true;
                            		break;
                            	}
                            	i++;
                            }
                            if (check) {
						    	filterPopup.itemAdapter.notifyDataSetChanged();
						        filterPopup.itemGrid.setAdapter(filterPopup.itemAdapter);
		                    	applySearchFilter();
                            }
                        }
                    });
                } else {
                    // A leaf toggles at once and the list refilters immediately.
                    if (item.checked) {
                        item.checked = false;
                    } else {
                        item.checked = true;
                    }
					filterPopup.itemAdapter.notifyDataSetChanged();
			        filterPopup.itemGrid.setAdapter(filterPopup.itemAdapter);
                	applySearchFilter();
                }
                return true;
            }
        };

    	// Reset so the first keystroke in this new popup starts a task.
    	inputTimer.timestamp = 0;
        filterPopup.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                long now = new Date().getTime();
                // Only a keystroke made while no task is pending starts a SearchWordTask; later
                // keystrokes just move the timestamp, and onAsyncTaskResult resets it to 0 when
                // the task reports back.
                if (inputTimer.timestamp == 0) {
                	inputTimer.timestamp = now;
                    new SearchWordTask(inputTimer, currentNodeId, filterPopup.searchEdit.getText()).execute();
                } else {
                	inputTimer.timestamp = now;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Show
        int orientation = getResources().getConfiguration().orientation;
        filterPopup.showAtAnchor(view, popupMode);
        // Dismiss listener
        filterPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Saves the trimmed word and the shown count for the current scope, map-wide or
                // per node, so reopening the popup restores them.
                if (currentNodeId == null || currentNodeId.isEmpty()) {
               		AppData.getInstance().setMapSearchWordFilter(filterPopup.searchEdit.getText().toString().trim());
               		AppData.getInstance().setMapPOIFiltered(filterPopup.poiFilteredText.getText().toString().trim());
                } else {
                    if (AppData.getInstance().getMapOfNodeFilters() == null) {
                        AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
                    }
                    if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
                        AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
                    }
                    // Handle 'search' field
                    AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord(filterPopup.searchEdit.getText().toString().trim());
                    AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setNbrPOIFiltered(filterPopup.poiFilteredText.getText().toString().trim());
                }
                // Refreshes the header filter icon from the state just saved.
                if (headerView != null) {
                    if (isDismissible()) {
						headerView.setItemIcon(1, R.drawable.filter_128_gold_complete);
                    } else {
						headerView.setItemIcon(1, R.drawable.filter_128_gold_empty);
                    }
                    headerView.adapter.notifyDataSetChanged();
                    headerView.gridView.setAdapter(headerView.adapter);
                }
            }
        });
        // Use clear button visibility
        if (filterPopup.clearButton != null) {
            // The clear button follows the selection state found while filling the popup.
            if (selected) {
            	filterPopup.clearButton.setVisibility(View.VISIBLE);
            } else {
            	filterPopup.clearButton.setVisibility(View.GONE);
            }
        }
    }

	public void showOnMap(View view) {
		// Opens the map with this node, the advList ids as poiList and, only when a filter or word
		// is active, the isFilterAppliedForNode flag.
		openedOnMap = true;
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle b = new Bundle();
        b.putInt("key_route_id", 0);
        b.putString("nodeId", currentNodeId);
        b.putStringArrayList("poiList", advList);
        if (isDismissible()) {
        	b.putBoolean("isFilterAppliedForNode", true);
        }
        intent.putExtras(b);
        startActivity(intent);
    }

    public void showOnMapOrAnimation(View view) {
        // Starts the fade on the tapped view and opens the map at once, without waiting for the
        // animation.
        view.startAnimation(fadeAnimation);
        showOnMap(view);
    }

    @Override
    @Subscribe
    public void onAsyncTaskResult(ResultEvent result) {
        super.onAsyncTaskResult(result);
        if (result.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {
        	if (!skipNextSearch) {
        		applySearchFilter();
        	} else {
        		skipNextSearch = false;
        	}
        	inputTimer.timestamp = 0;
        }
    }

    @Override
	public void onBackPressed() {
    	super.onBackPressed();
		// Applies the reverse slide animation to the transition back.
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}
}
