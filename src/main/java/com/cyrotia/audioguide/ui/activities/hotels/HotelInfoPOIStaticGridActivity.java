/*
 * Shows a destination's points of interest as a grid or list: either a user's favorites or the
 * POIs of one content node, with distances, search and tag filters. onCreate reads the intent
 * extras to pick the mode and column layout, and onStart loads allPois from AppData and binds an
 * adapter to displayedItems. applyFilters then turns the checked FilterItems, price positions and
 * search word into matchingPois, and fills displayedItems in distance order, or in filter order
 * when there is no distance location. Filter lists, search words, counts and the distance sort are
 * kept in AppData, per node id or map-wide, so they outlive the activity, and the filter popup,
 * the gallery search box and search task results all lead to applyFilters. displayedItems and
 * distanceTexts are handed to the adapter and afterwards edited in place, with a notify call after
 * each change, while filteringInProgress makes overlapping applyFilters calls return early.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DismissibleScreen;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelPoiGridAdapter;
import com.cyrotia.audioguide.ui.components.DistancePoiChangeListener;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.FilterPopupMenu;
import com.cyrotia.audioguide.ui.components.hotels.HotelFilterPopup;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tasks.ClosePopupTask;
import com.cyrotia.audioguide.ui.components.tasks.InputTimer;
import com.cyrotia.audioguide.ui.components.tasks.ResultEvent;
import com.cyrotia.audioguide.ui.components.tasks.SearchWordTask;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import crash.log.AppLog;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The activity serves its layout as drawable provider, dismissible filter screen, view-string
 * click target and show-on-map handler. Of the fields below, only random is static, and most
 * filter and sort state is kept in AppData rather than here.
 */
public class HotelInfoPOIStaticGridActivity extends AGActionBarActivity implements DrawableProvider,
		DismissibleScreen, ViewStringCallbacks, OnShowMapListener {

	/**
	 * Shared by all instances and used once per onCreate to draw the five characters of
	 * randomToken.
	 */
	private static SecureRandom random = new SecureRandom();

    protected boolean showingOnMap;
    /**
     * First visible grid position, saved in onStop and passed to scrollToPosition in onStart after
     * applyFilters has refilled the list, so returning to the screen keeps the user's place.
     */
    private int scrollPosition;
	
	/**
	 * Every POI this screen can show. The values of the sorted distance map are indexes into this
	 * list, so its order must not change between sortByDistance and populateSorted; onStart
	 * replaces it on each start.
	 */
	private List<AGPoi> allPois;
	/**
	 * Ids of allPois, rebuilt in onStart. Filter lists are built only while this is non-empty, so
	 * the getMapFilterItems call in onCreate, which runs before onStart, builds none.
	 */
	private List<String> poiIds = new ArrayList();
	/**
	 * POIs that pass the current filters and search word; allocated once and cleared at the start
	 * of each applyFilters rather than replaced.
	 */
	private List<AGPoi> matchingPois;

	/**
	 * Rows given to the adapter. After applyFilters, position 0 holds the synthetic header.
	 * applyFilters and the grouping methods clear and refill this list in place, except in
	 * favorites mode, where onStart points it at allPois.
	 */
	private List<AGPoi> displayedItems = new ArrayList();
	/**
	 * POI id to formatted distance text, written by computeDistance and handed to the adapter;
	 * POIs whose distance could not be computed have no entry.
	 */
	private Map<String, String> distanceTexts = new HashMap();
	
	/**
	 * Coalesces typing in the popup search field. A timestamp of 0 means no SearchWordTask is
	 * pending: the watcher starts a task only then and otherwise just updates the timestamp, and
	 * onAsyncTaskResult resets it to 0 when the task's result event arrives.
	 */
	private InputTimer searchTracker;
	private String searchText;
	
    private HotelPoiGridAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

	private String activityTitleText = null;
    /**
     * Node opened by the nodeId extra, or null; it supplies the title, list style, POI ids,
     * gallery colors and the more-info link.
     */
    public Node node;
    /**
     * POI ids this screen was opened for: favorite keys, the poiList extra, or, filled in by
     * onStart, the node's own ids. onStart creates the adapter only when this is non-null.
     */
    private ArrayList<String> poiList;
    private DistancePoiNotificationView distanceNotification;

	private CardView showOnMapButton;

	/**
	 * Set for nodes whose lview is "ROND"; selects the circle-list column count resource.
	 */
	protected boolean circleList = false;
	/**
	 * Set in favorites mode and for "GALLERY" nodes. Enables the search box, the computed column
	 * count, two-column spans for view type 4 and the trailing more-info row.
	 */
	protected boolean galleryMode = false;
	/**
	 * Default ARGB colors. getDrawable2 overwrites them from the node, the defaults or the
	 * preference overrides, and onStart passes the gradient and font colors to the adapter.
	 */
	private int gradientColor = 0xff616261;
	private int fontColor = 0xffffffff;
	private int bgColor = 0xffe0e0e0;
	/**
	 * Raw poiGridDisplay extra, passed unchanged to the adapter.
	 */
	private String gridDisplay;

	/**
	 * Set by clearFilter just before it empties the popup search field; for the next search
	 * result, onAsyncTaskResult resets it instead of calling applyFilters.
	 */
	private boolean skipNextRefresh;
	/**
	 * When set, clearSearch leaves the screen with onBackPressed instead of rerunning the search.
	 */
	private boolean startedBySearch = false;
	/**
	 * Re-entry guard for applyFilters; while it is set, applyFilters, searchPois and clearSearch
	 * return at once. It is cleared in onCreate, at the end of applyFilters and on the "Executed
	 * TaskRefreshStaticFilteredPOIs" event.
	 */
	private boolean filteringInProgress = false;
	/**
	 * Set by the my_points_key extra. Favorites skip applyFilters in onStart, so their list has no
	 * header row and keeps the order of allPois.
	 */
	private boolean favoritesMode = false;
	
	/**
	 * Five random characters per activity instance. sortByDistance stores the token in AppData
	 * with the sort, and applyFilters re-sorts whenever AppData holds a different token, so a sort
	 * cached by another instance is redone rather than reused.
	 */
	private String randomToken;
	
	/**
	 * Screen width in dp: for example, 1080 px at density 3.0 gives 360.
	 */
	float screenWidthDp;
	/**
	 * Span count of the grid, chosen once in onCreate; full-width rows in the span lookup take all
	 * of it.
	 */
	private int columnCount;
	
    /**
     * The unit suffixes are resolved once, when the instance is constructed, and are reused for
     * every distance text.
     */
    String kmSuffix = ResourceProvider.getStringForCurrentLocale(R.string.distance_km);
    String mSuffix = ResourceProvider.getStringForCurrentLocale(R.string.distance_m);

    /**
     * Reused by computeDistance for every text and emptied before each distance is written.
     */
    StringBuilder distanceBuilder = new StringBuilder();

	/**
	 * Filter popup, created anew by each showSpinnerOverlay call and null until the first one,
	 * which is why applyFilters checks it before touching its views.
	 */
	HotelFilterPopup filterView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees the value during its own
		// onCreate.
		defaultSetupOnCreate = false;
		super.onCreate(savedInstanceState);
		
		displayMetrics = getResources().getDisplayMetrics();
	    hasFilterItem = false;
		filteringInProgress = false;
		LocationTracker.getInstance().restartLocationUpdates2(60000L);
		// Without extras no mode is set and poiList stays null, so onStart falls back to all
		// destination POIs and creates no adapter.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			gridDisplay = extras.getString("poiGridDisplay", null);
			// Favorites mode: the ids come from the keys of the favorites map, the gallery layout
			// is used, and the optional node only supplies the title.
			if (extras.getBoolean("my_points_key")) {
				favoritesMode = true;
				galleryMode = true;
		        hasFilterItem = false;
		        poiList = new ArrayList(FavoritesHelper.getFavoritePois().keySet());
		        currentNodeId = extras.getString("nodeId");
		        if (currentNodeId != null) {
		        	this.node = AppData.getInstance().getNodeById(currentNodeId);
		        	if (this.node != null) {
		        		activityTitleText = this.node.getName();
		        	}
		        }
		        FavoritesHelper.loadFavoritesContainer();
			} else {
		        // The title extra is only a fallback; a node found for nodeId replaces it with the
		        // node's name.
		        activityTitleText = extras.getString("activityTitle");
		        currentNodeId = extras.getString("nodeId");
		        startedBySearch = extras.getBoolean("startedBySearch");
		        if (currentNodeId != null) {
		        	this.node = AppData.getInstance().getNodeById(currentNodeId);
		        	if (this.node != null) {
		        		activityTitleText = this.node.getName();
		        		// Gallery nodes get a FilterWrapper in AppData on their first visit, and
		        		// its search word is normalized from null to "", so the search box reopens
		        		// with the last word searched in this node.
		        		if ("GALLERY".equals(this.node.getLview())) {
		        			galleryMode = true;
		        			
		        			if (AppData.getInstance().getMapOfNodeFilters() == null) {
		        	        	AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
		        	        }
		        			if (AppData.getInstance().getMapOfNodeFilters().get(this.node.getId()) == null) {
		        	        	AppData.getInstance().getMapOfNodeFilters().put(
		        	        			this.node.getId(), new FilterWrapper());
		        	        }
		        	        FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(this.node.getId());
		        			if (fw != null) {
		        				if (fw.getSearchWord() == null) {
		        					fw.setSearchWord("");
		        				}
		        				searchText = fw.getSearchWord();
		        			}
		        		} else if ("ROND".equals(this.node.getLview())) {
		        			circleList = true;
		        		}
		        	}
		        	// The open action is logged whenever a nodeId extra exists, even if no node
		        	// was found for it.
		        	ActionLog l = new ActionLog();
		        	l.setDate(new Date().getTime());
		        	l.setObjecttype(ActionLog.ObjectType.Node);
		        	l.setObjectAction(ActionLog.ObjectAction.Open);
		        	l.setObjectId(currentNodeId);
		        	UserCacheDb.getInstance(this).saveActionLog(l);
		        }
		        // May be null, in which case onStart derives the ids from the node or uses all
		        // destination POIs.
		        poiList = extras.getStringArrayList("poiList");
			}
		}
		setContentView(R.layout.activity_hotel_poi_recycle_grid_static_nd);
		
		distanceNotification = (DistancePoiNotificationView) findViewById(R.id.distanceNotificationView);
        // When the distance reference changes, the distance texts and the stored sort are
        // recomputed and the grid is redrawn; the row order of displayedItems is rebuilt only by
        // the next applyFilters.
        distanceNotification.setDistancePoiChangeListener(new DistancePoiChangeListener() {
			
        	@Override
			public void onDistancePoiChanged() {
        		distanceTexts.clear();
        		sortByDistance(AppData.getInstance().getDistanceLocation());
				adapter.distancesByPoiId = distanceTexts;
				adapter.notifyDataSetChanged();
			}
		});
		distanceNotification.refresh();
		
		// On screen class 2, a visible distance banner gets a fixed height of 60 dp (density times
		// 60 px) and margins on every side except the right.
		if (screenSizeClass == 2 &&
				distanceNotification.getVisibility() == View.VISIBLE) {
			if (screenSizeClass == 2) {
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayMetrics.density * 60f));
		        params.leftMargin = margin;
		        params.bottomMargin = margin;
		        params.topMargin = margin;
		        params.rightMargin = 0;
		        distanceNotification.mainLayout.setLayoutParams(params);
			}
		}
        
		showOnMapButton = (CardView) findViewById(R.id.buttonShowOnMapCV);
		
		// Called for its side effect: AppData's map-wide filter list is created if it is absent,
		// so later map-wide callers find a list.
		getMapFilterItems();

		// This first weight pass uses the visibility set in the layout; applyFilters repeats it
		// after deciding whether the map button shows.
		updateLayoutWeights();

		if (galleryMode) {
			// Favorites hide the search row even though galleryMode is set.
			findViewById(R.id.simpleSearchViewRL).setVisibility(favoritesMode ? View.GONE : View.VISIBLE);
			final EditText searchEdit = (EditText) findViewById(R.id.simpleSearchView);
			// The clear icon shows only while the box holds text.
			searchEdit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					((ImageView) findViewById(R.id.clear_icon)).setVisibility(
							searchEdit.getText().length() == 0 ? View.GONE : View.VISIBLE);
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			});
			
			// clearSearch leaves this flag set when it navigates back from a screen opened by a
			// search; it is consumed here, so the next gallery screen opens with an empty box.
			if(AppData.getInstance().isClearSearch()) {
				searchText = "";
				AppData.getInstance().setClearSearch(false);
			}
			searchEdit.setText(searchText);
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// The literal "NAME" is treated as placeholder text and removed on first
						// focus.
						if (searchEdit.getText().toString().equals("NAME")) {
							searchEdit.setText("");
						}
					}
				}
			});
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// Only the Done action runs the search; for other actions the listener returns
					// false, so they get the default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						searchPois(view);
						return true;
					}
					return false;
				}
			});
		}

	    if (savedInstanceState == null) {
	    	File servicesListCacheFile = new File(DeviceUtils.getStoragePath()
					+ File.separator + "servicesCache.json");
	        // Precedence: (file exists and is non-empty) or network available. The services fragment is
	        // added only on first creation. After recreation the retained fragment is found again
	        // by tag "777" and pointed at the new activity.
	        if (servicesListCacheFile.exists() &&
	        		servicesListCacheFile.length() != 0 || DeviceUtils.isNetworkAvailable()) {
	        	actionBarHelper = new CommonServicesListFragment();
				actionBarHelper.activity = this;
	        	actionBarHelper.setRetainInstance(true);
	        	actionBarHelper.cacheFile = servicesListCacheFile;
		        (getSupportFragmentManager().beginTransaction()).add(R.id.serviceListContainer,
	                	actionBarHelper, "777").commit();
	        } else {
	        	isSoundOn = false;
	        }
	    } else {
			try {
				actionBarHelper = (CommonServicesListFragment)
						getSupportFragmentManager().findFragmentByTag("777");
				if (actionBarHelper != null) {
					actionBarHelper.activity = this;
		        }
			} catch (Exception e) {
			}
		}
		
		beaconVisible = false;
		isDebugShown = AppData.getInstance().isShowPlay();
		
	    // Without a title extra or a node, the localized attractions string is used.
	    String title =  activityTitleText != null ? activityTitleText : getResources().getString(R.string.attractions); 			
	    chooseFilter(title);
	    
	    // Builds randomToken by drawing five characters from the 35-character alphabet, which
	    // gives 35^5 = 52,521,875 possible tokens.
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < 5; i++) {
		    sb.append("0123456789abcdefghiklmnopqrstuvwxyz".charAt(
		    		random .nextInt(
					      "0123456789abcdefghiklmnopqrstuvwxyz"
					        .length()) ));
		}
	    randomToken = sb.toString();
	    
		screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
		// Circle lists and normal lists take the count from integer resources; gallery mode uses
		// the count computed by calculateItemLayout.
		columnCount = 1;
		if (circleList) {
    		columnCount = getResources().getInteger(R.integer.cirle_list_column_number);
		} else {
			if (galleryMode) {
	            columnCount = calculateItemLayout().count;
			} else {
	    		columnCount = getResources().getInteger(R.integer.normal_list_column_number);
			}
		}
		
		recyclerView = (RecyclerView) findViewById(R.id.poiGridRecyclerView);
		recyclerView.setNestedScrollingEnabled(false);
		layoutManager = new GridLayoutManager(this, columnCount);
		layoutManager.setSmoothScrollbarEnabled(true);
		
		for (AGPoi p : displayedItems) {
			p.guiViewType = 3;
		}
		// Text rows (type 1), more-info rows (6) and the header (8) span every column; in gallery
		// mode type 4 spans two columns; any other row, and any position past the end of the list,
		// spans one. With 3 columns, [header, a, b, c, d] lays out as the header alone, then a b
		// c, then d.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				if (position >= displayedItems.size()) {
					return 1;
				} else if (displayedItems.get(position).getEffectiveViewType() == 1 ||
					displayedItems.get(position).getEffectiveViewType() == 6 ||
					displayedItems.get(position).getEffectiveViewType() == 8) {
		    		return columnCount;
		    	} else if (galleryMode && displayedItems.get(position).getEffectiveViewType() == 4) {
		    		return 2;
		    	}
				return 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		// A timestamp of 0 marks that no search task is pending.
		searchTracker = new InputTimer();
		searchTracker.timestamp = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Remembers this node as the last opened page, stored as "node:" plus the id; screens
		// without a nodeId store nothing.
		if (currentNodeId != null) {
			AppPreferences.getInstance().setLastPageId("node:" + currentNodeId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Outside favorites mode, allPois is reloaded from AppData on every start, so returning to
		// the screen picks up data changes.
		if (!favoritesMode) {
			allPois = new ArrayList();
			// The assignment inside the condition copies the node's POI ids into poiList when no
			// ids were passed. A node without POIs leaves poiList non-null but empty, so allPois
			// falls back to all destination POIs and the adapter below is still created; with
			// neither ids nor a node, poiList stays null.
			if (poiList != null || (node != null && !(poiList = new ArrayList(node.getPoiIds())).isEmpty())) {
				allPois = AppData.getInstance().getDestAGPOIsShrunk(poiList);
			} else {
				allPois = AppData.getInstance().getDestAGPOIs();
			}
			poiIds = new ArrayList();
	    	for (AGPoi p : allPois) {
	    		poiIds.add(p.getId());
	    	}
		} else {
			// Favorites bypass filtering: displayedItems becomes the same list as allPois, and
			// only the distance texts are computed.
			allPois = new ArrayList(FavoritesHelper.getFavoritePois().values());
			displayedItems = allPois;
			distanceTexts.clear();
    		sortByDistance(AppData.getInstance().getDistanceLocation());
		}
		
		// Layout metrics for the adapter, with the count forced to the span count chosen in
		// onCreate.
		ScreenLayoutState layoutState = calculateItemLayout();
		layoutState.count = columnCount;
		
		// The same condition applyFilters uses to append the more-info row.
		boolean hasMoreInfo = node != null && node.getMoreInfoLink() != null && node.getMoreInfoLinkTitle() != null; 
		
		// A new adapter is bound on each start to the current displayedItems and distanceTexts;
		// without poiList no adapter is set.
		if (poiList != null) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.backgroundImageLL);
			ImageView iv = (ImageView) findViewById(R.id.activityBackground);
			if (ll != null) {
				if (iv != null) {
					iv.setAlpha(1f);
				}
			}
			adapter = new HotelPoiGridAdapter(this, displayedItems,
					layoutState, distanceTexts, gradientColor, fontColor, hasMoreInfo, gridDisplay);
	        
	        recyclerView.setAdapter(adapter);
	        // Half of the common margin on each side.
	        recyclerView.setPadding(margin / 2, 0, margin / 2, 0);

	        // Screen class 0 gets a 40 dp search bar (40 times density, in px).
	        if (screenSizeClass == 0) {
				findViewById(R.id.simpleSearchViewRL).getLayoutParams().height =
						(int) (40f * displayMetrics.density);
	        }
		}
		if (!favoritesMode) {
			// The saved scroll position is restored only after applyFilters has refilled
			// displayedItems.
			applyFilters();
			layoutManager.scrollToPosition(scrollPosition);
			// The header's filter icon shows, through isDismissible, whether any filter or search
			// word is active.
			if (headerView != null) {
				headerView.setItemIcon(1,
						isDismissible() ? R.drawable.filter_128_gold_complete : R.drawable.filter_128_gold_empty);
				headerView.adapter.notifyDataSetChanged();
				headerView.gridView.setAdapter(headerView.adapter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (layoutManager != null) {
			// Saved here so onStart can scroll back to the same row.
			scrollPosition = layoutManager.findFirstVisibleItemPosition();
		}
	}

	/**
	 * Checked states of a sub-popup's children, recorded in child order when the sub-popup opens;
	 * its dismiss listener compares against them to decide whether to filter again.
	 */
	List<Boolean> previousSelection;
	/**
	 * Rebuilds matchingPois and displayedItems from the saved search word, the checked FilterItems
	 * and the price selection, then updates the popup counter, the clear button, the more-info row
	 * and the map button. It runs from onStart, the filter popup, searchPois, clearFilter and
	 * search task results, and returns at once while another run is in progress.
	 */
	final void applyFilters() {
		if (filteringInProgress) {
			return;
		}
		filteringInProgress = true;
		
		// The search word comes from the node's FilterWrapper on node screens and from the
		// map-wide word otherwise; a missing word means no text filter.
		String searchWord = "";

		
		if (this.currentNodeId != null && !this.currentNodeId.isEmpty()) {
			if (AppData.getInstance().getMapOfNodeFilters() != null) {
				FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(this.currentNodeId);
				if (fw != null) {
					searchWord = fw.getSearchWord() != null ? fw.getSearchWord() : "";
				}
			}
		} else if (AppData.getInstance().getMapSearchWordFilter() != null) {
			searchWord = AppData.getInstance().getMapSearchWordFilter();
		}
		// allowedIds collects POI ids from checked filters. pricesSelected holds the 1-based
		// positions, as strings, of checked price children, and priceStr maps each position to the
		// POI ids filed under that price.
		Set<String> allowedIds = new HashSet();
		List<String> pricesSelected = new ArrayList();
		Map<String, Set<String>> priceStr = new HashMap();
		boolean selectedForSpinner = false;
		int priceCount = 1;
        for (FilterItem item : getFilterItems()) {
        	// Node screens also honor a parent item's own checked flag and the price category
        	// item; the plain child pass below runs on every screen.
        	if (currentNodeId != null) {
            	// A checked item narrows to its checked children. With tags {a,b,c}, child X {a}
            	// checked and child Y {b} unchecked, only {a} is allowed; with no child checked,
            	// ids stays null and all of {a,b,c} are allowed.
            	if (item.checked && !item.key.equals(currentNodeId + "_pricecategory")) {
            		Set<String> ids = null;
            		if (item.enabled || (item.children != null && item.children.size() > 0)) {
            			// priceCount restarts at 1 for each item, so the n-th child of every item
            			// files its tags under key "n" when it is a price child. Tags are filed
            			// whether or not the child is checked.
            			priceCount = 1;
            			for (FilterItem child : item.children) {
            				if (child.checked) {
                				if (ids == null) {
                					ids = new HashSet();
                				}
            					if (child.tags != null) {
                					ids.addAll(child.tags);
                				}
            				}
            				// Only children made by createPriceCategoryItem carry a "coin_"
            				// nodeId. In items from buildFilters they sit at positions 1 to 5,
            				// ahead of the tag children, so the tag children that follow count on
            				// from 6.
            				if (child.tags != null && child.nodeId != null && child.nodeId.startsWith("coin_")) {
                				if (priceStr.get(String.valueOf(priceCount)) != null) {
                					priceStr.get(String.valueOf(priceCount)).addAll(child.tags);
                				} else {
                					priceStr.put(String.valueOf(priceCount), new HashSet(child.tags));
                				}
            				}
            				priceCount++;
            			}
            		}
        			if (ids == null) {
        				allowedIds.addAll(item.tags);
        			} else {
        				allowedIds.addAll(ids);
        			}
        			// Any checked item counts as an active selection, which later hides unmatched
        			// POIs and brings up the no-results row when nothing matches.
        			selectedForSpinner = true;
            	}
            	// The price category item from addPriceCategoryFilter. Each checked child records
            	// its position, so checking the second and fourth children gives pricesSelected
            	// ["2", "4"], and the child's tags are merged into priceStr.
            	if (item.key.equals(currentNodeId + "_pricecategory")) {
            		priceCount = 1;
            		for (FilterItem child : item.children) {
        				if (child.checked) {
        					pricesSelected.add(String.valueOf(priceCount));
            				if (child.tags != null) {
                				if (priceStr.get(String.valueOf(priceCount)) != null) {
                					priceStr.get(String.valueOf(priceCount)).addAll(child.tags);
                				} else {
                					priceStr.put(String.valueOf(priceCount), new HashSet(child.tags));
                				}
            				}
        				}
        				priceCount++;
            		}
            	}
        	}
        	// Every checked child adds its tags, price children included, so checking a price that
        	// has POIs already makes allowedIds non-empty and the allowedIds branch below does the
        	// filtering.
        	for (FilterItem child : item.getChildren()) {
        		if (child.checked) {
        			if (child.tags != null) {
        				allowedIds.addAll(child.tags);
        			}
        			selectedForSpinner = true;
        		}
        	}
    	}
        if (matchingPois == null) {
        	matchingPois = new ArrayList();
        }
        matchingPois.clear();
		// Reused buffer for the city-plus-street text of each POI.
		StringBuilder sb = new StringBuilder();
		int count = 0;
		// With allowedIds, candidates are looked up in AppData by id, so they are not limited to
		// allPois.
		if (allowedIds.size() > 0) {
			for (String i : allowedIds) {
				// With no price selected, every id passes; otherwise the id must be filed under at
				// least one selected position, so pricesSelected ["2"] keeps only ids in
				// priceStr.get("2").
				boolean doIt = pricesSelected.size() > 0 ? false : true;
				if (pricesSelected.size() > 0) {
					for (String price : pricesSelected) {
						if (priceStr.get(price) != null && 
								priceStr.get(price).contains(i)) {
							doIt = true;
							break;
						}
					}
				}
				if (doIt) {
					AGPoi poi = AppData.getInstance().getAGPoiById(i);
					// The title test ignores case: the title is lowercased with the configured
					// locale and the word with the default locale. An empty word matches every
					// POI.
					if (poi != null) {
						if ((searchWord.isEmpty() || (poi.poi.getTitle() != null && 
								poi.poi.getTitle()
								.toLowerCase(getResources().getConfiguration().locale).
									contains(searchWord.toLowerCase())))) {
		                    matchingPois.add(poi);
						} else {
							// A POI that fails the title test can still match on the city followed
							// directly by the street: city "Alpha" and street "Main 1" give
							// "alphamain 1". A POI without a contact is skipped.
							if (poi.poi.getContact() == null) {
								continue;
							}
	    					Contact contact = poi.poi.getContact();
		                    boolean popoiPicked = false;
		                    if (contact.getCity() != null && contact.getStreet() != null) {
			                    try {
			                    	sb.delete(0, sb.length());
			                    	sb.append(contact.getCity());
			                    	sb.append(contact.getStreet());
			                    	// A concatenation that is blank or contains the text "null" is
			                    	// not searched.
			                    	if (!sb.toString().trim().isEmpty() && 
			                    			!sb.toString().trim().contains("null")) {
				                    	if (sb.toString().toLowerCase(getResources().getConfiguration().locale)
				                        				.contains(searchWord.toLowerCase())) {
			                                matchingPois.add(poi);
			                                popoiPicked = true;
				                    	}
			                    	}
			                    } catch (Exception e) {
			                    }
		                    }
		                    if (!popoiPicked) {
		                    	continue;
		                    }
		                }
						// Counts the POIs added to matchingPois; the count is shown in the popup
						// counter.
						count++;
					}
				}
		    }
			if (filterView != null) {
				if (filterView.poiFilteredText != null) {
					filterView.poiFilteredText.setText(String.valueOf(count));
				}
			}
	    } else {
	    	// Without allowedIds, a search word or price selection filters allPois directly. With
	    	// neither, nothing is added to matchingPois and the counter shows the size of allPois.
	    	int itemsLoaded = 0;
	    	if (!searchWord.isEmpty() || pricesSelected.size() > 0) {
		    	// show filtered items only
		    	for (AGPoi it : allPois) {
		    		// The same price rule as above, tested with each POI's own id.
		    		boolean doIt = pricesSelected.size() > 0 ? false : true;
					if (pricesSelected.size() > 0) {
						for (String price : pricesSelected) {
							if (priceStr.get(price) != null && 
									priceStr.get(price).contains(it.getId())) {
								doIt = true;
								break;
							}
						}
					}

		    		if (doIt) {
				    	// An empty word matches any titled POI here, so a price-only selection
				    	// keeps every titled POI filed under a selected price.
				    	if (it.poi.getTitle() != null &&
				    				it.poi.getTitle().toLowerCase(getResources().getConfiguration().locale).
				    					contains(searchWord.toLowerCase())) {
				    		matchingPois.add(it);
				    	} else if (it.poi.getContact() != null) {
	    					Contact contact = it.poi.getContact();
		                    boolean popoiPicked = false;
		                    if (contact.getCity() != null && contact.getStreet() != null) {
			                    try {
			                    	sb.delete(0, sb.length());
			                    	sb.append(contact.getCity());
			                    	sb.append(contact.getStreet());
			                    	if (!sb.toString().trim().isEmpty() && 
			                    			!sb.toString().trim().contains("null")) {
				                    	if (sb.toString().toLowerCase(getResources().getConfiguration().locale)
				                        				.contains(searchWord.toLowerCase())) {
				    	                    matchingPois.add(it);
				                                popoiPicked = true;
				                    	}
			                    	}
			                    } catch (Exception e) {
			                    }
		                    }
				    		if (pricesSelected.size() > 0) {
			            	    if (!popoiPicked) {
			            	    	continue;
			            	    }
			            	} else if (!popoiPicked) {
		                		continue;
		                	}
		                } else if (pricesSelected.size() == 0) {
	                		continue;
	                	}
			            itemsLoaded++;
				    }
			    }
		    	// A search word or price selection counts as active even when no item is checked.
		    	selectedForSpinner = true;
	    	} else {
	    		// show all items
		    	itemsLoaded = allPois.size();
		    }
			if (filterView != null) {
				if (filterView.poiFilteredText != null) {
					filterView.poiFilteredText.setText(String.valueOf(itemsLoaded));
				}
			}
	    }
		// Index 1, the no-results text, is what the populate methods show when nothing matches.
		String[] strings = new String[]{
                getResources().getString(R.string.search_results),
                getResources().getString(R.string.search_no_results),
                getResources().getString(R.string.out_of_search_results)};
		// The list is reset to the header alone and the adapter is told at once, before rows are
		// appended one by one with notifyItemInserted.
		displayedItems.clear();
		AGPoi startItem = createHeaderItem();
		displayedItems.add(startItem);
	    if (adapter != null) {
	    	adapter.notifyDataSetChanged();
	    }

		// The cached sort, node-scoped or map-wide like the search word.
		Map<Integer, Integer> sorted = null;
		if (currentNodeId != null && !currentNodeId.isEmpty()) {
			if (AppData.getInstance().getMapOfNodeFilters() != null &&
					AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null) {
				sorted = AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSortedDistanceMap();
			}
		} else {
			sorted = AppData.getInstance().getSortedDistanceMap();
		}
	    // myPos is the location the cached sort was made for, stored by sortByDistance; curPos is
	    // the current distance reference.
	    LatLng myPos = AppData.getInstance().getLastUserLocation();
	    LatLng curPos = AppData.getInstance().getDistanceLocation();
	    String locToken = AppData.getInstance().getRandomToken();
	    
	    if (curPos != null) {
	        // The cached sort is redone when it is missing, has no recorded location, carries a
	        // different token, or the reference moved more than 100 m from where it was made: a
	        // 150 m move re-sorts, an 80 m move reuses it.
	        if (sorted == null || myPos == null ||
	    	    		locToken == null || !locToken.equals(randomToken) || 
        	    (int) GeoMath.haversineDistance(myPos.getLat(), myPos.getLng(),
							curPos.getLat(), curPos.getLng()) > 100) {
	        	distanceTexts.clear();
	        	sortByDistance(curPos);
	        }

	        // With a distance reference the rows come in distance order; without one they come in
	        // filter order.
	        populateSorted(selectedForSpinner, strings);
	    } else {
	    	populateUnsorted(selectedForSpinner, strings);
	    }
	    filteringInProgress = false;
		if (filterView != null) {
			if (filterView.clearButton != null) {
				filterView.clearButton.setVisibility(selectedForSpinner ? View.VISIBLE : View.GONE);
			}
		}
		if (filterView != null) {
			if (filterView.poiFilteredText != null) {
				filterView.poiFilteredText.setVisibility(selectedForSpinner ? View.VISIBLE : View.INVISIBLE);
			}
		}
		// Gallery node screens end with a more-info row when the node has both a link and a link
		// title; it is added after the grouping, so it stays last.
		if (galleryMode && poiList != null && node != null) {
			if (node.getMoreInfoLink() != null && node.getMoreInfoLinkTitle() != null) {
	    		AGPoi poi = createMoreInfoItem(node.getMoreInfoLinkTitle());
	    		displayedItems.add(poi);
	    		if (adapter != null) {
	                adapter.notifyItemInserted(displayedItems.size() - 1);
	    		}
			}
		}
	    // The map button shows when any row other than a more-info row is flagged for the map.
	    showOnMapButton.setVisibility(hasMapPoi(displayedItems) ? View.VISIBLE : View.GONE);
	    // The weights depend on the button visibility just set.
	    updateLayoutWeights();
	}

	/**
	 * Synthetic header row of view type 8, full width in the span lookup, with a placeholder
	 * location of (1, 1) and no id set here.
	 */
	private static AGPoi createHeaderItem() {
		Poi poi = new Poi();
		poi.setLocation(new LatLng(1, 1));
		AGPoi startItem = new AGPoi(poi);
		startItem.guiViewType = 8;
		return startItem;
	}
	
	/**
	 * Keeps only the POIs of the current subdestination: those whose subdestination id equals its
	 * node id or, when they have none, whose destination id equals the node's location
	 * destination. After a fresh header, non-web POIs come first and web POIs second; every other
	 * row is dropped, and the list stays untouched when the node is unknown.
	 */
	private void keepSubdestinationPois() {
    	List<AGPoi> htlPois = new ArrayList();
    	List<AGPoi> webPois = new ArrayList();
    	List<AGPoi> htlOtherPois = new ArrayList();
    	List<AGPoi> webOtherPois = new ArrayList();

		Node node = AppData.getInstance().getNodeById(
    			AppData.getInstance().getCurrentSubdestinationId());
    	if (node == null) {
    		return;
    	}
    	boolean condition;
		for (AGPoi it : displayedItems) {
			if (it.poi.getSubDestinationNodeId() != null &&
					!it.poi.getSubDestinationNodeId().isEmpty()) {
				condition = it.poi.getSubDestinationNodeId().equals(node.getId());
			} else {
		    	if (node.getLocation() == null || node.getLocation().getDestinationId() == null) {
		    		condition = false;
		    	} else {
					condition = node.getLocation().getDestinationId().equals(it.poi.getDestinationId());
		    	}
			}
			if (condition) {
				if (PoiViewType.web.equals(it.poi.getViewType())) {
					webPois.add(it);
				} else {
					htlPois.add(it);
				}
			} else {
				if (PoiViewType.web.equals(it.poi.getViewType())) {
					webOtherPois.add(it);
				} else {
					htlOtherPois.add(it);
				}
			}
		}
		String hotelsText = node.getName();
		if (node.getLocation() != null &&
				node.getLocation().getName() != null &&
					!node.getLocation().getName().isEmpty()) {
			hotelsText = node.getLocation().getName();
		}
		
		displayedItems.clear();
		AGPoi startItem = createHeaderItem();
		displayedItems.add(startItem);
		displayedItems.addAll(htlPois);
		displayedItems.addAll(webPois);
	}

	/**
	 * Regroups displayedItems as header, non-web POIs, then web POIs, keeping order within each
	 * group.
	 */
	private void groupWebPoisLast() {
    	List<AGPoi> htlPois = new ArrayList();
    	List<AGPoi> webPois = new ArrayList();
		for (AGPoi it : displayedItems) {
			// The previous header is skipped because a new one is put first below.
			if (it.guiViewType == 8) {
				continue;
			}
			if (PoiViewType.web.equals(it.poi.getViewType())) {
				webPois.add(it);
				continue;
			} else {
				htlPois.add(it);
			}
		}
		displayedItems.clear();
		AGPoi startItem = createHeaderItem();
		displayedItems.add(startItem);
		displayedItems.addAll(htlPois);
		displayedItems.addAll(webPois);
	}
	
	/**
	 * Moves rows of effective view type 5 behind an empty full-width text row, keeping the order
	 * inside each group: [header, a(5), b, c(5)] becomes [header, b, blank row, a, c]. Without
	 * type 5 rows no separator is added.
	 */
	private void groupType5PoisLast() {
		List<AGPoi> readPois = new ArrayList();
		List<AGPoi> unreadPois = new ArrayList();
		for (AGPoi it : displayedItems) {
			if (it.guiViewType == 8) {
				continue;
			}
			if (it.getEffectiveViewType() == 5) {
				unreadPois.add(it);
			} else {
				readPois.add(it);
			}
		}
		
		displayedItems.clear();
		AGPoi startItem = createHeaderItem();
		displayedItems.add(startItem);
		displayedItems.addAll(readPois);
		if (!unreadPois.isEmpty()) {
			AGPoi poi = createTextRowItem("");
			
			displayedItems.add(poi);
			displayedItems.addAll(unreadPois);
		}
	}
	
	/**
	 * Full-width text row of view type 1, used for the no-results message and the empty separator.
	 */
	private static AGPoi createTextRowItem(String title) {
		Poi p = new Poi();
		p.setTitle(title);
		p.setLocation(new LatLng(1, 1));
		AGPoi startItem = new AGPoi(p);
		startItem.guiViewType = 1;
		return startItem;
	}
	
	/**
	 * More-info row of view type 6: full width in the span lookup and ignored by hasMapPoi.
	 */
	private static AGPoi createMoreInfoItem(String title) {
		Poi p = new Poi();
		p.setTitle(title);
		p.setLocation(new LatLng(1, 1));
		AGPoi startItem = new AGPoi(p);
		startItem.guiViewType = 6;
		return startItem;
	}
	
	/**
	 * Filter items live in AppData, so checked states survive leaving the screen: map-wide screens
	 * share one list, and node screens have one list per node id.
	 */
	private List<FilterItem> getFilterItems() {
		if (currentNodeId == null || currentNodeId.isEmpty()) {
			return getMapFilterItems();
		}
		return getNodeFilterItems();
	}
	
    /**
     * Builds the map-wide list only while it is empty, and only when POI ids exist and
     * hasFilterItem is set; once filled, the list is returned unchanged. The filtering by this
     * screen's POI ids runs on a clone of the shared tag cache rather than on the cache object
     * itself.
     */
    private List<FilterItem> getMapFilterItems() {
    	if (AppData.getInstance().getMapFilter() == null ||
    			AppData.getInstance().getMapFilter().isEmpty()) {
	        if (AppData.getInstance().getMapFilter() == null) {
	        	AppData.getInstance().setMapFilter(new ArrayList<FilterItem>());
	        }
	        if (!poiIds.isEmpty() && hasFilterItem) {
	        	try {
	        		PoiTagIndex tagIndexByPois = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
	        		tagIndexByPois.filterByPoiIds(new HashSet(poiIds));
	        		tagIndexByPois.reduceTreeLevels();
					buildFilters(tagIndexByPois, null);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
	        }
    	}
        return AppData.getInstance().getMapFilter();
    }

    /**
     * The same lazy build for one node: its wrapper and list are created on demand. When the
     * node's subtree is a price category, the price item is added before buildFilters appends the
     * tag items, so it comes first.
     */
    private List<FilterItem> getNodeFilterItems() {
    	if (AppData.getInstance().getMapOfNodeFilters() == null) {
        	AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
        	AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
        }
    	if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems() == null) {
        	AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setListOfItems(new ArrayList<FilterItem>());
        }
    	if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems().isEmpty() && !poiIds.isEmpty()) {
	        if (hasFilterItem) {
	        	try {
	        		PoiTagIndex tagIndexByPois = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
	        		tagIndexByPois.filterByPoiIds(new HashSet(poiIds));
	        		if (node != null) {
	        			// The node's subtree is looked up before reduceTreeLevels runs on the
	        			// index.
	        			PoiTagIndex nodeTagIndex = tagIndexByPois.getChildTagRecursive(node.getKey());
	    	        	// check for price category existence
	    	        	if (nodeTagIndex != null && nodeTagIndex.isPriceCategory()) {
	    	        		addPriceCategoryFilter(nodeTagIndex);
	    	        	}
	        		}
	        		tagIndexByPois.reduceTreeLevels();
					buildFilters(tagIndexByPois, currentNodeId);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
	        }
    	}
        return AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems();
    }

    /**
     * Price child for position price. Its "coin_" nodeId is how applyFilters recognizes price
     * children, and its tags are null when no POI has that price.
     */
    private static FilterItem createPriceCategoryItem(String key, int price, List<String> list) {
    	FilterItem priceItem1 = new FilterItem();
		priceItem1.key = key;
		priceItem1.nodeId = "coin_" + price;
		priceItem1.depth = 100;
		priceItem1.size = 200;
		priceItem1.tags = list;

		return priceItem1;
    }
    
	/**
	 * Appends one FilterItem per top-level tag whose dictionary node resolves while a destination
	 * is loaded, labelled with the node's name and holding the tag's POI ids. A price-category tag
	 * first gets five price children for positions 1 to 5, then each child tag whose node resolves
	 * is appended. Items are added, not replaced, which is why callers run this only on an empty
	 * list.
	 */
	private static List<FilterItem> buildFilters(PoiTagIndex tagIndexByPois, String nodeId) {
		if (!tagIndexByPois.getChildTags().isEmpty()) {
			for (String key : tagIndexByPois.getChildTags().keySet()) {
				PoiTagIndex tagIndexItem = tagIndexByPois.getChildTags().get(key);
        		// Tags without a dictionary node id, or whose node is not found, are skipped
        		// entirely.
        		if (tagIndexItem.getDictionaryNodeId() != null) {
    				Node n1 = AppData.getInstance().getNodeById(tagIndexItem.getDictionaryNodeId());
    				if (AppData.getInstance().getDestination() != null && n1 != null) {
	        			
		    			FilterItem item = new FilterItem();
	    				item.nodeId = tagIndexItem.getDictionaryNodeId();
	    				item.enabled = tagIndexItem.isPriceCategory();
	    				// one child item per price category 1..5
	    				if (tagIndexItem.getPriceCategoryIndex() != null) {
	    	    			item.children = new ArrayList();
	    	    			List<String> list = null;
	    	    			for (int i = 1; i < 6; i++) {
	    	    				if (tagIndexItem.getPriceCategoryIndex() != null &&
	    	    						tagIndexItem.getPriceCategoryIndex().get(i) != null) {
	    	    					list = new ArrayList(tagIndexItem.getPriceCategoryIndex().get(i));
	    	    				} else {
	    	    					list = null;
	    	    				}
	    		    			FilterItem priceCategory = createPriceCategoryItem(key, i, list);
		    	    			item.children.add(priceCategory);
	    	    			}
	    				}
	
		    			item.label = n1.getName();
		    			item.key = key;
		    			item.tags = new ArrayList(tagIndexItem.getPoiIds());
						for (String childKey : tagIndexItem.getChildTags().keySet()) {
							PoiTagIndex child = tagIndexItem.getChildTags().get(childKey);
							
							Node n2 = AppData.getInstance().getNodeById(child.getDictionaryNodeId());
			        		if (n2 != null) {
				        		FilterItem itemChild = new FilterItem();
				        		itemChild.nodeId = child.getDictionaryNodeId();
				    			itemChild.label = n2.getName();
				    			itemChild.key = childKey;
								itemChild.tags = new ArrayList(child.getPoiIds());
		        				item.getChildren().add(itemChild);
			        		}
						}
		                List<FilterItem> listOfItems = AppData.getInstance().getMapFilter();
	    		        if (nodeId != null) {
	    		        	listOfItems = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
	    		        }
	        			listOfItems.add(item);
    				}
        		}
            }
		}
        List<FilterItem> listOfItems = AppData.getInstance().getMapFilter();
        if (nodeId != null) {
        	listOfItems = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
        }
		return listOfItems;
	}

    /**
     * Adds the price item keyed by currentNodeId plus "_pricecategory". It always has five
     * children, for prices 1 to 5 in that order, matching the positions applyFilters counts.
     */
    private void addPriceCategoryFilter(PoiTagIndex tagIndexItem) {
		FilterItem item = new FilterItem();
		item.nodeId = tagIndexItem.getDictionaryNodeId();
		item.enabled = tagIndexItem.isPriceCategory();
		item.children = new ArrayList();
		List<String> list = null;
		for (int i = 1; i < 6; i++) {
			if (tagIndexItem.getPriceCategoryIndex() != null && 
					tagIndexItem.getPriceCategoryIndex().get(i) != null) {
				list = new ArrayList(tagIndexItem.getPriceCategoryIndex().get(i));
			} else {
				list = null;
			}
			FilterItem priceCategory = createPriceCategoryItem(
					this.currentNodeId + "_pricecategory", i, list);
			item.children.add(priceCategory);
		}
		item.key = this.currentNodeId + "_pricecategory";
        // Called only from getNodeFilterItems, where currentNodeId is set, so the item goes into
        // that node's list.
        List<FilterItem> listOfItems = AppData.getInstance().getMapFilter();
        if (currentNodeId != null) {
        	listOfItems = AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getListOfItems();
        }
		listOfItems.add(item);
    }
    
    /**
     * Returns "" rather than null, because each getter stores "" for a missing word.
     */
    private String getSavedSearchWord() {
		if (currentNodeId == null || currentNodeId.isEmpty()) { 
        	return getMapSearchWordFilter();
        }
    	return getNodeSearchWord();
	}

	private static String getMapSearchWordFilter() {
		if (AppData.getInstance().getMapSearchWordFilter() == null) {
            AppData.getInstance().setMapSearchWordFilter("");
        }
        return AppData.getInstance().getMapSearchWordFilter();
	}
    
    /**
     * Creates the node's wrapper and an empty word as a side effect, so even a read leaves an
     * entry in AppData.
     */
    private String getNodeSearchWord() {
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

    /**
     * Count text saved when the popup was last dismissed; node screens get null while no wrapper
     * exists.
     */
    private String getPoiCountText() {
    	if (currentNodeId != null && !currentNodeId.isEmpty()) {
    		return getNodeCountText();
    	}
    	return AppData.getInstance().getMapPOIFiltered();
	}

	private String getNodeCountText() {
    	if (AppData.getInstance().getMapOfNodeFilters() != null &&
    			AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null) {
    		return AppData.getInstance().getMapOfNodeFilters().get(
    				currentNodeId).getNbrPOIFiltered();
    	}
    	return null;
	}

	/**
	 * Applies only on screen class 2. The banner takes the full row when the map button is gone,
	 * and the map button does when the banner is gone; otherwise portrait splits 0.6 / 0.4.
	 * Landscape keeps the layout's weights.
	 */
	// true when one of the items can be shown on the map
	private static boolean hasMapPoi(List<AGPoi> items) {
		for (AGPoi item : items) {
			// More-info rows are excluded even if their Poi is flagged.
			if (item.guiViewType != 6 && item.poi.isShowOnMap()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The layout params are cast to LinearLayout.LayoutParams, so on screen class 2 both views
	 * must sit in a LinearLayout.
	 */
	private void updateLayoutWeights() {
		if (screenSizeClass == 2 && distanceNotification != null) {
			// A banner that fills the row gets margins on all four sides, unlike the zero right
			// margin set in onCreate.
			if (showOnMapButton.getVisibility() == View.GONE) {
				((LinearLayout.LayoutParams) distanceNotification.getLayoutParams()).weight = 1f;
				ViewGroup.LayoutParams layoutParams = distanceNotification.getLayoutParams();
				if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
					params.leftMargin = margin;
					params.topMargin = margin;
					params.rightMargin = margin;
					params.bottomMargin = margin;
					distanceNotification.requestLayout();
				}
				return;
			}
			if (distanceNotification.getVisibility() == View.GONE) {
				((LinearLayout.LayoutParams) showOnMapButton.getLayoutParams()).weight = 1f;
				return;
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				((LinearLayout.LayoutParams) distanceNotification.getLayoutParams()).weight = 0.6f;
				((LinearLayout.LayoutParams) showOnMapButton.getLayoutParams()).weight = 0.4f;
			}
		}
	}

	/**
	 * Returns the whole meters to position and records a text in distanceTexts, or returns -1
	 * without a text when position is null or the calculation throws. A POI less than 1 m away
	 * returns 0 but is written as 1 meter.
	 */
	private int computeDistance(AGPoi poi, LatLng position) {
		int distance = -1;
		if (position != null) {
			double meters;
			try {
				meters = GeoMath.haversineDistance(poi.location.getLat(), poi.location.getLng(),
						position.getLat(), position.getLng());
				distance = (int) meters;
				if (distance == 0) {
					meters = 1.0;
				}
			} catch (Exception e) {
				return distance;
			}
			try {
				distanceBuilder.delete(0, distanceBuilder.length());
				// Splits into kilometers and the remaining meters: 2345.6 m gives "2", the km
				// suffix, a space, then "345" and the m suffix, while 2000.4 m gives only "2", the
				// km suffix and a trailing space.
				int km = (int) (meters / 1000.0);
				int m = (int) (meters % 1000.0);
				if (km > 0) {
					distanceBuilder.append(km);
					distanceBuilder.append(kmSuffix);
					distanceBuilder.append(" ");
				}
				if (m > 0) {
					distanceBuilder.append(m);
					distanceBuilder.append(mSuffix);
				}
				distanceTexts.put(poi.getId(), distanceBuilder.toString());
			} catch (Exception e) {
			}
		}
		return distance;
	}

	/**
	 * Builds a TreeMap from truncated distance to index in allPois, so iterating it visits POIs
	 * nearest first, and stores it in AppData with the reference location and randomToken for
	 * applyFilters to reuse. When allPois is null, the cache, location and token are cleared,
	 * which makes the next applyFilters sort again.
	 */
	private void sortByDistance(LatLng position) {
		if (allPois != null) {
			Map<Integer, Integer> distanceMap = new HashMap();
			int index = 0;
			for (AGPoi poi : allPois) {
				if (poi != null) {
					int distance = computeDistance(poi, position);
					// A distance of 0 becomes 1; failures stay at -1 and therefore sort first.
					if (distance == 0) {
						distance = 1;
					}
					// poi.distance keeps the value before any shift below.
					poi.distance = distance;
					// equal distances are shifted to the next free key, at most 29 steps
					boolean placed = true;
					// Three POIs at 120 m get keys 120, 121 and 122, and a later POI at 121 then
					// lands on 123. If keys d to d+29 are all taken, the POI is left out of the
					// map and so out of the sorted list.
					if (distanceMap.containsKey(distance)) {
						placed = false;
						for (int attempt = 0; attempt < 30; attempt++) {
							if (!distanceMap.containsKey(distance)) {
								placed = true;
								break;
							}
							distance++;
						}
					}
					if (placed) {
						distanceMap.put(distance, index);
					}
					index++;
				}
			}
			if (currentNodeId != null && !currentNodeId.isEmpty()) {
				if (AppData.getInstance().getMapOfNodeFilters() == null) {
					AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
				}
				if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
					AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
				}
				AppData.getInstance().getMapOfNodeFilters().get(currentNodeId)
						.setSortedDistanceMap(new TreeMap(distanceMap));
			} else {
				AppData.getInstance().setSortedDistanceMap(new TreeMap(distanceMap));
			}
			// This location and token are what applyFilters compares against to decide whether
			// this sort can be reused.
			AppData.getInstance().setLastUserLocation(position);
			AppData.getInstance().setRandomToken(randomToken);
		} else {
			if (currentNodeId != null && !currentNodeId.isEmpty()) {
				if (AppData.getInstance().getMapOfNodeFilters() == null) {
					AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
				}
				if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
					AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
				}
				AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSortedDistanceMap(null);
			} else {
				AppData.getInstance().setSortedDistanceMap(null);
			}
			AppData.getInstance().setLastUserLocation(null);
			AppData.getInstance().setRandomToken(null);
		}
	}

	/**
	 * Walks the stored sort nearest first, building a new AGPoi from each allPois entry. Matched
	 * POIs are shown, plus every other POI only when no filter is active, and the rows are then
	 * grouped. Without a stored sort it hands over to populateUnsorted.
	 */
	private void populateSorted(boolean selectedForSpinner, String[] strings) {
		Map<Integer, Integer> sorted;
		if (currentNodeId != null && !currentNodeId.isEmpty()) {
			if (AppData.getInstance().getMapOfNodeFilters() != null &&
					AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null) {
				sorted = AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSortedDistanceMap();
			} else {
				sorted = null;
			}
		} else {
			sorted = AppData.getInstance().getSortedDistanceMap();
		}
		if (sorted == null) {
			populateUnsorted(selectedForSpinner, strings);
			return;
		}
		List<AGPoi> matchedPois = new ArrayList();
		List<AGPoi> otherPois = new ArrayList();
		for (Map.Entry<Integer, Integer> entry : sorted.entrySet()) {
			Integer value = entry.getValue();
			try {
				AGPoi poi = new AGPoi(allPois.get(value.intValue()));
				// Membership is tested with the original allPois object, since the new AGPoi is a
				// separate instance.
				if (matchingPois.contains(allPois.get(value))) {
					matchedPois.add(poi);
				} else {
					otherPois.add(poi);
				}
			} catch (Exception e) {
				AppLog.error("HotelInfoPOIStaticGridActivity", "Exception!!!", e);
			}
		}
		// With no filter active, matchingPois is empty and all POIs arrive below through otherPois
		// in distance order. With a filter active and no match, the no-results row is shown
		// instead.
		if (!matchingPois.isEmpty()) {
			for (AGPoi poi : matchedPois) {
				displayedItems.add(poi);
				if (adapter != null) {
					adapter.notifyItemInserted(displayedItems.size() - 1);
				}
			}
		} else if (selectedForSpinner) {
			AGPoi poi = createTextRowItem(strings[1]);
			displayedItems.add(poi);
			if (adapter != null) {
				adapter.notifyItemInserted(displayedItems.size() - 1);
			}
		}
		if (!selectedForSpinner) {
			for (AGPoi poi : otherPois) {
				displayedItems.add(poi);
				if (adapter != null) {
					adapter.notifyItemInserted(displayedItems.size() - 1);
				}
			}
		}
		// A selected subdestination replaces the web grouping; the type 5 grouping runs either
		// way.
		if (AppData.getInstance().getCurrentSubdestinationId() != null) {
			keepSubdestinationPois();
		} else {
			groupWebPoisLast();
		}
		groupType5PoisLast();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The same selection rules without distance order: matched POIs come in matchingPois order,
	 * then, only when no filter is active, the other POIs in allPois order. Only the
	 * subdestination filter is applied here, not the web or type 5 grouping.
	 */
	private void populateUnsorted(boolean selectedForSpinner, String[] strings) {
		if (!matchingPois.isEmpty()) {
			for (AGPoi poi : matchingPois) {
				if (poi != null) {
					displayedItems.add(poi);
					if (adapter != null) {
						adapter.notifyItemInserted(displayedItems.size() - 1);
					}
				}
			}
		} else if (selectedForSpinner) {
			AGPoi poi = createTextRowItem(strings[1]);
			displayedItems.add(poi);
			if (adapter != null) {
				adapter.notifyItemInserted(displayedItems.size() - 1);
			}
		}
		if (allPois != null) {
			for (AGPoi poi : allPois) {
				// matchingPois is empty when no filter is active, so this appends every POI.
				if (!matchingPois.contains(poi) && !selectedForSpinner) {
					displayedItems.add(poi);
					if (adapter != null) {
						adapter.notifyItemInserted(displayedItems.size() - 1);
					}
				}
			}
		}
		if (AppData.getInstance().getCurrentSubdestinationId() != null) {
			keepSubdestinationPois();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reopens the filter popup over buttonsMenuLayout, then runs ClosePopupTask on the header.
	 */
	@Override
	public final void dismiss() {
		showSpinnerOverlay(buttonsMenuLayout);
		(new ClosePopupTask(headerView)).execute();
	}

	/**
	 * Builds a fresh popup from the current filter items and restores the saved search word and
	 * count. It then wires item clicks, the search watcher, and the dismiss handler that saves the
	 * word and count back to AppData.
	 */
	private void showSpinnerOverlay(final View v) {
		int id = R.integer.tablet;
			// The last constructor flag is galleryMode; the grid or list presentation comes from
			// AppData.
			filterView = !galleryMode ? new HotelFilterPopup(this,
					getResources().getInteger(id),
					getFilterItems().size(),
					AppData.getInstance().getFilterViewPresentation(),
					false) : new HotelFilterPopup(this,
							getResources().getInteger(id),
					getFilterItems().size(),
					AppData.getInstance().getFilterViewPresentation(),
					true);
		boolean selectedForSpinner = false;
        for (FilterItem item : getFilterItems()) {
			// The price category item is not listed among the items; it goes straight to the
			// selected filters and sets the popup's isShowing flag.
			if (!item.key.equals(currentNodeId + "_pricecategory")) {
				filterView.addItem(item);
				if (item.checked && (item.children != null && item.children.size() > 0)) {
					filterView.addSelectedFilter(item);
				}
			} else {
				filterView.addSelectedFilter(item);
				filterView.isShowing = true;
			}
	        // An item with children counts as selected only through a checked child, and a
	        // childless item only through its own flag.
	        if (item.getChildren().size() > 0) {
	        	for (FilterItem child : item.getChildren()) {
	        		if (child.checked) {
	        			selectedForSpinner = true;
	        		}
	        	}
	        } else if (item.checked) {
        		selectedForSpinner = true;
	        }
    	}
		// The text is set before the text watcher is attached below, so restoring it starts no
		// search task.
		filterView.searchEdit.setText(getSavedSearchWord());
		if (!getSavedSearchWord().isEmpty()) {
			selectedForSpinner = true;
		}
		filterView.poiFilteredText.setVisibility(View.INVISIBLE);
		String poiCount = getPoiCountText();
		// The count shows only when something is selected and a count was saved at an earlier
		// dismiss.
		if (selectedForSpinner && poiCount != null) {
			filterView.poiFilteredText.setVisibility(View.VISIBLE);
		    filterView.poiFilteredText.setText(poiCount);
		}
		filterView.listener = new HotelFilterPopup.FilterSelectionListener() {
			@Override
			public final boolean onFilterChanged() {
				applyFilters();
				return true;
			}
			
			@Override
			public final boolean onItemClicked(final FilterItem selected, Rect modulePlaceHolder) {
				filterView.titleText.setText(selected.label);
				
				// Items with children open a sub-popup whose toggles take effect only when it is
				// dismissed; a childless item toggles and filters again at once.
				if (selected.getChildren().size() > 0) {
					int id = R.integer.tablet;
					final FilterPopupMenu popup = new FilterPopupMenu(HotelInfoPOIStaticGridActivity.this,
							selected.label, getResources().getInteger(id));
		            
					// One snapshot list is shared by all sub-popups and refilled in child order
					// each time one opens.
					if (previousSelection != null) {
						previousSelection.clear();
					} else {
						previousSelection = new ArrayList();
					}
					popup.clearButton.setVisibility(View.GONE);
		    		for (FilterItem child : selected.getChildren()) {
		    			popup.addItem(child);
		    			previousSelection.add(Boolean.valueOf(child.checked));
		    			if (child.checked) {
		    				popup.clearButton.setVisibility(View.VISIBLE);
		    			}
		    		}
					// Toggling a child only changes its flag and the clear button; applyFilters
					// waits for the dismiss.
					popup.listener = new FilterPopupMenu.FilterListener() {
						@Override
						public final boolean onItemSelected(FilterItem filterItem) {
							
							if (filterItem.checked) {
								filterItem.checked = false;
								boolean isChecked = false;
					    		for (FilterItem child : selected.getChildren()) {
					    			if (child.checked) {
					    				isChecked = true;
					    				break;
					    			}
					    		}
					    		if (!isChecked) {
					    			popup.clearButton.setVisibility(View.GONE);
					    		} else {
					    			popup.clearButton.setVisibility(View.VISIBLE);
					    		}
							} else {
								filterItem.checked = true;
								popup.clearButton.setVisibility(View.VISIBLE);
							}
							popup.adapter.notifyDataSetChanged();
							return true;
						}
					};
					popup.selectAllButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							// Select-all inverts only when every child is checked: with two of
							// three checked it checks all three, and with all three checked it
							// clears them.
							boolean isAllSelected = true;
				    		for (FilterItem child : selected.getChildren()) {
				    			if (!child.checked) {
				    				isAllSelected = false;
				    				break;
				    			}
				    		}
				    		for (FilterItem child : selected.getChildren()) {
				    			if (isAllSelected) {
				    				child.checked = false;
				    			} else {
				    				child.checked = true;
				    			}
				    		}
				    		if (!isAllSelected) {
				    			popup.clearButton.setVisibility(View.VISIBLE);
				    		} else {
				    			popup.clearButton.setVisibility(View.GONE);
				    		}
				    		popup.adapter.notifyDataSetChanged();
				    		popup.listView.setAdapter(popup.adapter);
						}
					});
					popup.okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							popup.popup.dismiss();
						}
					});
					popup.clearButton.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public final void onClick(View v) {
				    		for (FilterItem child : selected.getChildren()) {
				    			child.checked = false;
				    		}
	        			    popup.clearButton.setVisibility(View.GONE);
	        			    popup.adapter.notifyDataSetChanged();
				    		popup.listView.setAdapter(popup.adapter);
					    }
					});
					int orientation = getResources().getConfiguration().orientation;
					popup.showAtAnchor(v, modulePlaceHolder);
				    popup.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public final void onDismiss() {
							// Compares each child with its snapshot entry by position; the first
							// difference refreshes the popup grid and filters once.
							if (previousSelection != null) {
				    			int i = 0;
								boolean dataChanged = false;
					    		for (FilterItem child : selected.getChildren()) {
					    			if ((child.checked && !previousSelection.get(i).booleanValue()) || 
					    					(!child.checked && previousSelection.get(i).booleanValue())) {
					    				dataChanged = true;
					    				break;
					    			}
					    			i++;
					    		}
					    		if (dataChanged) {
							    	filterView.itemAdapter.notifyDataSetChanged();
									filterView.itemGrid.setAdapter(filterView.itemAdapter);

							    	applyFilters();
					    		}
							}
						}
				    });
				} else {
	    			// For items that are enabled or have children, the popup's selection maps,
	    			// keyed by the item key, follow the checked flag.
	    			if (selected.checked) {
	    				selected.checked = false;
	    				if (selected.enabled || (selected.children != null && selected.children.size() > 0)) {
	    					filterView.selectedFilters.remove(selected.key);
	    					filterView.selectedIds.remove(selected.key);
	    				}
	    			} else {
		    			selected.checked = true;
	    				if (selected.enabled || (selected.children != null && selected.children.size() > 0)) {
	    					filterView.addSelectedFilter(selected);
	    				}
	    			}
	    			filterView.itemAdapter.notifyDataSetChanged();
	    			filterView.itemGrid.setAdapter(filterView.itemAdapter);
				    
				    if (selected.enabled || (selected.children != null && selected.children.size() > 0)) {
				    	filterView.priceAdapter.notifyDataSetChanged();
				    	filterView.priceGrid.setAdapter(filterView.priceAdapter);
				    }
				    
	            	applyFilters();
				}
				return true;
			}
			
		};
		// Resets the coalescing state for the new popup.
		searchTracker.timestamp = 0;

		filterView.searchEdit.addTextChangedListener(new TextWatcher() {
			
			// Only the first change of a burst starts a SearchWordTask; later changes just move
			// the timestamp until the result event resets it. The task is handed the field's
			// Editable itself, which keeps changing as the user types.
			public void afterTextChanged(Editable s) {
				long timestamp = new Date().getTime();
				
				if (searchTracker.timestamp == 0) {
					searchTracker.timestamp = timestamp;
					(new SearchWordTask(searchTracker, currentNodeId,
							filterView.searchEdit.getText())).execute();
				} else {
					searchTracker.timestamp = timestamp;
				}
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		});

		int orientation = getResources().getConfiguration().orientation; 

		filterView.showAtAnchor(v, getResources().getInteger(id));
		
		filterView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public final void onDismiss() {
		        // On dismiss, the trimmed search word and counter text are saved to the node's
		        // wrapper, created if needed, or to the map-wide fields, and the header icon is
		        // refreshed from isDismissible.
		        if (currentNodeId != null && !currentNodeId.isEmpty()) {
		            if (AppData.getInstance().getMapOfNodeFilters() == null) {
		            	AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
		            }
		            if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
		            	AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
		            }
		            FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(currentNodeId);
        			if (fw != null) {
        				fw.setSearchWord(filterView.searchEdit.getText().toString().trim());
        				fw.setNbrPOIFiltered(filterView.poiFilteredText.getText().toString().trim());
        			}
		        } else {
		        	AppData.getInstance().setMapSearchWordFilter(filterView.searchEdit.getText().toString().trim());
		        	AppData.getInstance().setMapPOIFiltered(filterView.poiFilteredText.getText().toString().trim());
		        }
				if (headerView != null) {
					int langMatch = isDismissible() ?
							R.drawable.filter_128_gold_complete : R.drawable.filter_128_gold_empty;
					headerView.setItemIcon(1, langMatch);
					headerView.adapter.notifyDataSetChanged();
					headerView.gridView.setAdapter(headerView.adapter);
				}
			}
		});

		if (filterView.clearButton != null) {
			filterView.clearButton.setVisibility(selectedForSpinner ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reports whether any filter is active: a non-empty saved word, a checked child, or a checked
	 * childless item. An item with children is judged only by its children.
	 */
	@Override
	public final boolean isDismissible() {
		String searchWord = getSavedSearchWord();
		boolean matched = true;
		if (searchWord == null || searchWord.isEmpty()) {
			matched = false;
			for (FilterItem item : getFilterItems()) {
				if (matched) {
					break;
				}
				if (item.getChildren().size() > 0) {
					for (FilterItem child : item.getChildren()) {
						if (child.checked) {
							matched = true;
						}
					}
					continue;
				}
				if (item.checked) {
					matched = true;
				}
			}
			return matched;
		}
		return matched;
	}
	
	/**
	 * Saves the gallery box's trimmed text as the node's search word and filters again, after
	 * hiding the keyboard and clearing focus. Does nothing while a filter run is in progress.
	 */
	public void searchPois(View v) {
		if (filteringInProgress) {
			return;
		}
		EditText searchEdit = (EditText) findViewById(R.id.simpleSearchView);
		String searchText = searchEdit.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		searchEdit.clearFocus();
		
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
        	AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) == null) {
        	AppData.getInstance().getMapOfNodeFilters().put(currentNodeId, new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord() == null) {
        	AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord("");
        }
        AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).setSearchWord(searchText);
    	applyFilters();
	}

	/**
	 * Unchecks every item and child, empties the saved search word and the popup's selections,
	 * then filters once. filterView must exist, since it is used without a null check.
	 */
	public void clearFilter(View v) {
        for (FilterItem item : getFilterItems()) {
    		if (item.getChildren().size() > 0) {
    			for (FilterItem child : item.getChildren()) {
    				child.checked = false;
    			}
    		}
    		if (item.children != null && item.children.size() > 0) {
    			for (FilterItem child1 : item.children) {
    				child1.checked = false;
    			}
    		}
			item.checked = false;
    	}
        // Clearing the popup's search field fires its text watcher. This flag makes the resulting
        // search event skip its rebuild, because applyFilters runs directly below.
        skipNextRefresh = true;
		filterView.searchEdit.setText("");
        if (currentNodeId != null && !currentNodeId.isEmpty()) {
            if (AppData.getInstance().getMapOfNodeFilters() != null &&
    				AppData.getInstance().getMapOfNodeFilters().get(currentNodeId) != null &&
    				AppData.getInstance().getMapOfNodeFilters().get(currentNodeId).getSearchWord() != null) {
            	AppData.getInstance().getMapOfNodeFilters().get(
            			currentNodeId).setSearchWord("");
            }
        } else {
        	AppData.getInstance().setMapSearchWordFilter("");
        }
        if (filterView.selectedFilters != null) {
        	filterView.selectedFilters.clear();
	    }
        if (filterView.selectedIds != null) {
        	filterView.selectedIds.clear();
	    }
    	filterView.priceCategoryText.setVisibility(View.GONE);

		filterView.itemAdapter.notifyDataSetChanged();
		filterView.itemGrid.setAdapter(filterView.itemAdapter);
		filterView.priceAdapter.notifyDataSetChanged();
		filterView.priceGrid.setAdapter(filterView.priceAdapter);

    	applyFilters();
	}

	/**
	 * Empties the gallery box. A screen opened by a search closes instead, leaving the clear flag
	 * set for the onCreate of the next gallery screen; otherwise the flag is reset and the empty
	 * word is searched.
	 */
	public void clearSearch(View v) {
		if (filteringInProgress) {
			return;
		}
		EditText searchEdit = (EditText) findViewById(R.id.simpleSearchView);
		searchEdit.setText("");
		AppData.getInstance().setClearSearch(true);
		if (startedBySearch) {
			onBackPressed();
			return;
		}
		AppData.getInstance().setClearSearch(false);
		searchPois(v);
	}

	/**
	 * Dismissing runs the popup's dismiss listener, which saves the word and count.
	 */
	public void hideFilter(View v) {
		if (filterView != null) {
			filterView.popupWindow.dismiss();
		}
	}

	/**
	 * Receives task results from the event bus. The refresh event only releases the re-entry
	 * guard. A search-word result filters again unless clearFilter asked to skip it, and either
	 * way resets the timestamp so the next keystroke starts a new task.
	 */
	@Override
	@Subscribe
	public void onAsyncTaskResult(ResultEvent event) {
		super.onAsyncTaskResult(event);
		if (event.message.equals("Executed TaskRefreshStaticFilteredPOIs")) {
			filteringInProgress = false;
			return;
		}
		if (event.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {
			if (!skipNextRefresh) {
				applyFilters();
			} else {
				skipNextRefresh = false;
			}
			searchTracker.timestamp = 0;
		}
	}

	/**
	 * Opens a tapped POI, ignoring taps within 1000 ms of the last accepted one: of two taps 600
	 * ms apart only the first opens, and a tap 1200 ms after the first opens again. In favorites
	 * mode a user favorite opens on the map; other POIs open a detail screen chosen by view type.
	 */
	@Override
	public final void onViewString(View v, final String nodeId) {
    	long currentTimeMillis = SystemClock.elapsedRealtime();
    	if (currentTimeMillis - lastCheckTime > 1000) {
    		lastCheckTime = currentTimeMillis;
        	
			Bundle bundle = new Bundle();
			
			if (favoritesMode) {
				bundle.putBoolean("my_points_key", true);
				
				// A user favourite opens on the map rather than a detail screen. Offline, the map
				// opens only if this destination's entry in "citiesViewMode" is "100"; otherwise a
				// network-unavailable toast is shown.
				if (FavoritesHelper.isUserFavorite(nodeId)) {
					String currentCity = AppPreferences.getInstance().getDestinationIdOrNull();
					if (currentCity != null && !DeviceUtils.isNetworkAvailable()) {
						Map<String, String> editor = AppPreferences.getInstance().getMap(
								"citiesViewMode");
						
						if ((editor.get(currentCity) == null || !editor.get(currentCity).equals(
								"100"))) {
							showToast(getResources().getString(R.string.network_unavailable));
							return;
						}
					}
					bundle.putString("poiId", nodeId);
					bundle.putInt("key_route_id", 0);
					
					Intent intent = new Intent(this, FastMapActivity.class);
					intent.putExtras(bundle);
			        startActivity(intent);
					
					return;
				}
			}
			
			AGPoi poi = AppData.getInstance().getPoiById(nodeId);
			if (poi != null) {
				// Web POIs open the offline HTML screen and business POIs the business screen; any
				// other type, including a missing one, opens the default detail screen.
				Class<?> activityClass = HotelInfoPOIActivity.class;
				PoiViewType viewType = poi.poi.getViewType();
				if (viewType != null && viewType.equals(PoiViewType.web)) {
					activityClass = HotelInfoPOIHtmlOfflineActivity.class;
				} else if (viewType != null && viewType.equals(PoiViewType.business)) {
					activityClass = HotelInfoPOIBusinessActivity.class;
				}

				Intent intent = new Intent(this, activityClass);
				bundle.putString("poiId", nodeId);
				if (node != null) {
					bundle.putString("activityTitle", node.getName());
				}
				bundle.putString("backgroundNodeId", backgroundNodeId);
				if (favoritesMode) {
					bundle.putBoolean("my_points_key", true);
				}
				intent.putExtras(bundle);
			    startActivity(intent);
			    overridePendingTransition(R.anim.move_in, R.anim.move_out);
			}
    	}
	}

	@Override
	public void onBackPressed() {
		FrameLayout f = (FrameLayout) findViewById(R.id.serviceListContainer);
		// While the services list is visible, back calls closeServicesList instead of leaving.
		if (actionBarHelper != null && actionBarHelper.getView() != null &&
				actionBarHelper.getView().getVisibility() == View.VISIBLE &&
				f != null) {
			closeServicesList();
		} else {
			super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
		}
	}

	/**
	 * Opens the map with the ids of every displayed row, synthetic rows included, or goes back
	 * when opened with the mapGrid extra. Offline, a known destination needs the view mode "100"
	 * or a toast is shown; unlike onViewString, a missing destination id passes.
	 */
	@Override
	public void showOnMap(View v) {
		if (getIntent().getBooleanExtra("mapGrid", false)) {
			onBackPressed();
			return;
		}
		// The "100" view-mode check applies only while offline.
		if (!DeviceUtils.isNetworkAvailable()) {
			String currentCity = AppPreferences.getInstance().getDestinationIdOrNull();
			Map<String, String> editor = AppPreferences.getInstance().getMap(
					"citiesViewMode");
			
			if ((currentCity != null && (editor.get(currentCity) == null || !editor.get(currentCity).equals(
					"100")))) {
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}
		showingOnMap = true;
		Intent intent = new Intent(this, FastMapActivity.class);
		Bundle extras = new Bundle();
		if (isSearchItem) {
    		extras.putBoolean("search_item", true);
    	}
		// The selected POI is cleared before the map opens.
		AppData.getInstance().setSelectedPoiId(null);
		extras.putBoolean("zoomToPoi", true);
		
		extras.putInt("key_route_id", 0);
		extras.putString("nodeId", currentNodeId);

		Node n = AppData.getInstance().getNodeById(currentNodeId);
		if (n != null) {
			extras.putString("activityTitle", n.getName());
		}
		extras.putBoolean("fromGrid", true);
		if (n instanceof NodeDocWrapper) {
			NodeDocWrapper wrapper = (NodeDocWrapper) n;
			if (wrapper.getMapClustering()) {
				extras.putBoolean("map_clustering_key", true);
			}
		}
		if (favoritesMode) {
			extras.putBoolean("my_points_key", true);
		}

		ArrayList<String> poiIds = new ArrayList();
		for (AGPoi poi : displayedItems) {
			poiIds.add(poi.getId());
		}
		extras.putStringArrayList("poiList", poiIds);
		if (!hasFilterItem) {
			extras.putBoolean("no_filter", true);
		}
		
		intent.putExtras(extras);
        startActivity(intent);
	}

    /**
     * The fade starts on the view and the map opens immediately; the animation does not delay it.
     */
    public void showOnMapOrAnimation(View v) {
    	v.startAnimation(fadeAnimation);
        showOnMap(v);
    }

	/**
	 * Flips the stored presentation between "grid" and "list", where any value other than "grid"
	 * becomes "grid", and rebuilds the popup. Dismissing first also saves the word and count
	 * through the dismiss listener.
	 */
	public void switchFilterView(View v) {
		if (filterView != null) {
			filterView.popupWindow.dismiss();
            String currentPresentation = AppData.getInstance().getFilterViewPresentation();
            AppData.getInstance().setFilterViewPresentation(
            		currentPresentation.equals("grid") ? "list" : "grid");
            showSpinnerOverlay(buttonsMenuLayout);
        }
	}

    /**
     * Colors come from the node's gallery settings or the defaults, an unparsable string keeps the
     * previous value, and stored override colors replace the gradient and font colors when both
     * are set. The drawable returned is the city logo if there is one. Otherwise it is the first
     * destination logo, or the stored destination image when the destination has no logo, loaded
     * under its tablet name. Failing both, it is a plain background color.
     */
    @Override
    public final Drawable getDrawable2() {

		String bgColor = (node != null && node.getGalleryBGColor() != null) ?
				node.getGalleryBGColor() : getGalleryBackgroundColor();
		String fontColor = (node != null && node.getGalleryFontColor() != null) ?
				node.getGalleryFontColor() : getGalleryFontColor();
		String gradColor = (node !=null && node.getGalleryGradientBGColor() != null) ?
				node.getGalleryGradientBGColor() : getGalleryGradientColor();

		try {
			this.bgColor = Color.parseColor(bgColor);
		} catch (Exception e) {
		}
		try {
			this.fontColor = Color.parseColor(fontColor);
		} catch (Exception e) {
		}
		try {
			this.gradientColor = Color.parseColor(gradColor);
        } catch (Exception e) {
		}
        if (AppPreferences.getInstance().getOverwriteDestColorText() != null &&
        		AppPreferences.getInstance().getOverwriteDestColor() != null) {
            this.gradientColor = Color.parseColor(
            		AppPreferences.getInstance().getOverwriteDestColor());
            this.fontColor = Color.parseColor(
            		AppPreferences.getInstance().getOverwriteDestColorText());
        }
		Drawable cityLogoDr = loadCityLogo();
		if (cityLogoDr != null) {
			return cityLogoDr;
		}
		String nodeImage = null;
		if(AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
			String[] cityLogos = AppData.getInstance().getDestination().getLogo();
			if(cityLogos != null && cityLogos.length > 0) {
				nodeImage = cityLogos[0];
			}
		} else {
			nodeImage = AppPreferences.getInstance().getDestinationImage();
		}
		Drawable fetcherImage = null;
		// The literal "null" is treated like a missing name.
		if (nodeImage != null && !nodeImage.isEmpty() && !nodeImage.equals("null")) {
			// Every "mobile" in the name is replaced, so "logo_mobile.png" becomes
			// "logo_tablet.png".
			String tabletNodeImage = nodeImage.replace("mobile", "tablet");
			fetcherImage = AppData.getInstance().getBackgroundImageByName(tabletNodeImage, null, null, true, true, true, false);
		}
		if (fetcherImage != null) {
            return fetcherImage;
		}
		return new ColorDrawable(this.bgColor);
    }

}
