/*
 * Keeps the app's shared runtime state in one lazily created singleton: the AppDataContainer built
 * from downloaded JSON and lite databases, the DestinationDAO, node maps, map, route and transport
 * selections, and static drawable caches. A main-looper handler reruns appDataUpdateRunnable every
 * 180 s to refresh the lite databases on a HandlerThread, and a daemon thread polls chat. Per-city
 * and per-hotel Timer tasks poll download progress into the "citiesViewMode" and "hotelsLoad"
 * preference maps. A city counts its map files as the first 10 percent and its images as the rest,
 * then starts the refresh. Most lookups return null until setDestinationAndSetFields installs a
 * container with a destination.
 */
package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.DownloadUrls;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.download.AGDownloadManager;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.DownloadInfoProto;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.download.IDownloadListener;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.geo.PreferenceJson;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationObserver;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.json.AdsSettings;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.json.JsonRequestHelper.DownloadDescriptor;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.BaseItem;
import com.cyrotia.audioguide.model.DrawablePair;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.model.RouteEntry;
import com.cyrotia.audioguide.model.RouteItem;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.MarkerSelectListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.components.CachingFinishedListener;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.ImageLoadListener;
import com.cyrotia.audioguide.ui.components.NameHolder;
import com.cyrotia.audioguide.ui.components.PositionSelector;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.Journal;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.LocaleUtils;
import com.cyrotia.utils.image.CachedInputStream;
import com.google.gson.reflect.TypeToken;
import com.graphhopper.util.Helper;
import com.graphhopper.util.Unzipper;
import crash.log.AppLog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tg.mob.dbtask.ObjectStore;

/**
 * Singleton object store common application data
 */
public class AppData {

	 /**
	  * Volatile because these flags are read and written from HandlerThreads as well as from the
	  * main thread. isLiteBasesFiveMinutesRefreshing is the guard synchronizedAppDataUpdate
	  * checks. JsonLiteBasesDownloader clears it when it ends, either in its finally block or on
	  * an IOException exit.
	  */
	 private volatile boolean isUserPushPullViaRestRunning = false;
	 private volatile boolean isLiteBasesFiveMinutesRefreshing = false;
	 private volatile boolean isGeneralTrackersRefreshing = false;
	 /**
	  * Static and shared by all callers. reportUrlNotFoundOnServer adds exact URL strings,
	  * isNotFoundOnServer tests membership and clearUrlNotFoundOnServer empties it. It is a plain
	  * HashSet, so this class gives concurrent callers no locking.
	  */
	 private static final Set<String> urlsNotFoundOnServer = new HashSet<>();
	/**
	 * Both maps start null and are built on first access by getDisplayRouteMapData and
	 * getDisplayMarkerMapData from key sets stored with PreferenceJson. Every add or remove writes
	 * the key set back, so only the ids survive a restart and the objects are rebuilt from the
	 * ObjectStore.
	 */
	private Map<String, RouteMapData> displayRouteMapData = null;
	private Map<String, MarkerMapData> displayMarkerMapData = null;
	
	/**
	 * Held in containerUpdateStatus, which is only assigned through setContainerUpdateStatus and
	 * stays null until a caller sets it.
	 */
	public static enum ContainerUpdateStatus {
		PROCESSING,
		FINISHED,
		ERROR
	}

	private final boolean isDownloadsCompleteEventListenerWork = false;

	/**
	 * Delay in milliseconds between runs of appDataUpdateRunnable: 180000 ms is three minutes.
	 */
	private static final long APPDATA_UPDATE_PERIOD = 180000L;
	/**
	 * Chat polling delays: 10000 ms when the chat mode preference is 2 and 120000 ms when it is 3.
	 * Both chatDataUpdateRunnable and the chat thread pick the delay from that same mode value.
	 */
	private static final long CHATDATA_UPDATE_PERIOD_FAST = 10000L;
	private static final long CHATDATA_UPDATE_PERIOD_SLOW = 120000L;
	/**
	 * Value that setNormalStart stores and isNormalStart looks for; startCode stays 0 until then.
	 */
	private static final int NORMAL_START_CODE = 451;
	private static final String TAG = "AppData";
	private static final long WAIT_CAMERA_TIME = 300000L;

	/**
	 * Static, so the caching state is kept for the whole process. cacheSights starts a run only
	 * while both flags are false, sets cachingInProgress during the run and sets cachingFinished
	 * once the markers are cached. cachingFinished is public, so other code can reset it and allow
	 * another run.
	 */
	public static boolean cachingFinished = false;
	private static boolean cachingInProgress = false;

    /**
     * Gson reflection type for Set<String>, passed to PreferenceJson.loadObject so the stored
     * marker and route id sets come back typed as Set<String>.
     */
    private final Type storeKeysType = new TypeToken<Set<String>>(){}.getType();

	private boolean crowdsHelpShown = false;
	private int startCode = 0;

	private Leg currentLeg;

	private Itinerary currentItinerary;

	private long nextHealthAlarm;

	private Drawable hotelLogo;

	/**
	 * Last known progress per hotel id, from 0 to 100, kept in memory beside the "hotelsLoad"
	 * preference. updateHotelPercents writes a new value only when it is not lower than this one,
	 * so the shown progress never moves backwards.
	 */
	private final ConcurrentMap<String, Integer> hotelsPercentsCount = new ConcurrentHashMap<>();
	/**
	 * Same role per city id for the "citiesViewMode" preference. The geo-map check and
	 * updateCityPercents compare against it before they store anything.
	 */
	private final ConcurrentMap<String, Integer> citiesTotalPercentsCount = new ConcurrentHashMap<>();
		/**
		 * Per city, a map from map file suffix to that file's last download percent. The suffixes
		 * are ".mbtiles" and, when the routing graph is missing, "_13-gh". downloadCityMap seeds
		 * them with zeros and checkDlsForCityGeoMap fills them in.
		 */
		private final ConcurrentMap<String, Map<String, Integer>> citiesGeoMapsPercentsCount = new ConcurrentHashMap<>();
	/**
	 * Active polling timers keyed by city or hotel id, and an entry means polling is running. The
	 * start methods create a Timer only when there is no entry, and each check returns early once
	 * its entry is gone. Completion or an error cancels the Timer and removes the entry.
	 */
	private final ConcurrentMap<String, Timer> checkDlsTimerForMap2 = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Timer> checkDlsTimer2 = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Timer> checkDlsTimerForHotel2 = new ConcurrentHashMap<>();

	/**
	 * Ids of news items already read. The field is null until setFields loads readnews.txt, and
	 * getLastReadNews replaces null with an empty set.
	 */
	private Set<String> lastReadNews;

	private CitiesContainer citiesInfo;

	private NameHolder returnToCityInfo;

	/**
	 * The journal help video download starts at most once per process, from the first
	 * loadCityImages call that finds a city document. currentDlsPercentsForHelps then maps each
	 * help key to its last seen download percent for updateCityPercents.
	 */
	private boolean wasHelpsDownloadStarted = false;
	private Map<String, Integer> currentDlsPercentsForHelps = null;


	/**
	 * SystemClock.uptimeMillis of the last progress check per city or hotel id. The check methods
	 * skip any run less than 1800 ms after the stored time. Because the time is stamped right
	 * before a timer starts, the timer's immediate first tick is skipped and real checks begin at
	 * the next tick.
	 */
	private final ConcurrentMap<String, Long> lastInvokeTimeInMs = new ConcurrentHashMap<String, Long>();

	/**
	 * Per-id flag that loadCityImages and loadHotelImages reset to false when a load begins. It is
	 * public and volatile, readable by other classes and threads.
	 */
	public volatile ConcurrentMap<String, Boolean> isInterruptLoading = new ConcurrentHashMap<String, Boolean>();

	private AGPoi favoritePoiFromLink;
	private String nodeIdFromLink;
	private String poiIdFromLink;
	private String partnersHistorySearchWord;

	private String offersRootNodeId;

	private boolean settingTransport;
	private boolean isStoppedByFinger = false;
	private long timeOfLastCheckOfDbTimestamp;
	private long timeOfLastCall;
	private long timeOfLastCycle;
	private long servicesLoaded;

	private boolean isSettingRoute;
	private boolean showPlay;
	private Marker startPoint;
	private Marker endPoint;

	private RoutePath routeCalculationArea;
	private final String userLocationTrackingMode_name = "userLocationTrackingMode";
	private TrackingMode userLocationTrackingMode = null;

	private boolean routeHelpShown, transportRouteOpen, transportDetailsOpen;

	private MarkerSelectListener positionSelector;
	private Marker selectedMarker;
	private Marker calculatedRouteEndMarker;

	private Journal currentRoute;
	private volatile AppDataContainer container = null;

	private AdsSettings adsSettings = null;

	private volatile Map<String, Event> poiTodayEvents = null;

	private AGPoi lastTakenPhotoPoi;
	private RoutePath calculatedRoutePath;

	private String currentSubdestinationId;
	private String prevSubdestinationId;

	private static final Map<AGPoi, Drawable> photosCache = new HashMap<>();

	private static final Map<String, Bitmap> imagesCache = new HashMap<>();

	private static final Map<String, Drawable> iconsCache = new HashMap<>();

	private CachingFinishedListener cachingFinishedListener;
	private ContainerUpdateStatus containerUpdateStatus;
	private String currentSearchDbPath;
	private Thread daemonThreadForChat;
	private AdsNodeTagIndex filterAdsCache;
	private boolean forceOnlineMap;
	private HotelInfo hotelInfo;
	private String lastChatName;
	private String lastOpenedService;
	private String lastThreadName_1;
	private String lastThreadName_2;
	private List<FilterItem> listOfAllPossibleFilterMenuItems;
	private List<FilterItem> mapFilter;
	private Map<String, FilterWrapper> mapOfNodeFilters;
	private String mapPOIFiltered;
	private String randomToken;
	private String selectedCurrencyFrom;
	private String selectedCurrencyTo;
	private String selectedPoiId;
	private Map<Integer, Integer> sortedDistanceMap;
	private List<SpecialOffer> specialOffers;
	private Marker transportEndMarker;
	private LatLng transportEndPoint;
	private Marker transportStartMarker;
	private LatLng transportStartPoint;
	private long transportStartTime;

	private boolean favoritesMode = false;
	private AGPoi editedUserPoi = null;
	private UserRoute userRoute = null;
	private Point editedRoutePoint = null;
	private Map<String, ILabelledImage> globalSearchResult = new HashMap<>();
	private Set<PoiTagIndex> selectedTags = new HashSet<>();
	private Map<String, Set<PoiTagIndex>> subTagIndexMap = new HashMap<>();
	private boolean askedForVitalPermissions = false;
	private boolean isBackroundMusicPlaying = false;
	private final Map<String, AtomicInteger> loadedPdfProgressMap = new ConcurrentHashMap<>();
	private Set<String> previousBeaconIds = new HashSet<>();
	private boolean isBeaconsGridActivityRunning = false;
	private boolean isSingleBeaconActivityRunning = false;
	private boolean isBeaconsChildActive = false;
	private boolean beaconMaintenanceEnabled = false;
	private Set<String> loadedNodesAsAsync = new HashSet<>();
	private boolean isSplashForMainPage = false;
	private List<Marker> transportMarkers = new ArrayList<>();
	private boolean beaconNotificationsShow = false;
	private boolean skipAskingAfterScan = false;
	/**
	 * Default value that resetTransportFlags restores.
	 */
	private int transportFlags = 254;
	/**
	 * Volatile, so a replacement made by setDestination is seen by reads on other threads.
	 */
	private volatile DestinationDAO destination = null;
	/**
	 * Copy of the destination's parent node map, taken at the end of each setFields run. It
	 * includes the stub city root and the static nodes, and isCityNode answers from it.
	 */
	public Map<String, Node> nodesCity = new HashMap<>();
	public Map<String, Node> nodesHotel = new HashMap<>();
	/**
	 * Synthetic nodes built by addStaticCityNodes. setFields clears the list before rebuilding it
	 * and puts their ids in front of the city root's children.
	 */
	private final List<Node> staticNodes = new ArrayList<>();
	/**
	 * Concurrent maps of open lite SQLite databases and parsed JSON documents, keyed by name and
	 * handed out as they are by getLiteDbs and getLiteJsonDocs.
	 */
	private final ConcurrentHashMap<String, SQLiteDatabase> liteDbs = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, JsonDoc> liteJsonDocs = new ConcurrentHashMap<>();
	private final List<AGPoi> userPOIsPlusTemporal = new ArrayList<>();
	private final List<String> userPOIsMinusTemporal = new ArrayList<>();

	/**
	 * int routeId = -1;
	 */
	private int selectedRouteId = -1;

	/**
	 * String routeId to int routeId
	 */
	private final Map<String, Integer> routesStringIdsToIntegers = new HashMap<String, Integer>();

	private boolean registerMode = false;

	
	private final StructureNode cityRootNode = null;
	
	private boolean isJournalPlaybackMode = false;
	private boolean isMapFilterInSpecialMode = false;
	private String mapSearchWordFilter = "";



	private boolean isSmallDevice = true;

	
	/**
	 * Read by the chat thread. When no general room has a key pair, every background cycle fetches
	 * messages. When one does, the thread fetches only while FirebaseService.lastChatTimestamp is
	 * above zero.
	 */
	private boolean atLeastOneGeneralRoomHasKeysPair = false;

	private float savedBearing = 0; 

	private boolean clearSearch = false;
	private String currentSpeType = null;
	private boolean cityConfirmed = false;

	private String filterViewPresentation = "list";

	private List<String> listOfSupportedContentLanguages = null;
	private boolean recordingJournal = false;
	private int transportMenuType = -1;
	private List<RoutePath> transportPaths = new ArrayList<>();
	private Plan transportPlan = null;
	private boolean wasContainerUpdated = true;
	/**
	 * Package-private. checkDlsForCityGeoMap sets this once the journal help video has been seen
	 * at 100 percent, and updateCityPercents then uses the formula without help progress.
	 * startTimerForCityMap resets it to false for each new city download.
	 */
	boolean excludeHelpsFromPercentCounting = false;
	/**
	 * Starts true. startTimerForCityMap, loadCityImages and startDownloadsJournalVideo reset it to
	 * false when a help download begins. The progress checks set it back to true when the help
	 * .mp4 entry reports 100.
	 */
	private boolean wasJournalHelpLoaded = true;

	/**
	 * Bound to the main looper, so appDataUpdateRunnable itself runs on the main thread.
	 * synchronizedAppDataUpdate moves the network work it triggers to a HandlerThread.
	 */
	private final Handler appDataUpdateHandler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself every APPDATA_UPDATE_PERIOD only while updateAppData is true. Once the flag
	 * is false, the next run does nothing and the chain ends. The cycle time is stored before the
	 * work, so getTimeOfLastCycle gives the start of the latest run.
	 */
	private final Runnable appDataUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			if (updateAppData) {
				setTimeOfLastCycle(System.currentTimeMillis());

				// While the app is in the background, the lite-base refresh is skipped, but the
				// location check and the rescheduling still happen.
				if (DeviceUtils.isAppInForeground())
					synchronizedAppDataUpdate();

				checkLocation();
				appDataUpdateHandler.postDelayed(this, APPDATA_UPDATE_PERIOD);
			}
		}
	};

	/**
	 * Set by startAppDataUpdate and cleared by stopAppDataUpdate. updateCityPercents reads it
	 * through getAppDataUpdate so that it does not post a second runnable chain.
	 */
	private boolean updateAppData = false;

	private final Handler chatDataUpdateHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because the chat daemon thread reads it on each loop to decide whether to stop.
	 */
	private volatile boolean updateChatData = false;

	// Restarts the chat thread when needed and reschedules itself at the rate for the current chat mode
	private final Runnable chatDataUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs only while chat updates are on, the chat mode preference is above 1 and the
			// device is on API 21 or later; otherwise it stops the chat updates. Mode 2
			// reschedules every 10 s and mode 3 every 2 min. Any other mode above 1, say 4,
			// restarts the thread if needed but posts no next run, so the chain ends there.
			if (updateChatData && AppPreferences.getInstance().getHotelsWithActiveChatExist() > 1
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The daemon sets daemonThreadForChat to null on every exit path, so a dead or
				// stopped thread is restarted here on the next tick.
				if (daemonThreadForChat == null || !daemonThreadForChat.isAlive()) {
					chatDataUpdateInBaseRefresh();
				}
				int chatMode = AppPreferences.getInstance().getHotelsWithActiveChatExist();
				if (chatMode == 2) {
					chatDataUpdateHandler.postDelayed(this, CHATDATA_UPDATE_PERIOD_FAST);
					return;
				}
				if (chatMode == 3) {
					chatDataUpdateHandler.postDelayed(this, CHATDATA_UPDATE_PERIOD_SLOW);
				}
				return;
			}
			stopChatDataUpdate();
		}
	};

	/**
	 * Private, so the only instance is the one LazyHolder creates.
	 */
	private AppData() {
	}

	/**
	 * Builds the synthetic ACTIVITY nodes shown under the city root: the map, the journal, my
	 * points and, when the hotel has a location, a show-on-map node. Each goes through
	 * addStaticNode, which adds it to staticNodes and to the destination's parent nodes. setFields
	 * clears staticNodes first and afterwards reads them back to prefix the root's children.
	 */
	private void addStaticCityNodes() {
		
		HashMap<String, Object> customMap;
		
	    // cityMapNode
		customMap = new HashMap<String, Object>();
		customMap.put("activityTitle", ResourceProvider.getStringForCurrentLocale(R.string.map));
		this.addStaticNode("mobile_guide", IHotelNode.NODE_TYPE.ACTIVITY.name(), ResourceProvider.getStringForCurrentLocale(R.string.map), R.drawable.map_512, ".FastMapActivity", customMap);

		// cityJournalRootNode
		customMap = new HashMap<String, Object>();
		customMap.put("userPoiDates", true);
		this.addStaticNode("city_services_jourlal", IHotelNode.NODE_TYPE.ACTIVITY.name(), ResourceProvider.getStringForCurrentLocale(R.string.city_services_jourlal), R.drawable.city_journal_512, ".hotels.HotelInfoPOIGridActivity", customMap);

	    customMap = new HashMap<String, Object>();
	    customMap.put("my_points_key", true);
	    customMap.put("activityTitle", ResourceProvider.getStringForCurrentLocale(R.string.my_points));
		addStaticNode( "my_points",
	    		IHotelNode.NODE_TYPE.ACTIVITY.name(),
	    		ResourceProvider.getStringForCurrentLocale(R.string.my_points),
	    		R.drawable.my_points,
	    		".FastMapActivity",
	    		customMap);


		try {
			if (container != null && container.hotelInfoDoc != null) {
				LatLng hotelLoc = container.hotelInfoDoc.hotelInfo.getHotelLocation();
				// A location counts only when both coordinates are non-zero. For example, lat 46.9
				// with lng 0 produces no show-on-map node.
				boolean isLocDefined = hotelLoc != null && (!(hotelLoc.getLat() == 0) && !(hotelLoc.getLng() == 0));

				if (isLocDefined) {

					customMap = new HashMap<String, Object>();
					// The params carry the poi id "hotel_location". getPoiById and
					// getDestinationPoiById resolve that id to the POI built by getHotelPoi.
					customMap.put("zoomToPoi", true);
					customMap.put("poiId", "hotel_location");

					ArrayList<String> poisAsList = new ArrayList<>();
					poisAsList.add("hotel_location");

					customMap.put("key_route_id", 0);
					this.addStaticNode("show_on_map", IHotelNode.NODE_TYPE.ACTIVITY.name(), ResourceProvider.getStringForCurrentLocale(R.string.show_on_map), R.drawable.map_512, ".FastMapActivity", customMap);
				}
			}
		} catch (Exception e) {
			// A failure while reading the hotel location is only logged, so the static nodes added
			// above stay in place.
			AppLog.error(TAG, "Exception!!!", e);
		}
	}

	private LatLng lastUserLocation;

	/**
	 * Starts the chat daemon only when none is alive. The thread is named after a fresh random
	 * string that is also stored in lastThreadName_2. The loop runs only while the thread's own
	 * name contains the stored string, so storing a new string makes an older thread leave its
	 * loop at its next check.
	 */
	private void chatDataUpdateInBaseRefresh() {
		if (daemonThreadForChat == null || !daemonThreadForChat.isAlive()) {
			final String newRandString = getRandomString();
			setLastThreadName_2(newRandString);

			// Each cycle stops when updates are off or the mode preference is below 2. In the
			// foreground it sends pending messages when the chat screen is visible, and otherwise
			// fetches and then sends. It then sleeps by mode. Every exit sets daemonThreadForChat
			// to null, so chatDataUpdateRunnable can start a new thread.
			daemonThreadForChat = new Thread(newRandString + "_chatDataUpdate") {
				public void run() {
					android.os.Process.setThreadPriority(
							android.os.Process.THREAD_PRIORITY_BACKGROUND);
					while (getLastThreadName_2() != null
							&& Thread.currentThread().getName().contains(getLastThreadName_2())) { //while it's still the current chat thread
							try {

								if (!updateChatData) {
									daemonThreadForChat = null;
									break;
								}

								// A mode below 2 ends the thread; chatDataUpdateRunnable also
								// stops rescheduling for those values.
								if (AppPreferences.getInstance().getHotelsWithActiveChatExist() < 2) {
									daemonThreadForChat = null;
									break;
								}

								// In the background nothing is sent or fetched; the loop only
								// sleeps and checks again.
								if (DeviceUtils.isAppInForeground()) {
									if (CustomHolderMessagesActivity.isActivityVisible) {
										if (!ChatSync.sending) {
											// A false result from send ends the thread. The
											// runnable restarts it on a later tick if chat updates
											// are still on.
											if (!new ChatSync.SendMessagesTask(null).send()) {
												daemonThreadForChat = null;
												break;
											}
										}
									} else {
										// Messages are fetched when a push timestamp has been
										// recorded or when no general room has a key pair;
										// otherwise only pending messages are sent.
										if (FirebaseService.lastChatTimestamp > 0 || !atLeastOneGeneralRoomHasKeysPair) {
											// Snapshot taken before the fetch, so a timestamp set
											// by a push during the fetch can be told apart from
											// the one already handled.
											final long prevLastChatTimestamp = FirebaseService.lastChatTimestamp;
											final AtomicBoolean isThereMessagesCheck = new AtomicBoolean(false);
											String responseToRest = new ChatSync.FetchMessagesTask().fetchMessages(isThereMessagesCheck);

											// A fetch result of "2" ends the thread.
											if (responseToRest.equals("2")) {
												daemonThreadForChat = null;
												break;
											}

											// When messages were found and no push changed the
											// timestamp during the fetch, the timestamp is reset
											// to 0. With keys present, later cycles then skip
											// fetching until a push sets it again.
											if (atLeastOneGeneralRoomHasKeysPair && isThereMessagesCheck.get() && FirebaseService.lastChatTimestamp == prevLastChatTimestamp)
												FirebaseService.lastChatTimestamp = 0;


										}

										if (!ChatSync.sending) {
										    if (!new ChatSync.SendMessagesTask(null).send()) {
                                                daemonThreadForChat = null;
                                                break;
                                            }
										}

									}
								}

								// The mode is read again here, so a switch between 2 and 3 takes
								// effect at the next sleep. Any other value ends the thread.
								try {
									if (AppPreferences.getInstance().getHotelsWithActiveChatExist() == 2)
										Thread.sleep(CHATDATA_UPDATE_PERIOD_FAST);
									else if (AppPreferences.getInstance().getHotelsWithActiveChatExist() == 3)
										Thread.sleep(CHATDATA_UPDATE_PERIOD_SLOW);
									else {
										daemonThreadForChat = null;
										break;
									}
								} catch (InterruptedException e) {
									// interrupted sleep: go on with the next cycle
								}

							} catch (Exception e) {
								// Any other exception ends the thread after the reference is
								// cleared; the runnable may start a new thread on its next tick.
								daemonThreadForChat = null;
								AppLog.error(TAG, "Exception!!!", e);
								break;
							}
					}
				}
			};
			// Daemon, so this thread does not keep the process alive on its own.
			daemonThreadForChat.setDaemon(true);
			daemonThreadForChat.start();
		}
	}

    /**
     * Runs on the HandlerThread that downloadCityMap creates. For a non-empty city id it lowers
     * its priority and starts the tile and routing downloads, then quits the looper so the thread
     * ends. An exception is only logged, and the quit still runs.
     */
    class GeoMapDownloader implements Runnable {
        HandlerThread handlerThread;
        String cityId;

        GeoMapDownloader(HandlerThread handlerThread, String cityId) {
            this.handlerThread = handlerThread;
            this.cityId = cityId;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                if (!cityId.isEmpty()) {
                    startDownloadsTiles(cityId);
                }
            } catch (Exception e) {
                AppLog.wtf("AppData", "EXCEPTION LOADING CITY MAP (cityId = " + cityId + ") " + e.getMessage());
            }
            handlerThread.quit();
        }
    }

    /**
     * CityGeoMapTimerTask calls this every 2 s on the Timer's thread. It scans the
     * download-manager entries whose text holds "TYPE_DM" and "::" and splits each into fields;
     * field [2] is the percent. It records the percent of each tracked map suffix of this city and
     * notes when the journal help video reaches 100. When every suffix is at 100, it raises the
     * stored progress to 10, cancels its timer and starts the images; otherwise it stores a tenth
     * of the average map progress.
     */
    private void checkDlsForCityGeoMap(String cityId, String suffix) {
        // Returns at once when the city's timer entry is gone, as it is after completion or an
        // error.
        if (checkDlsTimerForMap2.get(cityId) == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The CityGeoMapTimerTask constructor writes this stamp, so the lookup finds a value. The
        // Timer fires at once, less than 1800 ms after the stamp, so that first run returns. Real
        // checks begin at the 2000 ms tick.
        if (now < lastInvokeTimeInMs.get(cityId) + 1800) {
            return;
        }
        lastInvokeTimeInMs.put(cityId, now);
        try {
            List<IDownload> downloads = DMDownloadManager.getInstance().getDownloadsFromProvider();
            boolean allDone = true;

            for (IDownload info : downloads) {
                if (info != null) {
                    String downInfoTxt = info.toString();

                    // Entries are matched by their text. An entry that splits into fields 3, 7 and
                    // 50 records 50 percent, while a zero in either of the first two fields skips
                    // the entry.
                    if (downInfoTxt.contains("TYPE_DM") && downInfoTxt.contains("::")) {
                        String[] downImageIdSize = downInfoTxt.split("::");
                        // The journal help counts as loaded only for a valid .mp4 entry of the
                        // help key at exactly 100 percent.
                        if (downInfoTxt.contains("CyroTia-Journal") && downInfoTxt.contains(".mp4")
                                && !downInfoTxt.contains("INVALID") && Integer.parseInt(downImageIdSize[2]) == 100) {
                            wasJournalHelpLoaded = true;
                        }

                        // Once the help is loaded, later calculations in updateCityPercents leave
                        // help progress out.
                        if (wasJournalHelpLoaded) {
                            excludeHelpsFromPercentCounting = true;
                        }

                        // Only suffixes listed for this city are updated, and only from ".mbtiles"
                        // or "_13-gh" entries, so other downloads of the same city do not move the
                        // map progress.
                        if (downInfoTxt.contains(cityId) && citiesGeoMapsPercentsCount.get(cityId) != null) {
                            for (String suff : citiesGeoMapsPercentsCount.get(cityId).keySet()) {
                                if (downInfoTxt.contains(suff) && (downInfoTxt.contains(".mbtiles") || downInfoTxt.contains("_13-gh"))) {
                                    try {
                                        if (Integer.parseInt(downImageIdSize[0]) > 0 && Integer.parseInt(downImageIdSize[1]) > 0) {
                                            citiesGeoMapsPercentsCount.get(cityId).put(suff, Integer.parseInt(downImageIdSize[2]));
                                        }
                                    } catch (Exception e) {
                                        AppLog.error("AppData", "Exception!", e);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // allDone starts true and turns false for any suffix under 100. If the city has no
            // suffix map, it stays true.
            int totalGeoPercent = 0;
            if (citiesGeoMapsPercentsCount.get(cityId) != null) {
                for (String suff : citiesGeoMapsPercentsCount.get(cityId).keySet()) {
                    int perc = citiesGeoMapsPercentsCount.get(cityId).get(suff);
                    totalGeoPercent += perc;
                    if (perc < 100) {
                        allDone = false;
                    }
                }
            }
            Map<String, String> cityViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");

            // On completion, the stored progress is raised to exactly 10 when it is still at or
            // below 10 and the city is not in "online" mode. The image phase therefore starts from
            // 10.
            if (allDone) {
                if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online") && citiesTotalPercentsCount.get(cityId) <= 10) {
                    cityViewModeMap.put(cityId, "10");
                    AppPreferences.getInstance().storeMap(cityViewModeMap, "citiesViewMode");
                    citiesTotalPercentsCount.put(cityId, 10);
                }

                // Cancelling the timer and removing its entry ends this polling; loadCityImages
                // then starts the image phase with a timer of its own.
                Timer mapTimer = checkDlsTimerForMap2.get(cityId);
                if (mapTimer != null) {
                    mapTimer.cancel();
                    checkDlsTimerForMap2.remove(cityId);
                }

                // start images loading if view mode is not online
                if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online")) {
                    loadCityImages(cityId, suffix);
                }

            } else {
                // Example: two suffixes at 60 and 35 total 95. Integer division by 2 gives 47, and
                // 47 times 0.1 is 4.7, stored as 4. An empty suffix map counts as the full 10.
                int percent = 0;
                if (citiesGeoMapsPercentsCount.get(cityId) != null) {
                    if (citiesGeoMapsPercentsCount.get(cityId).size() > 0) {
                        // maps make up the first 10 percent of a city's progress
                        percent = (int) (totalGeoPercent / citiesGeoMapsPercentsCount.get(cityId).size() * 0.1f);
                    } else {
                        percent = 10;
                    }
                }
                // Stores the value only when it is not lower than the in-memory one, so progress
                // never drops while the map files download.
                if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online") && citiesTotalPercentsCount.get(cityId) <= percent) {
                    cityViewModeMap.put(cityId, String.valueOf(percent));
                    AppPreferences.getInstance().storeMap(cityViewModeMap, "citiesViewMode");
                    citiesTotalPercentsCount.put(cityId, percent);
                }
            }
        } catch (Exception ex) {
            // Any failure stops this city's map polling and forgets its in-memory progress; the
            // stored preference keeps its last value.
            AppLog.error("AppData", "Exception!!!", ex);
            Timer mapTimer = checkDlsTimerForMap2.get(cityId);
            if (mapTimer != null) {
                mapTimer.cancel();
                checkDlsTimerForMap2.remove(cityId);
            }
            citiesTotalPercentsCount.remove(cityId);
        }
    }

    /**
     * CityImagesTimerTask calls this every 6 s. It reads the cached city and city-ads JSON
     * documents. When any of their three media URL maps is non-empty, it asks
     * JsonRequestHelper.checkDownloadPercentage how much of the "city_<id>_<suffix>" and
     * "cityads_<id>" media is on disk, and passes that figure to updateCityPercents. When all
     * three maps are empty, nothing changes and the timer keeps polling.
     */
    private void checkDlsForCityImages(String cityId, String suffix) {
        try {
            if (checkDlsTimer2.get(cityId) == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            Long lastInvokeRemembered = lastInvokeTimeInMs.get(cityId);
            // A missing stamp lets the check run at once. loadCityImages stamps the time before it
            // starts the timer, so the timer's immediate first tick is skipped.
            if (lastInvokeRemembered != null && now < lastInvokeRemembered + 1800) {
                return;
            }
            lastInvokeTimeInMs.put(cityId, now);

            JsonDoc currentCityDoc = JsonRequestHelper.jDocForCitiesMap.get(cityId);
            JsonDoc currentCityAdDoc = JsonRequestHelper.jDocForCitiesAdsMap.get(cityId);
            Map<String, String> cityImagesMap = null;
            Map<String, String> cityLangImagesMap = null;
            Map<String, String> cityLangAdsImagesMap = null;
            if (currentCityDoc != null) {
                cityImagesMap = currentCityDoc.mediaUrls;
                cityLangImagesMap = currentCityDoc.langMediaUrls;
            }
            if (currentCityAdDoc != null) {
                cityLangAdsImagesMap = currentCityAdDoc.cityadsMediaUrls;
            }

            if ((cityImagesMap != null && !cityImagesMap.isEmpty())
                    || (cityLangImagesMap != null && !cityLangImagesMap.isEmpty())
                    || (cityLangAdsImagesMap != null && !cityLangAdsImagesMap.isEmpty())) {
                int percent = JsonRequestHelper.checkDownloadPercentage(
                        DeviceUtils.getStoragePath(),
                        "city_" + cityId + "_" + suffix,
                        cityImagesMap,
                        cityLangImagesMap,
                        null,
                        null,
                        null,
                        "cityads_" + cityId,
                        cityLangAdsImagesMap
                );

                updateCityPercents(cityId, percent);
            }
        } catch (Exception e) {
            // As in the map phase, a failure ends polling for the city and drops its in-memory
            // progress.
            AppLog.error("AppData", "Exception!", e);
            Timer cityImagesTimer = checkDlsTimer2.get(cityId);
            if (cityImagesTimer != null) {
                cityImagesTimer.cancel();
                checkDlsTimer2.remove(cityId);
            }
            citiesTotalPercentsCount.remove(cityId);
        }
    }

    /**
     * HotelImagesTimerTask calls this every 2 s, and it acts only while the container has hotel
     * info. It passes the hotel document's media URL maps in the hotel slots of
     * checkDownloadPercentage, under the key "hotel_<id>_<suffix>", and gives the result to
     * updateHotelPercents. Unlike the city check, it makes the call even when both maps are null.
     */
    private void checkDlsForHotelImages(String hotelId, String suffix) {
        try {
            if (checkDlsTimerForHotel2.get(hotelId) == null) {
                return;
            }
            if (getContainer() != null &&
                    getContainer().hotelInfo != null) {

                // Same 1800 ms throttle as the city checks; HotelImagesTimerTask stamps the time
                // when it is created.
                long now = SystemClock.uptimeMillis();
                Long lastInvokeRemembered = lastInvokeTimeInMs.get(hotelId);
                if (lastInvokeRemembered != null && now < lastInvokeRemembered + 1800) {
                    return;
                }
                lastInvokeTimeInMs.put(hotelId, now);

                JsonDoc currentHotelDoc = null;

                final String jsonForHotelsKey = hotelId;
                currentHotelDoc = JsonRequestHelper.jDocForHotelsMap.get(jsonForHotelsKey);
                Map<String, String> cityImagesMap = null;
                Map<String, String> cityLangImagesMap = null;
                if (currentHotelDoc != null) {
                    cityImagesMap = currentHotelDoc.mediaUrls;
                    cityLangImagesMap = currentHotelDoc.langMediaUrls;
                }

                int percent = JsonRequestHelper.checkDownloadPercentage(
                        DeviceUtils.getStoragePath(),
                        null,
                        null,
                        null,
                        "hotel_" + hotelId + "_" + suffix,
                        cityImagesMap,
                        cityLangImagesMap,
                        null,
                        null
                );

                updateHotelPercents(hotelId, percent);
            }
        } catch (Exception ex) {
            AppLog.error("AppData", "Exception!", ex);

            Timer hotelImagesTimer = checkDlsTimerForHotel2.get(hotelId);
            if (hotelImagesTimer != null) {
                hotelImagesTimer.cancel();
                checkDlsTimerForHotel2.remove(hotelId);
            }
            hotelsPercentsCount.remove(hotelId);
        }
    }
    /**
     * Runs on every appDataUpdateRunnable cycle. It needs a region in the hotel document and a
     * last known location; without either, nothing changes. A position inside the region resets
     * the stored time count to 0, and a position outside adds 3. Four cycles in a row outside
     * raise the count from 0 to 12.
     */
    private void checkLocation() {
        RegionLocation region = null;
        AppDataContainer container = getContainer();
        if (container != null &&
                container.hotelInfoDoc != null &&
                container.hotelInfoDoc.region != null) {
            region = container.hotelInfoDoc.region;
        }
        if (region == null) {
            return;
        }
        try {
            LatLng latLng = DeviceUtils.getInstance().getLastKnownLocation();
            if (latLng != null) {
                final double lat = latLng.getLat();
                final double lng = latLng.getLng();
                Location loc = new Location(lat, lng);
                if (region.pointLiesIn(loc)) {
                    AppPreferences.getInstance().setTimeCount(0);
                } else {
                    int count = AppPreferences.getInstance().getTimeCount();
                    count += 3;
                    AppPreferences.getInstance().setTimeCount(count);
                }
            }
        } catch (Exception e) {
            AppLog.error("AppData", "Exception!!!", e);
        }
    }
    /**
     * Installs new empty collections instead of clearing the old ones, so a caller still holding
     * the previous set or map keeps its contents.
     */
    public static void clearFilter() {
        getInstance().setMapSearchWordFilter("");
        getInstance().setSelectedTags(new HashSet<PoiTagIndex>());
        getInstance().setSubTagIndexMap(new HashMap<String, Set<PoiTagIndex>>());
    }
    public static void clearUrlNotFoundOnServer() {
        urlsNotFoundOnServer.clear();
    }

    private void collectChildNodes(StructureNode node) {
        if (node == null) return;
        List<StructureNode> children = node.getStructureNodes();
        for (StructureNode child: children) {
            collectChildNodes(child);
        }
    }

    /**
     * Builds a StructureNode with the given id and name and a single image set that holds only
     * mediaUrl.
     */
    private StructureNode createEmptyStructureNode(String id, String name, String mediaUrl) {
        StructureNode node = new StructureNode();
        node.setId(id);
        node.setName(name);

        final String[] urls = new String[1];
        urls[0] = mediaUrl;

        final List<String[]> list = new ArrayList<String[]>();
        list.add(urls);

        node.setImages(list);
        return node;
    }

    /**
     * Seeds the per-suffix progress that checkDlsForCityGeoMap reads. ".mbtiles" is always added.
     * "_13-gh" is added only when the city's routing folder is missing, is not a directory or is
     * empty, so an installed graph is not waited for. GeoMapDownloader then runs on a new
     * HandlerThread, which keeps the download calls off the caller's thread.
     */
    private void downloadCityMap(final String cityId) {
        Map<String, Integer> downloadData = new HashMap<>();
        downloadData.put(".mbtiles", 0);
        File tilesFolder = new File(DeviceUtils.getExternalPath() + File.separator + cityId + "_13-gh");
        if (!tilesFolder.exists() || !tilesFolder.isDirectory() || tilesFolder.list().length == 0) {
            downloadData.put("_13-gh", 0);
        }

        citiesGeoMapsPercentsCount.put(cityId, downloadData);

        DMDownloadManager.getInstance().completed = false;

        final HandlerThread mapsDownloadHandlerTread = new HandlerThread(getRandomString());
        mapsDownloadHandlerTread.start();
        Handler mapsDownloadHandler = new Handler(mapsDownloadHandlerTread.getLooper());
        mapsDownloadHandler.post(new GeoMapDownloader(mapsDownloadHandlerTread, cityId));
    }

    /**
     * Queues one routing-graph archive per route-finding area key, with "10-gh" replaced by
     * "13-gh" in the file name, so a key "x_10-gh.ghz" downloads "x_13-gh.ghz". The folder check
     * does not depend on the key, so either every area is fetched or none is.
     */
    private void downloadGraphHopperSubdestination(String cityId, Map<String, BoundingBox> boundingBoxMap) {
        for (String key : boundingBoxMap.keySet()) {
            String fileName = key.replace("10-gh", "13-gh");

            File tilesFolder = new File(DeviceUtils.getExternalPath() + File.separator + cityId + "_13-gh");
            if (!tilesFolder.exists() || !tilesFolder.isDirectory() || tilesFolder.list().length == 0) {
                final String localFileName = DeviceUtils.getExternalPath() + File.separator + fileName;
                final String downloadUrl = "http://media-server.example/pub/city/1/" + cityId + "/" + fileName;

                AGDownloadManager.getInstance().download(
                        new DownloadInfoProto(IDownload.DOWTYPE.TYPE_DM_DOWNLOAD, localFileName, downloadUrl),
                        new IDownloadListener() {
                            @Override
                            public void onDownloadFinished(IDownload downloadInfo) {
                                File file = new File(localFileName);
                                if (!file.exists()) {
                                    return;
                                }

                                // When a download finishes, the archive is renamed with a trailing
                                // "_" and unpacked on its own HandlerThread. Helper.pruneFileEnd
                                // cuts the name at its last dot, so "x_13-gh.ghz_" unpacks into
                                // "x_13-gh". If the file is missing, the callback returns early.
                                file.renameTo(new File(localFileName + "_"));

                                final HandlerThread unzippingTread = new HandlerThread("unzipperTread");
                                unzippingTread.start();
                                final Handler mapsDownloadHandler = new Handler(unzippingTread.getLooper());
                                mapsDownloadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Unzipper unzipper = new Unzipper();
                                        try {
                                            unzipper.unzip(localFileName + "_", Helper.pruneFileEnd(localFileName + "_"), true);
                                        } catch (IOException ex) {
                                            AppLog.wtf("AppData", "Could not unzip graphhopper file :" + localFileName);
                                        }
                                        // The unzip thread quits after its single job.
                                        unzippingTread.quit();
                                    }
                                });
                            }

                            @Override
                            public void onDownloadProgressChanged(IDownload downloadInfo, int progressInPercents) {}
                        }
                );
            }
        }
    }

    /**
     * Reduces a media path to the id used as the key of container.mediaAttributes. It keeps the
     * part after the last '/', then cuts at the first '-', or at the first '.' when there is no
     * '-'. "route/1/r7/img42-mobile.jpg" gives "img42" and "photo.png" gives "photo"; a name that
     * starts with '-' or '.' is kept whole.
     */
    private String extractImageId(String path) {
        int index = path.lastIndexOf('/');
        if (index >= 0) {
            if (path.length() > index + 1) {
                path = path.substring(index + 1);
            }
        }
        index = path.indexOf('-');
        if (index < 0) {
            index = path.indexOf('.');
        }
        if (index > 0 && index < path.length()) {
            path = path.substring(0, index);
        }
        return path;
    }

    /**
     * Returns null when there is no reference location or when the POI is user-defined.
     * getDistanceLocation supplies the favourite distance POI or else the device location. The
     * distance is split into whole kilometres and leftover metres, each followed by its localized
     * unit. 2345.6 m gives 2 km and 345 m, exactly 1000 m gives only the km part, and under 1 m
     * gives an empty string.
     */
    public static String getDistanceToPoiString(AGPoi poi) {
        String distanceToPOI = "";
        LatLng distanceLocation = AppData.getInstance().getDistanceLocation();
        if (distanceLocation == null || poi.poi.isUserDefined()) {
            return null;
        }
        double distance = GeoMath.haversineDistance(
                poi.location.getLat(),
                poi.location.getLng(),
                distanceLocation.getLat(),
                distanceLocation.getLng()
        );
        int km = (int) (distance / 1000.0);
        int m  = (int) (distance % 1000.0);
        if (km > 0) {
            distanceToPOI += km + ResourceProvider.getStringForCurrentLocale(R.string.distance_km) + " ";
        }
        if (m > 0) {
            distanceToPOI += m + ResourceProvider.getStringForCurrentLocale(R.string.distance_m);
        }
        return distanceToPOI;
    }

    /**
     * LazyHolder is loaded on the first call, and JVM class initialization creates the instance
     * exactly once, even with concurrent first callers.
     */
    public static AppData getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Uses only the device's last known location, not the favourite distance POI, and formats the
     * smallest distance among the POIs as getDistanceToPoiString does. Returns null without a
     * location, for an empty list, or when every POI is 100000 km away or more.
     */
    public static String getMinimalDistanceToPoiString(List<AGPoi> pois) {
        LatLng distanceLocation = DeviceUtils.getInstance().getLastKnownLocation();
        if (distanceLocation != null) {
            double minDistance = 100000000;
            for (AGPoi poi : pois) {
                double rawDistance = GeoMath.haversineDistance(
                        poi.location.getLat(),
                        poi.location.getLng(),
                        distanceLocation.getLat(),
                        distanceLocation.getLng()
                );
                if (rawDistance < minDistance) {
                    minDistance = rawDistance;
                }
            }
            if (minDistance < 100000000) {
                String distanceToPOI = "";
                int km = (int) (minDistance / 1000.0);
                int m = (int) (minDistance % 1000.0);
                if (km > 0) {
                    distanceToPOI += km + ResourceProvider.getStringForCurrentLocale(R.string.distance_km) + " ";
                }
                if (m > 0) {
                    distanceToPOI += m + ResourceProvider.getStringForCurrentLocale(R.string.distance_m);
                }
                return distanceToPOI;
            }
        }
        return null;
    }

    public static Drawable getSpinner() {
        return AGApplication.getInstance().getResources().getDrawable(R.drawable.spinner_frame_transparent);
    }

    /**
     * True only when the city's stored mode parses to exactly 100. "online", a missing entry or
     * any other non-number gives false.
     */
    private boolean isCityLoaded(String cityId) {
        Map<String, String> cityViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
        if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online")) {
            try {
                return Integer.parseInt(cityViewModeMap.get(cityId)) == 100;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * True for dates outside the open interval between from and to, so both bounds count as
     * outside. With from 1000 and to 2000, the dates 1000 and 2000 are excluded and 1500 is kept.
     * Unless both bounds are given, every date is kept.
     */
    private boolean isDateNotInPeriod(long checkValue, Long from, Long to) {
        if (from != null && to != null) {
            return (checkValue <= from || checkValue >= to);
        }
        return false;
    }

    private boolean isKnownTtsDetected()  {
        return getListOfSupportedContentLanguages() != null;
    }

    /**
     * Exact string match against the URLs reported through reportUrlNotFoundOnServer.
     */
    public static boolean isNotFoundOnServer(String url) {
        boolean result = urlsNotFoundOnServer.contains(url);
        if (result) {
            new StringBuilder("File ").append(url).append(" found reported as absent on server.");
        }
        return result;
    }

    /**
     * Starts the image phase for a city, but only when downloads are allowed.
     * JsonRequestHelper.prepareMediaDb prepares media lists for the city and for its ads, and each
     * list is spread over five threads. The method goes further only when the city document
     * exists. The first such call also starts the journal help video download. The time is then
     * stamped and the 6 s progress timer started. A failure cancels that timer and drops the
     * city's in-memory progress.
     */
    private void loadCityImages(final String cityId, final String suffix) {
        if (!DeviceUtils.isDownloadAllowed()) {
            return;
        }

        try {
            isInterruptLoading.put(cityId, false);
            JsonDoc currentCityDoc;
            JsonDoc currentCityAdsDoc;
            String jsonForCityKey = cityId;
            currentCityDoc = JsonRequestHelper.jDocForCitiesMap.get(jsonForCityKey);
            if (currentCityDoc != null) {
                String key = "city_" + cityId + "_" + suffix;
                JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                        "https://media-server.example",
                        DeviceUtils.getStoragePath(),
                        key,
                        currentCityDoc.mediaUrls,
                        currentCityDoc.langMediaUrls
                );
                launchHandlerThreads(descriptors, key, getRandomString(), 5);
            }

            // Ads media are queued whenever their document exists, even when the city document is
            // missing.
            currentCityAdsDoc = JsonRequestHelper.jDocForCitiesAdsMap.get(jsonForCityKey);
            if (currentCityAdsDoc != null) {
                String key = "cityads_" + cityId;
                JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                        "https://media-server.example",
                        DeviceUtils.getStoragePath(),
                        key,
                        currentCityAdsDoc.cityadsMediaUrls,
                        null
                );
                launchHandlerThreads(descriptors, key, getRandomString(), 5);
            }

            if (currentCityDoc == null) {
                return;
            }

            // helpMap seeds the help key at 0 percent, so updateCityPercents treats the help as
            // unfinished until the download manager reports it.
            if (!wasHelpsDownloadStarted) {
                wasHelpsDownloadStarted = true;
                Map<String, Integer> helpMap = new HashMap<>();
                helpMap.put("CyroTia-Journal", 0);
                wasJournalHelpLoaded = false;

                final Runnable journalHelpsDownloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startDownloadsJournalVideo();
                    }
                };

                final HandlerThread journalHelpLoadHandlerThread = new HandlerThread(getRandomString());
                journalHelpLoadHandlerThread.start();
                Handler directoryRemovingHandler = new Handler(journalHelpLoadHandlerThread.getLooper());
                directoryRemovingHandler.post(journalHelpsDownloadRunnable);

                setCurrentDlsPercentsForHelps(helpMap);
            }

            // Stamped before the timer starts, so the timer's immediate first tick falls inside
            // the 1800 ms throttle and is skipped.
            Long now = SystemClock.uptimeMillis();
            lastInvokeTimeInMs.put(cityId, now);

            startTimerForCityImages(cityId, suffix);
        } catch (Exception ex) {
            AppLog.error("AppData", "Exception!!!", ex);
            Timer cityImagesTimer = checkDlsTimer2.get(cityId);
            if (cityImagesTimer != null) {
                cityImagesTimer.cancel();
                checkDlsTimer2.remove(cityId);
            }
            citiesTotalPercentsCount.remove(cityId);
        }

    }

    /**
     * With a container present, it downloads the container's hotel media URL maps whatever hotel
     * id is passed. Without one, it falls back to the cached JSON document for that id and does
     * nothing when that is missing too. Downloads are spread over five threads under
     * "hotel_<id>_<suffix>".
     */
    private void loadHotelImages(String hotelId, String suffix) {
        if (!DeviceUtils.isDownloadAllowed()) {
            return;
        }

        if (hotelId != null) {
            try {
                isInterruptLoading.put(hotelId, false);

                JsonDoc currentHotelDoc;
                String jsonForHotelsKey = hotelId;
                if (container != null) {
                    String key = "hotel_" + hotelId + "_" + suffix;
                    JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                            "https://media-server.example",
                            DeviceUtils.getStoragePath(),
                            key,
                            container.hotelMediaUrls,
                            container.hotelLangMediaUrls
                    );
                    launchHandlerThreads(descriptors, key, getRandomString(), 5);
                } else {
                    currentHotelDoc = JsonRequestHelper.jDocForHotelsMap.get(jsonForHotelsKey);
                    if (currentHotelDoc != null) {
                        String key = "hotel_" + hotelId + "_" + suffix;
                        JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                                "https://media-server.example",
                                DeviceUtils.getStoragePath(),
                                key,
                                currentHotelDoc.mediaUrls,
                                currentHotelDoc.langMediaUrls
                        );
                        launchHandlerThreads(descriptors, key, getRandomString(), 5);
                    }
                }
            } catch (Exception ex) {
                AppLog.error("AppData", "Exception!!!", ex);
            }
        }
    }

    /**
     * After this, isNotFoundOnServer returns true for the same exact URL string until
     * clearUrlNotFoundOnServer runs.
     */
    public static void reportUrlNotFoundOnServer(String url) {
        new StringBuilder("URL ").append(url).append(" reported as not found on server.");
        urlsNotFoundOnServer.add(url);
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, which happens on the
     * first getInstance call.
     */
    static class LazyHolder {
        private static final AppData INSTANCE = new AppData();

        private LazyHolder() {}
    }

	private static final String LOG_TAG = "AppData";
	
	/**
	 * The settings are stored first, and AdsManager reloads its timings after that.
	 */
	private void setAdsFields(AppDataContainer container) {
		this.adsSettings = container.adsSettings;
		AdsManager.getInstance().loadTimings();
	}

	private void setCurrentDlsPercentsForHelps(Map<String,Integer> currentDlsPercentsForHelps) {
		this.currentDlsPercentsForHelps = currentDlsPercentsForHelps;
	}

	/**
	 * Installs a container and derives the cached state from it; a container without a destination
	 * is ignored. In order it sets the ads filter index, today's POI events, the destination root
	 * id, the static nodes, a stub city root whose children start with them, the nodesCity copy,
	 * the primary color preference and the offers root id. Next come hotelInfo when a hotel is
	 * chosen, the read news once, and the stored hotel image in partnersData. The ads settings are
	 * applied last. Each stage logs its own errors.
	 */
	private void setFields(AppDataContainer container) {
		if (container == null || container.destination == null) {
			return;
		}
		this.container = container;

		Context context = AGApplication.getInstance().getApplicationContext();
		
		
		try {		
			
			// Without an ads tag document, an empty index is used so that getFilterAdsCache has a
			// value.
			setFilterAdsCache((container.adsTagIndexDoc != null) ? container.adsTagIndexDoc.adsNodeTagIndex : new AdsNodeTagIndex());
			
			poiTodayEvents = new HashMap<String, Event>();
			if (UserDb.getInstance(context) != null) {
			// Only POI events for the current time are kept, keyed by object id; a later event for
			// the same object replaces an earlier one.
			for (Event event : UserDb.getInstance(context).getEventsByDate(new Date().getTime(), null)) {
				if (event.getType().equals(Event.EventType.POI)) {
					poiTodayEvents.put(event.getObjectId(), event);
				}
			}
		  }
		} catch (Exception e) {
			AppLog.error(LOG_TAG, "Exception!", e);
		}
		
		// Relies on setDestinationAndSetFields having set the destination before this call.
		getDestination().setRootNodeId(AppPreferences.getInstance().getDestinationId());
		
		try {
			// Cleared first, so each run builds the static nodes anew; addStaticNode also skips an
			// id already in the list.
			staticNodes.clear();
			addStaticCityNodes();

			Node originalRootNode = getDestination().getNodeById(AppPreferences.getInstance()
					.getDestinationId());
			
			// city root node with the static nodes put in front of its children
			Node stubCityRootNode = new Node();
			stubCityRootNode.setId(AppPreferences.getInstance().getDestinationId());
			stubCityRootNode.setName(getDestination().getName());
			
			List<String> stubCityRootNodeChildNodeIds  = new ArrayList<String>();
			
			
			if (originalRootNode != null) {
				stubCityRootNodeChildNodeIds = new ArrayList<String>(originalRootNode.getChildNodeIds());
			}
			
			// Puts the static node ids in front of the root's own children, in list order. Static
			// nodes [mobile_guide, city_services_jourlal, my_points] and children [a, b] give
			// [mobile_guide, city_services_jourlal, my_points, a, b]. If the insert throws, the
			// list is rebuilt and the insert retried after 1 s, with no limit on retries.
			while (true) {
				try {
					int i = 0;
					for (Node n : staticNodes) {
						stubCityRootNodeChildNodeIds.add(i, n.getId());
						i++;
					}
					break;
				} catch (Exception e) {
					// The list is rebuilt from the root's own children before the retry, so ids
					// inserted before the failure are not added twice.
					try {
						stubCityRootNodeChildNodeIds.clear();
						if (originalRootNode != null) {
							stubCityRootNodeChildNodeIds = new ArrayList<String>(originalRootNode.getChildNodeIds());
						}
						Thread.sleep(1000);
						continue;
					} catch (InterruptedException e2) {
						
					}
				}
			}
			
			
			stubCityRootNode.setChildNodeIds(stubCityRootNodeChildNodeIds);
			// The stub takes its presentation settings from the destination's own root node; a
			// root that comes from an attachment is retyped INFO.
			if (originalRootNode != null) {
				stubCityRootNode.setLview(originalRootNode.getLview());
				stubCityRootNode.setGalleryBGColor(originalRootNode.getGalleryBGColor());
				stubCityRootNode.setGalleryFontColor(originalRootNode.getGalleryFontColor());
				stubCityRootNode.setGalleryGradientBGColor(originalRootNode.getGalleryGradientBGColor());
				stubCityRootNode.setFromAttachment(originalRootNode.isFromAttachment());
				if (originalRootNode.isFromAttachment()) {
					stubCityRootNode.setType(IHotelNode.NODE_TYPE.INFO.name());
				}
			}
			
			
			// put city root node
			destination.getParentNodes().put(AppPreferences.getInstance()
					.getDestinationId(),
					stubCityRootNode);
			
			// Replaced by a fresh copy of the parent nodes, which now hold the stub root and the
			// static nodes; isCityNode answers from this copy.
			nodesCity.clear();
			nodesCity = new HashMap<String, Node>(destination.getParentNodes());

			
			AppPreferences appPreferences = AppPreferences.getInstance();
			String appPrimaryColor = getDestination().getAppPrimaryColor();
			// commit writes the color synchronously before the method continues.
			appPreferences.preferences.edit().putString("city_color", appPrimaryColor)
					.commit();
			
			collectChildNodes(getDestination().getCityRootNode());

			setOffersRootNodeId(container.parentSpecialNodeId);
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the node setup is logged, and the remaining
			// stages below still run.
			AppLog.error(LOG_TAG,
					"The real destination id is not available at this moment. Too early to ask.", e);
		}

		// hotelInfo follows the container only while a hotel id is stored; otherwise the previous
		// value stays.
		if (AppPreferences.getInstance().getHotelId() != null) {
			hotelInfo = container.hotelInfo;
		}
		// Read news are loaded only while the field is unset. The lines of readnews.txt are joined
		// with no separator and then split on ';', so "a;b;c" gives {a, b, c}. A missing file
		// leaves the field null.
		if(lastReadNews == null) {
			 BufferedReader br = null;
			 FileReader fr = null;
			 try {
				 String filePath = DeviceUtils.getFilesDirPath();
				 File file = new File(filePath);
				 if(file.exists()) {
					 file= new File(filePath, "readnews.txt");
					 if(file.exists()) {
						fr = new FileReader(file);
						br = new BufferedReader(fr);
						StringBuilder sb = new StringBuilder();
						String s;
						try {
							while((s = br.readLine()) != null) {
								sb.append(s);
							}
							s = sb.toString();
						}finally {
							br.close();
						}
						Set<String> readNews = new HashSet<String>();
						StringTokenizer st = new StringTokenizer(s, ";");
					    while(st.hasMoreTokens()) {
					    	readNews.add(st.nextToken());
					    }
					    setLastReadNews(readNews);
					 }
				 }
			    } catch (Exception e) {
			        AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
			    }
				finally {
			        try {
			            if (br != null)
			                br.close();
			        } catch (Exception e) {
			        	AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
			        }
			    }
		}

		
		// The hotel's partnersData entry is a string of at least eight fields joined by "@@", and
		// field 3 holds the image. When the container's image differs, field 3 is replaced, the
		// first eight fields are joined again and the map is stored. An entry with fewer fields
		// throws and stays unchanged.
		if(container.hotelImage != null) {
			try{
				AppPreferences.getInstance().setHotelImage(container.hotelImage);
				Map<String, String> partnersData = AppPreferences.getInstance().getMap("partnersData");
				String newPartnersData = partnersData.get(AppPreferences.getInstance().getHotelId());
				if (newPartnersData != null) {
					try {
						String [] values = newPartnersData.split("@@");
						if(!container.hotelImage.equals(values[3])) {
							partnersData.put(
									AppPreferences.getInstance().getHotelId(),
									values[0] + "@@" + values[1] + "@@" + values[2]+ "@@" + container.hotelImage+ "@@" 
							+ values[4] + "@@" + values[5] + "@@" + values[6]+ "@@" + values[7]);
							AppPreferences.getInstance().storeMap(partnersData, "partnersData");
						}
					} catch(Exception e) {
						AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
					}
			}
			} catch(Exception e) {
				AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
			}
		}
		// Ads settings are applied last, after the container is installed.
		setAdsFields(container);
	}
	
	
	// splits the map into maps of at most ceil(data.size() / size) entries each
	public static List<Map<String,String>> split(Map<String,String> data, int size) 
	{
		// Example: 7 entries with size 3 allow at most 3 per map and give chunks of 3, 3 and 1.
		// With fewer entries than size, fewer maps come back; 2 entries with size 5 give two maps
		// of one. An empty map gives an empty list, and a size of 0 throws ArithmeticException on
		// the division.
		Map<String,String> tmpHash = new HashMap<String, String>();
		List<Map<String,String>> outerList = new ArrayList<Map<String, String>>();
		int maxHashSize = data.size() / size;
		if (data.size() % size != 0) { 
			maxHashSize++;
		}
		int count = 0;
		int df = 0;
		for(Map.Entry<String, String> ent : data.entrySet()){
			if (count < maxHashSize) {
				tmpHash.put(ent.getKey(), ent.getValue());
				count++; df++;
			}
			// A chunk is closed when it is full or when the last entry has been taken, so the
			// final short chunk is kept.
			if (count == maxHashSize || df == data.size()) {	
				outerList.add(tmpHash);
				tmpHash = new HashMap<String, String>(); 
				count = 0;
			}
		}
		return outerList;
	}
	
	
	/**
	 * Prepares the work for launchHandlerThreads. Each descriptor's media map is split and padded
	 * with empty maps to exactly size chunks. Slice i then holds, at every descriptor position, a
	 * new descriptor with chunk i and the same domain and folder. 7 files with size 5 split as 2,
	 * 2, 2 and 1, plus one empty chunk. Null descriptors stay null in every slice.
	 */
	private ArrayList<DownloadDescriptor[]> splitDescriptors(DownloadDescriptor[] downloadDescriptors, int size) {
		ArrayList<DownloadDescriptor[]>dslv = new ArrayList<DownloadDescriptor[]>();
		ArrayList<Map<String,String>> splitList[] = new ArrayList[downloadDescriptors.length];
		for (int i = 0; i < downloadDescriptors.length; i++) {
			if (downloadDescriptors[i] != null) {	
			  splitList[i] = (ArrayList<Map<String, String>>) split(downloadDescriptors[i].mediaFilesToDownload, size);
			} else {
				splitList[i] = new  ArrayList<Map<String,String>>();	
			}
			// fill with empty maps
			while (splitList[i].size() < size) {
			  splitList[i].add(new HashMap<String,String>());
			}
		}
		for (int i = 0; i < size; i++) {
			DownloadDescriptor[] split = new JsonRequestHelper.DownloadDescriptor[downloadDescriptors.length];
			for (int inner = 0; inner < downloadDescriptors.length; inner++) {
				if (downloadDescriptors[inner] != null) {
					split[inner] = new DownloadDescriptor(downloadDescriptors[inner].domainName, (splitList[inner] != null) ? 
							splitList[inner].get(i) : new HashMap<String,String>() , downloadDescriptors[inner].mediaFolder);
				} else {
					split[inner] = null;
				}
			}
			dslv.add(split);
		}
		
		return dslv;
	}
	
	
	/**
	 * Queues the journal help video with no listener. Its completion is seen only through the
	 * download-manager polling in checkDlsForCityGeoMap and updateCityPercents.
	 */
	private void startDownloadsJournalVideo() {
		wasJournalHelpLoaded = false;
		String localVideoPath = ResourceProvider.getlocalJournalVideoPath();
		String videoUrl = DownloadUrls.getJournalDemoVideoUrl();
		AGDownloadManager
		.getInstance().download(
				new DownloadInfoProto(
						IDownload.DOWTYPE.TYPE_DM_DOWNLOAD,
						localVideoPath,
						videoUrl
						), null);
	}
	
	/**
	 * Queues the city's "<id>_2.mbtiles" tile file, then the routing graph. The route-finding
	 * areas come from the current container when this city is the current destination, and
	 * otherwise from the cached city document. With areas, one archive is fetched per area.
	 * Without them, a single "<id>_13-gh.ghz" archive is fetched when the routing folder is
	 * missing or empty, and it is unpacked into "<id>_13-gh" after the download.
	 */
	private void startDownloadsTiles(String cityId) {
		String tilesFileName = DeviceUtils.getExternalPath()
				+ File.separator + cityId + "_2.mbtiles";
		String graphUrl = "http://citydata.example/pub/city/1/" + cityId + "/" + cityId + "_2.mbtiles";
		
		AGDownloadManager
		.getInstance().download(
				new DownloadInfoProto(
						IDownload.DOWTYPE.TYPE_DM_DOWNLOAD,
						tilesFileName, graphUrl), null);
		
		Map<String, BoundingBox> map = null;
		AppDataContainer adc = getContainer();
		if (AppPreferences.getInstance().getDestinationId() != null && AppPreferences.getInstance().getDestinationId().equals(cityId)) {
			if (adc != null && adc.mapArea != null && adc.mapArea.getRouteFindingAreas() != null
					&& !adc.mapArea.getRouteFindingAreas().isEmpty()) {
				map = adc.mapArea.getRouteFindingAreas();
			}
		}
			
		if (map  == null && JsonRequestHelper.jDocForCitiesMap != null) {
			JsonDoc jd = JsonRequestHelper.jDocForCitiesMap.get(cityId);
			if (jd != null && jd.mapArea != null && jd.mapArea.getRouteFindingAreas() != null
					&& !jd.mapArea.getRouteFindingAreas().isEmpty()) {
				map = jd.mapArea.getRouteFindingAreas();
			}
		}

		// Areas take precedence; the single-archive path runs only when neither source lists any
		// area.
		if (map != null && ! map.isEmpty()) {
			
			downloadGraphHopperSubdestination(cityId, map);
		
		} else {
		
			File mapsDirectory = new File(
					DeviceUtils.getExternalPath() + File.separator + cityId + "_13-gh");
			if (!mapsDirectory.exists() || !mapsDirectory.isDirectory()
				|| (mapsDirectory.list().length == 0)) {
				final String localFileName = DeviceUtils.getExternalPath()
					+ File.separator + cityId + "_13-gh.ghz";
				graphUrl = "http://citydata.example/pub/city/1/" + cityId + "/" + cityId + "_13-gh.ghz";
				AGDownloadManager
						.getInstance().download(
								new DownloadInfoProto(
										IDownload.DOWTYPE.TYPE_DM_DOWNLOAD,
										localFileName, graphUrl),
								new IDownloadListener() {

									@Override
									public void onDownloadProgressChanged(
											IDownload download, int progress) {
									}

									@Override
									public void onDownloadFinished(
											IDownload download) {
										File destinationFile = new File(
												localFileName);
										if (!destinationFile.exists()) {
											return;
										}
			
										destinationFile.renameTo(new File(
												localFileName + "_"));
			
										HandlerThread ht = new HandlerThread("unzipperTread");
										ht.start();
										Handler handler = new Handler(ht.getLooper());
										handler.post(new Runnable() {
											@Override
											public void run() {
												Unzipper unzipper = new Unzipper();
												try {
													unzipper.unzip(localFileName + "_",
															Helper.pruneFileEnd(localFileName + "_"),
															true);
												} catch (IOException e) {
													AppLog.wtf(LOG_TAG,
															"Could not unzip graphhopper file :" + localFileName);
												}
											}
										});
									}
								});
			}
		}
	}
	
	
	/**
	 * Turns the image percent from checkDownloadPercentage into the stored city progress, for
	 * cities not in "online" mode. With help progress excluded, 100 completes the city and
	 * anything less stores 10 plus 90 percent of it. Otherwise help progress is read from the
	 * download manager, and the value stored is 10, plus 80 percent of the image percent, plus a
	 * tenth of the average help percent. Completion stores 100, cancels the image timer and starts
	 * the periodic refresh for the current destination. Stored progress never moves backwards.
	 */
	private void updateCityPercents(final String cityId, int summPercents) {
		try {
			Map<String, String> newCitiesViewModeProgress = AppPreferences.getInstance().getMap("citiesViewMode");
			String cityModeRes = newCitiesViewModeProgress.get(cityId);
			if (cityModeRes != null && !cityModeRes.equals("online")) {
				if(excludeHelpsFromPercentCounting) {
					// In this mode, completion needs only the image percent to reach 100.
					boolean downloadingComplete = ((summPercents >= 100) ? true : false);
					if (downloadingComplete) {
						newCitiesViewModeProgress.put(cityId, "100");
						AppPreferences.getInstance().storeMap(newCitiesViewModeProgress, "citiesViewMode");
						citiesTotalPercentsCount.put(cityId, 100);
						
						Timer timer = checkDlsTimer2.get(cityId);
						if (timer != null) {
							timer.cancel();
							checkDlsTimer2.remove(cityId);
						}
						// Only the current destination starts the periodic refresh, and only when
						// the refresh is not already running.
						if (cityId.equals(AppPreferences.getInstance().getDestinationId()) && !getAppDataUpdate()) {
							startAppDataUpdate();
						}
					} else { 
						// Images fill the range from 10 to 100, so 50 percent becomes 10 + 45 =
						// 55.
						summPercents = 10 + (int) (summPercents * 0.9f);
						Integer prev = citiesTotalPercentsCount.get(cityId);
						prev = (prev == null) ? 0 : prev;
						// Skips the write when the stored value is already higher.
						if (prev.intValue() <= summPercents) {
							newCitiesViewModeProgress.put(cityId, String.valueOf(summPercents));
							AppPreferences.getInstance().storeMap(newCitiesViewModeProgress, "citiesViewMode");
							citiesTotalPercentsCount.put(cityId, summPercents);
						}
					}
				} else {
				
				// dlsInProgress sums the help percents, and finalPercent_10 stays true only while
				// every help is at 100. A value of -1 marks a failed download-manager query.
				int dlsInProgress = 0;
				boolean finalPercent_10 = true;
				
				try {
					  List<IDownload> dls = DMDownloadManager.getInstance().getDownloadsFromProvider();
					  if (dls != null && currentDlsPercentsForHelps != null && !currentDlsPercentsForHelps.isEmpty()) {
						  
						  for (IDownload dl : dls) {
						  if (dl != null) {
							  String dlStr = dl.toString();
							 
							  if (dlStr.contains("TYPE_DM") && dlStr.contains("::")) {
								  
								  // Each entry updates at most the first help key that its text
								  // contains.
								  for(String key : currentDlsPercentsForHelps.keySet()) {
									  
									  if (dlStr.contains(key)) {
										  
										  String[] split = dlStr.split("::");
										  // Fields [0] and [1] must both be positive before field
										  // [2] is taken as the percent.
										  if (Integer.parseInt(split[0]) > 0 && Integer.parseInt(split[1]) > 0) {
											 // put the last progress
												 currentDlsPercentsForHelps.put(key, Integer.parseInt(split[2]));
												 
												 // we need to track journal help for summary progress
												 if (dlStr.contains("CyroTia-Journal") && dlStr.contains(".mp4") && !dlStr.contains("INVALID")
														 && Integer.parseInt(split[2]) == 100) {
													 wasJournalHelpLoaded = true;
												 }
										  }
										  break;
									  }
								  }
								  
							  }
						  }
						  }
						 
						  
						  for(String key : currentDlsPercentsForHelps.keySet()) {
							  Integer val = currentDlsPercentsForHelps.get(key);
							  val = (val == null) ? 0 : val;
							  dlsInProgress = dlsInProgress + val.intValue();
							  if (val.intValue() < 100) {
								  finalPercent_10 = false; 
							  }
						  }
					  }
				} catch (Exception e) {
					// fall back to the old progress calculation
					dlsInProgress = -1;
					finalPercent_10 = true;
					AppLog.error(LOG_TAG, "Exception!", e);
				}
				
				
				// Completion needs images at 100 and every help at 100. Images at 100 with the
				// help at 80 store 10 + 80 + 8 = 98.
				if (finalPercent_10 && summPercents >= 100  ) {
					newCitiesViewModeProgress.put(cityId, "100");
					AppPreferences.getInstance().storeMap(
							newCitiesViewModeProgress, "citiesViewMode");
					citiesTotalPercentsCount.put(cityId, 100);

					Timer timer = checkDlsTimer2.get(cityId);
					if (timer != null) {
						timer.cancel();
						checkDlsTimer2.remove(cityId);
						
					}
					if (cityId.equals(AppPreferences.getInstance().getDestinationId()) && !getAppDataUpdate()) {
						startAppDataUpdate();
					}
				} else {
					// When the help query failed, the value is 20 plus 80 percent of the image
					// percent, so 50 gives 60.
					if (dlsInProgress >= 0) {
						// average progress of the helps, 100 when there are none
						int coeff = currentDlsPercentsForHelps.size() > 0 ? dlsInProgress / currentDlsPercentsForHelps.size() : 100;
						 
						// Example: images at 50 with an average help of 40 give 10 + 40 + 4 = 54.
						// With no helps tracked, coeff is 100 and adds the full 10.
						summPercents =  10 + (int)(0.8f * summPercents) + (int)(0.1f * coeff);
						
					} else {
						// download manager query failed
						summPercents =  20 + (int)(0.8f * summPercents);
					}
				
					// the stored progress never goes backwards
					Integer prev = citiesTotalPercentsCount.get(cityId);
					prev = (prev == null) ? 0 : prev;
					if (prev.intValue() <= summPercents) {
						newCitiesViewModeProgress.put(cityId, String.valueOf(summPercents));
						AppPreferences.getInstance().storeMap(newCitiesViewModeProgress, "citiesViewMode");
						citiesTotalPercentsCount.put(cityId, summPercents);
					}
				}
				
				
				}
			}
		} catch (Exception ex) {
			// A failure stops image polling for this city and forgets its in-memory progress. It
			// also starts the periodic refresh if that is off, whichever city failed.
			AppLog.error(LOG_TAG, "Exception!!!", ex);
			Timer timer = checkDlsTimer2.get(cityId);
			if (timer != null) {
				timer.cancel();
				checkDlsTimer2.remove(cityId);
			}
			citiesTotalPercentsCount.remove(cityId);
			if (!getAppDataUpdate()) {
				startAppDataUpdate();
			}
		}
	}
	
	
	/**
	 * Only hotels with an entry in "hotelsLoad" are tracked. Unlike cities, there is no offset:
	 * 100 or more stores "100" and cancels the hotel's timer. A lower value is stored as it is,
	 * unless the in-memory value is higher. A failure cancels the timer and forgets the in-memory
	 * value.
	 */
	private void updateHotelPercents(String hotel_id, int percents) {
		try {
			Map<String, String> map2 = AppPreferences.getInstance().getMap("hotelsLoad");
			if (null == map2.get(hotel_id)) {
				return;
			}

			boolean load_as_is = percents >= 100;
			if (load_as_is) {
				map2.put(hotel_id, "100");
				AppPreferences.getInstance().storeMap(map2, "hotelsLoad");

				hotelsPercentsCount.put(hotel_id, 100);
				Timer timer = checkDlsTimerForHotel2.get(hotel_id);
				if (timer != null) {
					timer.cancel();
					checkDlsTimerForHotel2.remove(hotel_id);
				}
			}
			else {
				Integer hotels_percents = hotelsPercentsCount.get(hotel_id);
				if (hotels_percents == null) {
					hotels_percents = 0;
				}
				if (hotels_percents <= percents) {
					map2.put(hotel_id, String.valueOf(percents));
					AppPreferences.getInstance().storeMap(map2, "hotelsLoad");

					hotelsPercentsCount.put(hotel_id, percents);
				}
			}
		} catch (Exception e) {
			AppLog.error("AppData", "Exception!", e);
			Timer timer = checkDlsTimerForHotel2.get(hotel_id);
			if (timer != null) {
				timer.cancel();
				checkDlsTimerForHotel2.remove(hotel_id);
			}

			hotelsPercentsCount.remove(hotel_id);
		}
	}

	/**
	 * True when the lower-cased link contains any allowed site from the destination info document,
	 * compared without regard to case. With a non-empty allowed list, a YouTube link containing
	 * "embed" also gives true. With no allowed list, every link gives false, and so does a null
	 * link.
	 */
	public static boolean useEmbededBrowser(String poi_link) {
		if (null == poi_link) {
			return false;
		}
		List<String> allowedWebSites = AppData.getInstance().getContainer().destinationInfoDoc.checkedWebSites;
		if (allowedWebSites != null && !allowedWebSites.isEmpty()) {
			poi_link = poi_link.toLowerCase();
			for (String allowedSite : allowedWebSites) {
				if (poi_link.contains(allowedSite.toLowerCase())) {
					return true;
				}
			}

			if ((poi_link.contains("www.youtube.com") || poi_link.contains("https://youtu.be")) && poi_link.contains("embed")) {
				return true;
			}
		}

		return false;
	}
	

	
	/**
	 * The marker id joins the journal id and the tracker time with ':'. Only the id set is
	 * persisted, and getDisplayMarkerMapData rebuilds the markers from their journals on the next
	 * start. Always returns true.
	 */
	public boolean addMarkerToDisplay(Journal obj, Tracker trk) {
		MarkerMapData mmd = new MarkerMapData();
		mmd.setId(obj.getId() + ":" + trk.getTime());
		mmd.setTracker(trk);
		
		getDisplayMarkerMapData().put(mmd.getId(), mmd);

		PreferenceJson.saveObject("displayMarkerMapData", getDisplayMarkerMapData().keySet());
		return true;
	}
	
	/**
	 * Accepted only when the ObjectStore has cached route data with at least one point. The
	 * journal is attached from the store and the id is persisted; otherwise the method returns
	 * false.
	 */
	public boolean addRouteToDisplay(String route_id) {
		RouteMapData r = ObjectStore.getInstance().getCache(RouteMapData.class.getSimpleName() + ":" + route_id, RouteMapData.class);
		if (r == null || r.getPoints() == null || r.getPoints().size() == 0) { 
			return false;
		}

		r.setJournal(ObjectStore.getInstance().getObject2(route_id, Journal.class));
	
		getDisplayRouteMapData().put(route_id, r);
		
		PreferenceJson.saveObject("displayRouteMapData", getDisplayRouteMapData().keySet());
		
		return true;
	}
	
	/**
	 * Builds a node and registers it in two places. staticNodes keeps the first node added for an
	 * id, while the destination's parent nodes are overwritten with the newest one, so after a
	 * repeated id the two can hold different objects. Nodes for HotelInfoServicesActivity get the
	 * GALLERY layout. "my_plans" gets the help text and the gallery colors of the destination's
	 * node.
	 */
	void addStaticNode(String id, String type, String name, int imageId, String activityClassName, Map<String, Object> params) {
		Node node = new Node();
		node.setId(id);
		node.setType(type);
		node.setName(name);
		node.setImageId(imageId);
		node.setActivityClassName(activityClassName);
		if (".hotels.HotelInfoServicesActivity".equals(activityClassName)) {
			node.setLview("GALLERY");
		}
		if (node.getId().equals("my_plans")) {
			node.setDescription(AGApplication.getAppContext().getResources().getString(R.string.my_plans_help));
			// the plans node takes its gallery colours from the current destination's node
			Node destinationNode = getNodeById(AppPreferences.getInstance().getDestinationId());
			if (destinationNode != null) {
				node.setGalleryBGColor(destinationNode.getGalleryBGColor());
				node.setGalleryFontColor(destinationNode.getGalleryFontColor());
				node.setGalleryGradientBGColor(destinationNode.getGalleryGradientBGColor());
			}
		}
		node.setParams(params);
		
		if (staticNodes != null) {
			boolean alreadyAdded = false;
			for (Node staticNode : staticNodes) {
				if (staticNode.getId().equals(id)) {
					alreadyAdded = true;
				}
			}
			if (!alreadyAdded) {
				staticNodes.add(node);
			}
		}
		
		if (destination != null && destination.getParentNodes() != null) {
			destination.getParentNodes().put(id, node);
		}
	}
	
	public boolean areDMDownloadsFinished() {
		return true;
	}
	
	public boolean areImagesDownloadsFinished() {
		return true;
	}
	
	/**
	 * Starts a caching run only when none is running and none has finished, and only while a
	 * container with a POI tag index exists. The run happens on its own HandlerThread and needs
	 * all content available or the current city fully downloaded. ResourceProvider then prepares a
	 * marker drawable for each POI of the current selection, plus the hotel POI, that photosCache
	 * lacks. Afterwards the run marks caching finished and notifies the listener.
	 */
	public void cacheSights() {
		if (!cachingFinished && !cachingInProgress && container != null && container.poiTagIndexDoc != null) {
			cachingInProgress = true;
			 
			HandlerThread handlerThread = new HandlerThread("poiMarkerCachingTread");
			handlerThread.start();
			Handler mHandler = new Handler(handlerThread.getLooper());
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (DeviceUtils.isAllContentAvailable() || isCityLoaded(AppPreferences.getInstance().getDestinationId())) {
						List<AGPoi> pois = getPOIs(PositionSelector.getCurrentSelection());
						if (AppPreferences.getInstance().getHotelId() != null) {
							pois.add(new AGPoi(getHotelPoi()));            		
						}
						for (AGPoi poi : pois) {
							if (!photosCache.containsKey(poi)) {
								ResourceProvider.getInstance().provideDrawableSignForMarker(poi, AGApplication.getAppContext(), 0);
							}
						}
						cachingInProgress = false;
						cachingFinished = true;
						
						if (cachingFinishedListener != null) {
							cachingFinishedListener.onCachingFinished();
						}
					}
					// Cleared on every path, so a run skipped because content was missing lets a
					// later call try again.
					cachingInProgress = false;
					handlerThread.quit();
				}
			});
		}
	}

	/**
	 * True when the first entry of the first image set is non-empty. Any exception, such as an
	 * empty first array, counts as no image.
	 */
	public boolean checkNodeImage(IHotelNode i) {
		try {
			return (i.getImages() != null && !i.getImages().isEmpty() 
					&& i.getImages().get(0)[0] != null
					&& !i.getImages().get(0)[0].isEmpty());
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Only Node instances can have main images; any other IHotelNode gives false.
	 */
	public boolean checkNodeMainImage(IHotelNode n) {
		try {
			if (n instanceof Node) {
				Node i = (Node) n;
				
				return  (i.getMainImages() != null && i.getMainImages().length > 0 
						&& i.getMainImages()[0] != null && !i.getMainImages()[0].isEmpty());
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public boolean checkSpecialOfferImage(SpecialOffer i) {
		return (i.getImage() != null && !i.getImage().isEmpty());
	}
	
	/**
	 * Drops pending posts but leaves updateAppData set, unlike stopAppDataUpdate. The chain
	 * restarts only when something posts the runnable again.
	 */
	public void clearAppDataUpdateHandler() {
		appDataUpdateHandler.removeCallbacks(appDataUpdateRunnable);
	}
	
	


	/**
	 * Searches the destination first, then the hotel info. A null id or a missing container gives
	 * null.
	 */
	public AGPoi getAGPoiById(String id) {
		AGPoi ap = null;
		
		if (id == null || container == null) {
			return null;
		}
		
		if(container.destination != null) {
			ap = container.destination.getPoiById(id);
			
			if (ap != null) {
				return ap;
			}
		}
		
		if(container.hotelInfo != null) {
			ap = container.hotelInfo.getPoiById(id);
		}
		
		return ap;
	}
	
	/**
	 * The settings hold seconds and these getters return milliseconds, so a frequency of 30 gives
	 * 30000. Missing settings give 0.
	 */
	public long getAdsFrequency() {
		try {
			return adsSettings.adsFrequency * 1000;
		} catch (NullPointerException npe) {
		}
		
		return 0;
	}
	
	public long getAdsMoratorium() {
		try {
			return adsSettings.adsMoratorium * 1000;
		} catch (NullPointerException npe) {
		}
		
		return 0;
	}
	
	public long getAdsViewTime() {
		try {
			return adsSettings.adsViewTime * 1000;
		} catch (NullPointerException npe) {
		}
		
		return 0;
	}
	
	/**
	 * Unions the values of every hotel parameter whose key starts with "ble_". A list value adds
	 * each of its items, and any other value adds its toString. The set drops duplicates, so the
	 * returned list has no repeats and no set order.
	 */
	public List<String> getAllBeaconItemIds() {
		Set<String> beaconIdsSetSuperList = new HashSet<String>();
		Object tempList = null;
		
		if (container == null ||
				container.hotelInfoDoc == null ||
				container.hotelInfoDoc.params == null) {
			return new ArrayList<String>(beaconIdsSetSuperList);
		}
		
		for (String key : container.hotelInfoDoc.params.keySet()) {
			if (key.startsWith("ble_")) {
				tempList = container.hotelInfoDoc.params.get(key);
				
				if(tempList instanceof List) {
					beaconIdsSetSuperList.addAll((List<String>) tempList);
				} else {
					beaconIdsSetSuperList.add(tempList.toString());
				}
			}
		}
		
		return new ArrayList<String>(beaconIdsSetSuperList);
	}
	
	/**
	 * Collects the child ids of every hotel node typed "NEWS"; it needs a container with hotel
	 * info.
	 */
	public Set<String> getAllNewsNodesIds() {
		Set<String> ids = new HashSet<String>();
		
		for (Map.Entry<String, Node> e : container.hotelInfo.getNodes().entrySet()) {
			Node n = e.getValue();
			
			if (n != null && n.getType() != null && n.getType().equals("NEWS")) {
				List<String> childs = n.getChildNodeIds();
				
				if(childs != null) {
					ids.addAll(childs);
				}
			}
		}
		
		return ids;
	}
	
	public boolean getAppDataUpdate() {
		return updateAppData;
	}
	
	
	public FileDescriptor getAudioResourceAssetDescriptor(String resourceName) {
		return ResourceProvider.getInstance().getAudioResourceAssetDescriptorByName(resourceName);
	}

	public Drawable getBackgroundImageByName(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache);
	}

	public Drawable getBackgroundImageByName(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache, ImageLoadListener ill) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, ill);
	}
	public Drawable getBackgroundImageByName(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache, ChooseDestinationMapView mapView, City city, CityDrawableCallback callback) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, mapView,city, callback); 
	}

	public Drawable getBackgroundImageByName(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache, boolean forDestinations) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, forDestinations);
	}

	public Drawable getBackgroundImageByName(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache, boolean forDestinations, ImageLoadListener ill) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, ill);
	}

	public Drawable getBackgroundImageByName2(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache, ImageLoadListener ill) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, ill);
	}

	/**
	 * Looks for a non-empty cached copy in RESTImageCache under the URL's last path segment and
	 * returns it as a drawable. Otherwise it starts a background load into the view and returns
	 * null. A null or empty URL, or a null view, gives null.
	 */
	public Drawable getBackgroundImageByUrlAsIs(String imageUrl, ImageView imageView) {
		Drawable toReturn = null;
		if(imageUrl != null && !imageUrl.isEmpty() && imageView != null) {
			try {
				String cacheDir = DeviceUtils.getStoragePath() + File.separator
						+ "RESTImageCache";
				String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				
				new RemoteUrlAccessProvider();
				File imageFile = RemoteUrlAccessProvider.getMediaFile(imageFileName, cacheDir);
				
				if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
					toReturn = CommonUtils.loadDrawable("", new FileInputStream(imageFile));
				} else {
					RemoteUrlAccessProvider.loadDrawableOnBackground(imageUrl, imageView);
				}
			} catch(Exception e) {
				AppLog.error("AppData", "Exception!!!", e);
				return null;
			}
		}
		return toReturn;
	}
	
	public Drawable getBannerAdById(String adId) {
		return ResourceProvider.getInstance().getBannerAdById(adId);
	}
	
	/**
	 * The default is 60. The "intervalBeacon" parameter must unbox as an Integer; a missing value,
	 * or one of another type, throws and the default stays. Zero and negative values are ignored.
	 */
	public int getBeaconInterval() {
		int interval = 60;
		
		try {
			if(container != null 
					&& container.hotelInfoDoc != null
					&& container.hotelInfoDoc.params != null) {
				
				int configInterval = (int) container.hotelInfoDoc.params.get("intervalBeacon");
				
				if(configInterval > 0) {
					interval = configInterval; 
				}
			}
		} catch (Exception e) {
			new StringBuilder("Could not read beacon interval using default 60 sec. ").append(e.getMessage());
		}
		
		return interval;
	}
	
		
	public Marker getCalculatedRouteEndMarker() {
		return calculatedRouteEndMarker;
	}
		
		
	public RoutePath getCalculatedRoutePath() {
		return calculatedRoutePath;
	}

	public boolean getChatDataUpdate() {
		return updateChatData;
	}
	
	public ConcurrentMap<String, Timer> getCheckDlsTimer2() {
    	return checkDlsTimer2;
	}
	
	public ConcurrentMap<String, Timer> getCheckDlsTimerForHotel2() {
    	return checkDlsTimerForHotel2;
	}
	
	public ConcurrentMap<String, Timer> getCheckDlsTimerForMap2() {
    	return checkDlsTimerForMap2;
	}
	public List<City> getCitiesInfo() {
		if (citiesInfo != null) {
			return citiesInfo.getList();
		}

		return new ArrayList<>();
	}
	
	public ConcurrentMap<String, Integer> getCitiesTotalPercents() {
    	return citiesTotalPercentsCount;
	}
	
	/**
	 * One reserved id yields a fresh placeholder City named with the unknown city and country
	 * strings. Any other id is matched linearly against getCitiesInfo, and null means not found.
	 */
	public City getCityInfoById(String cityId) {
		if (null == cityId) {
			return null;
		}
		if (cityId.equals("000000000000")) {
			City unknownCity = new City();
			unknownCity.setId(cityId);
			unknownCity.setName(ResourceProvider.getStringForCurrentLocale(R.string.unknown_city));
			unknownCity.setCountryName(ResourceProvider.getStringForCurrentLocale(R.string.unknown_country));
			return unknownCity;
		}
		List<City> cityInfo = getCitiesInfo();
		for (City c : cityInfo) {
			if (cityId.equals(c.getId())) {
				return c;
			}
		}
		return null;
	}
	
	
	public AppDataContainer getContainer() {
		return container;
	}
	
	
	public ContainerUpdateStatus getContainerUpdateStatus() {
		return containerUpdateStatus;
	}
	
	 public MapClusterListDoc getCrowdInfo() {
		 if (container != null) {
			 return container.crowdInfo;
		 }
		 return null;
	 }
	 
	 
	public Itinerary getCurrentItinerary() {
		return currentItinerary;
	}		
		
	public Leg getCurrentLeg() {
		return currentLeg;
	}

	
	public Journal getCurrentRoute() {
		return currentRoute;
	}
	
	public String getCurrentSearchDbPath() {
		return currentSearchDbPath;
	}

	public String getCurrentSpeType() {
		return currentSpeType;
	}
	
	public String getCurrentSubdestinationId() {
		return currentSubdestinationId;
	}
	

	/**
	 * Joins the POIs from the search database with those in the JSON destination in a HashSet.
	 * Duplicates by AGPoi equality are dropped, and list order is not kept.
	 */
	public List<AGPoi> getDestAGPOIs() {
		Set<AGPoi> agPois = new HashSet<AGPoi>();
		
		// start with the db-ed activities
		if (getCurrentSearchDbPath() != null) {
			ArrayList<ILabelledImage> dbActivities = GlobalSearchHelper.getAllFromDbByType(
					GlobalSearchHelper.getPreparedDatabase(getCurrentSearchDbPath(), null), "poi");
			
			if (dbActivities != null && !dbActivities.isEmpty()) {
				for (ILabelledImage poi : dbActivities) {
					agPois.add(new AGPoi((Poi) poi));
				}
			}
		}
		
		// and add the json ones, if any
		if(container != null && container.destination != null) {
			agPois.addAll(container.destination.getAGPOIs());
		}
		
		return new ArrayList<>(agPois);
	}	
	
	
	/**
	 * Prefers the search database: if it returns any POI for the ids, the JSON destination is not
	 * consulted at all. Otherwise the JSON lookup replaces the empty list. Null or empty ids give
	 * an empty list.
	 */
	public List<AGPoi> getDestAGPOIsShrunk(List<String> poiIds) {
		List<AGPoi> agPois = new ArrayList<AGPoi>();
		
		if (poiIds == null || poiIds.isEmpty()) {
			return agPois;
		}
		
		// start with the db-ed activities
		if (getCurrentSearchDbPath() != null) {
			ArrayList<ILabelledImage> dbActivities = GlobalSearchHelper.searchInDbByIds(poiIds, GlobalSearchHelper.getPreparedDatabase(getCurrentSearchDbPath(), null));
			
			if (dbActivities != null && !dbActivities.isEmpty()) {
				for (ILabelledImage poi : dbActivities) {
					agPois.add(new AGPoi((Poi) poi));
				}
			}
			
			if (!agPois.isEmpty()) {
				return agPois;
			}
		}
		
		// and add the json ones, if any
		if(container != null && container.destination != null) {
			agPois = container.destination.getAGPOIs(poiIds);
		}
		
		return agPois;
	}

	
	public DestinationDAO getDestination() {
		return destination;
	}

	public Node getDestinationNodeByLikeParameter(String value) {
		if (value == null || container == null) {
			return null;
		}
		try {
			if (container.destination != null) {
				Node n = container.destination.getNodeByLikeParameter(value);
				if (n != null) {
					return n;
				}
			}
		} catch (Exception e) {
			AppLog.error("AppData", "Exception!!!", e);
		}

		return null;
	}

	/**
	 * "hotel_location" resolves to a new POI built from the hotel info, which must then be set;
	 * other ids go to getAGPoiById.
	 */
	public AGPoi getDestinationPoiById(String poiId) {
		if (poiId == null || poiId.isEmpty()) {
			return null;
		}
		
		if (poiId.equals("hotel_location")) {
			return new AGPoi(getHotelPoi());
		}
		
		return getAGPoiById(poiId);
	}
	
	
	public String getDestinationPoiTitleById(String poiId) {
		if (poiId == null || poiId.isEmpty()) {
			return null;
		}
		
		AGPoi poi = getAGPoiById(poiId);
		
		if (poi != null) {
			return poi.poi.getTitle();
		}
		
		return null;
	}
	
	
	/**
	 * On the first call, rebuilds the markers from the stored id set. Each id names a journal and
	 * a tracker, and each journal is loaded once per call and reused for its other markers. Ids
	 * whose journal or tracker is gone are left out, and a failed load gives an empty map.
	 */
	public Map<String, MarkerMapData> getDisplayMarkerMapData() {
		if (displayMarkerMapData == null) {
			displayMarkerMapData = new HashMap<String, MarkerMapData>();
			
			Set<String> storedIds = null;
			try {
				storedIds = (Set<String>) PreferenceJson.loadObject("displayMarkerMapData", storeKeysType);
			} catch (Exception e) {
			}
			if (storedIds != null && storedIds.size() > 0) {
				MarkerMapData mmd;
				Journal obj;
				Tracker trk;
				Map<String, Journal> objCache = new HashMap<String, Journal>();
				
				for(String id : storedIds) {
					mmd = new MarkerMapData();
					mmd.setId(id);
					
					obj = objCache.get(mmd.getJournalId());
					
					if (obj == null) {
						obj = ObjectStore.getInstance().getObject2(mmd.getJournalId(), Journal.class);
						if (obj != null) {
							objCache.put(obj.getId(), obj);
						}
					}
					
					if (obj != null) {
						trk = Journal.getTracker(obj, mmd.getTrackerId());
						if (trk != null) {
							mmd.setTracker(trk);
							displayMarkerMapData.put(id, mmd);
						}
					}
 
				}
			}
		}
		
		return displayMarkerMapData;
	}

    /**
     * The ordinals of MOBILE, THUMB and TABLET index the three-slot arrays that getImages builds;
     * ALL fills every slot.
     */
    public enum ImageFilter {
        MOBILE,
        THUMB,
        TABLET,
        ALL
    }

    /**
     * Same lazy restore for routes. Ids whose cached route data is missing or has no points are
     * left out, and each kept route gets its journal attached.
     */
    public Map<String, RouteMapData> getDisplayRouteMapData() {
        if (displayRouteMapData == null) {
            displayRouteMapData = new HashMap<String, RouteMapData>();
            Set<String> routeIdsList = null;
            try {
                routeIdsList = (Set<String>) PreferenceJson.loadObject("displayRouteMapData", storeKeysType);
            } catch (Exception ignored) {
            }
            if (routeIdsList != null && routeIdsList.size() > 0) {
                for (String id : routeIdsList) {
                    RouteMapData routeMapData = ObjectStore.getInstance().getCache(RouteMapData.class.getSimpleName() + ":" + id, RouteMapData.class);
                    if (routeMapData != null && routeMapData.getPoints() != null && routeMapData.getPoints().size() != 0) {
                        routeMapData.setJournal(ObjectStore.getInstance().getObject2(id, Journal.class));
                        displayRouteMapData.put(id, routeMapData);
                    }
                }
            }
        }
        return displayRouteMapData;
    }

    /**
     * The favourite distance POI is used only while distance is calculated from it; otherwise the
     * device's last known location is used, which may be null.
     */
    public LatLng getDistanceLocation() {
        return FavoritesHelper.getDistancePoi() != null && isCalcFromDistancePoi() ? FavoritesHelper.getDistancePoi().location
                : DeviceUtils.getInstance().getLastKnownLocation();
    }

    public AGPoi getDistancePoi() {
        return FavoritesHelper.getDistancePoi();
    }

    public Drawable getDrawableForUserComments(AGPoi poi, boolean isItPrivate) {
        Drawable result = null;
        InputStream is = null;
        if (poi.buildPhotoList() != null && !poi.buildPhotoList().isEmpty()) {
            if (isItPrivate) {
                // the board may hold a direct path to a .jpg image
                String jpgString = poi.poi.getBoard();
                if (jpgString != null && jpgString.contains(".jpg")) {
                    try {
                        is = new FileInputStream(jpgString);
                        if (is != null) {
                            result = CommonUtils.streamToDrawable(is);
                            return result;
                        }
                    } catch (Exception e) {
                        AppLog.error("AppData", "Exception!!!", e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                AppLog.error("AppData", "Exception!!!", e);
                            }
                        }
                    }
                }
            }
            // normal folder search
            String commentsDir = DeviceUtils.getStoragePath() + File.separator + "comments";
            List<ImageSet> imageSets = poi.buildPhotoList();
            for (int i = 0, size = imageSets.size(); i < size; i++) {
                String filepath = imageSets.get(i).tablet;
                int index = filepath.lastIndexOf("/");
                if (index > 0) {
                    String fileName = filepath.substring(index + 1);
                    String pathToCheck = commentsDir + File.separator + fileName;
                    try {
                        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(
                                pathToCheck);
                    } catch (Exception e) {
                        AppLog.error("AppData", "Exception!!!", e);
                    }
                }
            }
        }
        return null;

    }

    public Point getEditedRoutePoint() {
        return editedRoutePoint;
    }

    public AGPoi getEditedUserPoi() {
        return editedUserPoi;
    }

    public UserRoute getEditedUserRoute() {
        return userRoute;
    }

    public Marker getEndPoint() {
        return endPoint;
    }

    public AGPoi getFavoritePoiFromLink() {
        return favoritePoiFromLink;
    }

    public File getFileByName(String imageUri, ImageView view, int width, int height, boolean isOnBackground) {
        new StringBuilder("getImageByName(").append(imageUri).append(",").append(view).append(")");
        return ResourceProvider.getInstance().getFileFromMedia(imageUri, view, width, height, isOnBackground);
    }

    /**
     * Takes the ads index from the container's ads tag document on first use, falling back to an
     * empty index; it needs a container.
     */
    public AdsNodeTagIndex getFilterAdsCache() {
        if (filterAdsCache == null) {
            if (container.adsTagIndexDoc != null) {
                setFilterAdsCache(container.adsTagIndexDoc.adsNodeTagIndex);
            }
            if (filterAdsCache == null) {
                setFilterAdsCache(new AdsNodeTagIndex());
            }
        }
        return filterAdsCache;
    }

    public PoiTagIndex getFilterPoiCache() {
        return container.poiTagIndexDoc.poiTagIndex;
    }

    public String getFilterViewPresentation() {
        return filterViewPresentation;
    }

    public Drawable getFrameAdById(String id) {
        return ResourceProvider.getInstance().getFrameAdById(id);
    }

    public Drawable getFrameAdById(String id, ImageView view) {
        return ResourceProvider.getInstance().getFrameAdById(id, view);
    }

    public Map<String, ILabelledImage> getGlobalSearchResult() {
        return globalSearchResult;
    }

    public HotelInfo getHotelInfo() {
        return hotelInfo;
    }

    public String getHotelName() {
        if (getHotelInfo() == null) return "No hotel Information";
        return getHotelInfo().getName();
    }

    /**
     * Builds a new POI with the id "hotel_location" on every call. It uses the hotel's name,
     * description and location, one image set that repeats the same drawable name three times, and
     * empty media lists. hotelInfo must be set.
     */
    public Poi getHotelPoi() {
        String hotelName = getHotelInfo().getName();
        String description = getHotelInfo().getDescription();
        List<String[]> images = new ArrayList<String[]>();
        List<AudioFile> audiosAudios = new ArrayList<AudioFile>();
        List<VideoFile> videos = new ArrayList<VideoFile>();
        String[] imageSet = new String[]{"hotel_128_orange_invert", "hotel_128_orange_invert", "hotel_128_orange_invert"};
        images.add(imageSet);
        LatLng location = getHotelInfo().getHotelLocation();
        Poi poi = new Poi("hotel_location", location, images, null, hotelName,
                description, "", audiosAudios, videos, "", null, null, null,
                null);
        return poi;
    }

    public ConcurrentMap<String, Integer> getHotelsPercents() {
        return hotelsPercentsCount;
    }

    public Drawable getIconFromCache(String poiName) {
        return iconsCache.get(poiName);
    }

    public Drawable getImageByName(String imageUri) {
        new StringBuilder("getImageByName(").append(imageUri).append(")");
        return getImageByName(imageUri, null);
    }

    public Drawable getImageByName(String imageUri, ImageView view) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, 0,
                0);

    }

    public Drawable getImageByName(String imageUri, ImageView view, int width, int height) {
        new StringBuilder("getImageByName(").append(imageUri).append(",").append(view).append(")");
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, width, height);
    }

    public Drawable getImageByName(String imageUri, ImageView view, int width, int height, boolean isBackground) {
        new StringBuilder("getImageByName(").append(imageUri).append(",").append(view).append(")");
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, width, height, isBackground);
    }

    public Drawable getImageByName(String imageUri, ImageView view, Activity activity) {
        new StringBuilder("getImageByName(").append(imageUri).append(",").append(view).append(")");
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, 0, 0, activity);
    }

    public Drawable getImageByName(String imageUri, ImageView view, Activity activity, Drawable backgroundDrawable, boolean needBackground) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, activity, backgroundDrawable, needBackground);
    }

    public Drawable getImageByName(String imageUri, ImageView view, ImageLoadListener listener) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, 0, 0, listener);
    }

    public Drawable getImageByName(String imageUri, ImageView view, Map<String, Drawable> drawableCache) {
        return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri, view, 0, 0, drawableCache);
    }

    /**
     * A throwaway ImageView is passed to the cache lookup. A CachedInputStream is rejected, so
     * only other stream types are decoded. Any error gives null, and the stream is always closed.
     */
    public Drawable getImageByNameFromREST(String imageUri) {
        Drawable result = null;
        InputStream is = null;
        try {
            is = new RemoteUrlAccessProvider().getInputStreamFromImageCache(ResourceType.Media, imageUri, new ImageView(AGApplication.getAppContext()));
            if (is != null && !(is instanceof CachedInputStream)) { // use cached only real imageviews
                result = CommonUtils.loadDrawableSized(imageUri, is, 0, 0);
            }
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Reads the resource through getInputStreamFromRESTForResourceAsIs; a null stream or any error
     * gives null.
     */
    public Drawable getImageByNameFromREST2(String imageUri) {
        Drawable result = null;
        InputStream is = null;
        try {
            is = new RemoteUrlAccessProvider().getInputStreamFromRESTForResourceAsIs(imageUri);
            if (is == null) {
                return null;
            }
            result = CommonUtils.loadDrawableSized(imageUri, is, 0, 0);
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Same cache lookup as getBackgroundImageByUrlAsIs, but on a miss it calls
     * loadDrawableNotOnBackground for the view and returns null.
     */
    public Drawable getImageByUrlAsIsNotBackground(String url, ImageView imageView) {
        if (url == null || url.isEmpty() || imageView == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            String dir = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";
            String imageName = url.substring(url.lastIndexOf("/") + 1);
            File f = new RemoteUrlAccessProvider().getMediaFile(imageName, dir);
            if (f != null && f.exists() && f.length() > 0) {
                drawable = CommonUtils.loadDrawable("",
                        new FileInputStream(f));
            } else {
                RemoteUrlAccessProvider.loadDrawableNotOnBackground(url, imageView);
            }
        } catch (Exception e) {
            AppLog.error("AppData", "Exception!!!", e);
            return null;
        }
        return drawable;
    }

    public Bitmap getImageFromCache(String poiName) {
        return imagesCache.get(poiName);
    }

    /**
     * Looks up container.mediaAttributes under the id that extractImageId derives from the name. A
     * missing container or a null name gives null.
     */
    public String getImageInfoByName(String resourceName) {
        try {
            String fileName = extractImageId(resourceName);
            return container.mediaAttributes.get(fileName);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * One entry per image set, keyed by its mobile image; an entry is null where no attribute
     * exists.
     */
    public List<String> getImageInfos(AGPoi poi) {
        List<String> result = new ArrayList<String>();
        List<ImageSet> imageSets = poi.buildPhotoList();
        for (ImageSet imageSet : imageSets) {
            result.add(getImageInfoByName(imageSet.mobile));
        }
        return result;
    }

    /**
     * Needs a route with a positive sort index and a main photo. The sort index is mapped back to
     * a string id through routesStringIdsToIntegers to fetch the route. Failing that, the routes
     * are read by position, so sort index 3 takes routes.get(2). The image path is "route/1/<route
     * id>/<second photo name>", and the same drawable fills both slots of the pair.
     */
    public DrawablePair getImages(IPoiSummary route) {
        DrawablePair result = null;

        if (route != null && route.getSortIndex() > 0 && destination != null && route.getMainPhoto() != null) {
            String iid = null;
            for (Map.Entry<String, Integer> e : routesStringIdsToIntegers.entrySet()) {
                if (e.getValue() == route.getSortIndex()) {
                    iid = e.getKey();
                    break;
                }
            }

            IPoiSummary idata = null;
            if (iid != null) idata = getRoute(iid);

            Route croute = idata != null &&
                    idata instanceof RouteItem ?
                    ((RouteItem) idata).route : null;

            if (croute == null) {
                List<Route> routes = destination.getRoutes();
                if (routes.isEmpty() || routes.get(route.getSortIndex() - 1) == null) {
                    return null;
                }
                croute = routes.get(route.getSortIndex() - 1);
            }

            if (croute == null) {
                return null;
            }

            String imageUri = "route/" + 1 + "/" + croute.getId() + "/" + croute.getPhoto()[1];
            Drawable bmap = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri);
            result = new DrawablePair(bmap, bmap);
        }

        return result;
    }

    public List<Drawable[]> getImages(AGPoi poi, int maxCount) {
        return getImages(poi, ImageFilter.ALL, maxCount);
    }

    public List<Drawable[]> getImages(AGPoi poi, ImageFilter ifilter) {
        return getImages(poi, ifilter, 0);
    }

    public List<Drawable[]> getImages(AGPoi poi, ImageFilter ifilter, int maxCount) {
        return getImages(poi.buildPhotoList(), ifilter, maxCount);
    }

    /**
     * Returns null when there are no image sets. A maxCount of 0 or less, or one not below the
     * size, means all: with 5 sets, 2 gives the first two and 0 gives all five. Each entry has
     * three slots indexed by ImageFilter ordinal, and only the requested slots are filled. An
     * empty thumb falls back to the mobile image.
     */
    public List<Drawable[]> getImages(List<ImageSet> is, ImageFilter ifilter, int maxCount) {
        if (is == null || is.isEmpty()) {
            return null;
        } else {
            if (is.size() <= maxCount || maxCount <= 0) {
                maxCount = is.size();
            }
        }
        List<Drawable[]> imageSets = new ArrayList<Drawable[]>(maxCount);
        for (int i = 0; i < maxCount; i++) {
            Drawable[] bmaps = new Drawable[3];
            if (ifilter == ImageFilter.ALL || ifilter == ImageFilter.MOBILE) {
                String iuri = is.get(i).mobile;
                bmaps[ImageFilter.MOBILE.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
            }
            if (ifilter == ImageFilter.ALL || ifilter == ImageFilter.THUMB) {
                String iuri = is.get(i).thumb;
                if (iuri == null || iuri.isEmpty()) {
                    iuri = is.get(i).mobile;
                }
                bmaps[ImageFilter.THUMB.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
            }
            if (ifilter == ImageFilter.ALL || ifilter == ImageFilter.TABLET) {
                String iuri = is.get(i).tablet;
                bmaps[ImageFilter.TABLET.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
            }
            imageSets.add(bmaps);
        }
        return imageSets;
    }

    public List<Drawable[]> getImagesForUserComments(AGPoi poi) {
        List<Drawable[]> result = null;
        Drawable[] bmaps;
        Drawable drawable = null;
        InputStream is = null;
        if (poi.buildPhotoList() != null && !poi.buildPhotoList().isEmpty()) {
            bmaps = new Drawable[3];

            // the board may hold a direct path to a .jpg image
            String jpgString = poi.poi.getBoard();
            if (jpgString != null && jpgString.contains(".jpg")) {
                try {
                    is = new FileInputStream(jpgString);
                    drawable = CommonUtils.loadDrawableSized(jpgString, is, 0, 0);
                    if (drawable != null) {
                        result = new ArrayList<Drawable[]>(3);
                        bmaps[ImageFilter.THUMB.ordinal()] = drawable;
                        result.add(bmaps);
                        return result;
                    }
                } catch (Exception e) {
                    AppLog.error("AppData", "Exception!!!", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            AppLog.error("AppData", "Exception!!!", e);
                        }
                    }
                }
            }
            // normal folder search
            List<ImageSet> imageSets = poi.buildPhotoList();
            int maxCount = imageSets.size();
            result = new ArrayList<Drawable[]>(maxCount);
            for (int i = 0, size = imageSets.size(); i < size; i++) {
                String filepath = imageSets.get(i).tablet;
                bmaps = new Drawable[3];
                int index = filepath.lastIndexOf("/");
                if (index > 0) {
                    String commentsDir = DeviceUtils.getStoragePath() + File.separator + "comments";
                    String fileName = filepath.substring(index + 1);
                    String pathToCheck = commentsDir + File.separator + fileName;
                    String iuri = pathToCheck;
                    bmaps[ImageFilter.TABLET.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
                }
                result.add(bmaps);
            }
            return result;
        }
        return result;
    }

    public int getImagesFromCacheSize() {
        return imagesCache.size();
    }

    /**
     * The parameter name is "ble_" plus the key. A list value is returned as the parameter's own
     * list, and a scalar is wrapped in a new one-item list. A missing key or hotel document gives
     * null.
     */
    public List<String> getItemIdsFromBeacon(String beaconPoiKey) {
        String hotelInfoItemKey = "ble_" + beaconPoiKey;
        List<String> poiIds = null;
        if (container == null) return null;
        if (container.hotelInfoDoc != null &&
                container.hotelInfoDoc.params != null &&
                container.hotelInfoDoc.params.containsKey(hotelInfoItemKey)) {
            Object ids = container.hotelInfoDoc.params.get(hotelInfoItemKey);
            if (ids instanceof List) {
                poiIds = (List<String>) ids;
            } else {
                poiIds = new ArrayList<String>(Arrays.asList(ids.toString()));
            }
        }
        return poiIds;
    }

    public String getLastChatName() {
        return lastChatName;
    }

    public String getLastOpenedService() {
        return lastOpenedService;
    }

    public Set<String> getLastReadNews() {
        if (lastReadNews == null) {
            lastReadNews = new HashSet<String>();
        }
        return lastReadNews;
    }


    public AGPoi getLastTakenPhotoPoi() {
        return lastTakenPhotoPoi;
    }

    public String getLastThreadName_1() {
        return lastThreadName_1;
    }

    public String getLastThreadName_2() {
        return lastThreadName_2;
    }

    public LatLng getLastUserLocation() {
        return lastUserLocation;
    }

    public List<com.cyrotia.audioguide.ui.components.hotels.FilterItem> getListOfAllPossibleFilterMenuItems() {
        return listOfAllPossibleFilterMenuItems;
    }

    public List<String> getListOfSupportedContentLanguages() {
        return listOfSupportedContentLanguages;
    }

    public ConcurrentHashMap<String, SQLiteDatabase> getLiteDbs() {
        return liteDbs;
    }

    public ConcurrentHashMap<String, JsonDoc> getLiteJsonDocs() {
        return liteJsonDocs;
    }

    public Set<String> getLoadedNodesAsAsync() {
        return loadedNodesAsAsync;
    }

    public AtomicInteger getLoadedPdfProgress(String pdfUrl) {
        return loadedPdfProgressMap.get(pdfUrl);
    }

    public Map<String, AtomicInteger> getLoadedPdfProgressMap() {
        return loadedPdfProgressMap;
    }

    public List<com.cyrotia.audioguide.ui.components.hotels.FilterItem> getMapFilter() {
        return mapFilter;
    }

    public Map<String, FilterWrapper> getMapOfNodeFilters() {
        return mapOfNodeFilters;
    }

    public String getMapPOIFiltered() {
        return mapPOIFiltered;
    }

    public String getMapSearchWordFilter() {
        return mapSearchWordFilter;
    }

    public Meteo getMeteo() {
        return container != null ? container.meteo : null;
    }

    public long getNextHealthAlarm() {
        return nextHealthAlarm;
    }

    /**
     * Lookup order: global search results, then the search database, both with the id unchanged. A
     * "dictionarynode-" prefix is then reduced to the next dash-separated part, so
     * "dictionarynode-abc-x" becomes "abc". That id is tried in the destination's nodes, then its
     * parent nodes holding the stub root and static nodes, and last the hotel's nodes. Errors are
     * logged and give null.
     */
    public Node getNodeById(String nodeId) {
        Node res = null;
        if (nodeId != null && container != null) {
            try {
                {
                    ILabelledImage labelledImage = getGlobalSearchResult().get(nodeId);
                    if (labelledImage instanceof Node) {
                        return (Node) labelledImage;
                    }
                    if (getCurrentSearchDbPath() != null) {
                        labelledImage = GlobalSearchHelper.searchInDbById(nodeId,
                                GlobalSearchHelper.getPreparedDatabase(getCurrentSearchDbPath(),null));
                        if (labelledImage instanceof Node) {
                            return (Node) labelledImage;
                        }
                    }
                }

                String id = nodeId;

                if ( id.startsWith("dictionarynode-")) id = id.split("-")[1];
                if ( container.destination != null) {
                    res = this.container.destination.getNodeById(id);
                    if (res != null) {
                        return res;
                    }
                }

                if ( container.destination != null ) {
                    res = container.destination.getParentNodes().get(id);
                    if ( res != null ) {
                        return res;
                    }
                }

                if ( container.hotelInfo != null) {
                    res = container.hotelInfo.getNodeById(id);
                    if ( res != null ) {
                        return res;
                    }

                }

            } catch (Exception ex) {
                AppLog.error("AppData","Exception!!!", ex);
            }
        }

        return res;
    }

    public String getNodeIdFromLink() {
        return nodeIdFromLink;
    }

    public String getOffersRootNodeId() {
        return offersRootNodeId;
    }

    /**
     * Concatenates the tag keys from the search database, the JSON destination and the hotel POI
     * without removing duplicates.
     */
    public List<PoiTagKeys> getPOITagKeys() {

        List<PoiTagKeys> poiTagKeys = new ArrayList<>();

        if (getCurrentSearchDbPath() != null) {
            poiTagKeys.addAll(GlobalSearchHelper.getPoiTagKeysFromDb(
                    GlobalSearchHelper.getPreparedDatabase(getCurrentSearchDbPath(), null)));
        }

        if (container != null && container.destination != null) {
            poiTagKeys.addAll(container.destination.getPOITagKeys());
        }

        if (getHotelInfo() != null) {
            poiTagKeys.add(new PoiTagKeys(getHotelPoi().getId(), getHotelPoi().getTagKeys()));
        }

        return poiTagKeys;
    }

    /**
     * Returns array of POI-objects by search criterial
     * @param search list of id to be met
     * @return array of POIs, not null
     */
    public List<AGPoi> getPOIs(Collection<String> search) {

        // Stops as soon as the number found equals the number of ids asked for. The count compares
        // a set with the collection, so a search with a duplicate id, such as "a" twice, never
        // matches and always reaches the database step. Search results that are not a Poi are
        // skipped.
        Set<AGPoi> result = new HashSet<>();

        if ( container != null && container.destination != null) {
            result.addAll(container.destination.getAGPOIs(search));
        }

        if (result.size() == search.size()) {
            return new ArrayList<>(result);
        }

        for (String id : search) {
            ILabelledImage labelledImage = getGlobalSearchResult().get(id);
            if ( labelledImage != null && labelledImage instanceof Poi) {
                result.add(new AGPoi((Poi) labelledImage));
            }
        }

        if (result.size() == search.size()) {
            return new ArrayList<>(result);
        }

        // if not all of them found, search in db
        if (getCurrentSearchDbPath() != null) {
            SQLiteDatabase currentSearchDatabase = GlobalSearchHelper.getPreparedDatabase(getCurrentSearchDbPath(), null);
            ArrayList<ILabelledImage> labelledImages = GlobalSearchHelper.searchInDbByIds(new ArrayList<>(search), currentSearchDatabase);
            if (labelledImages == null || labelledImages.isEmpty()) {
                return new ArrayList<>(result);
            }
            for (ILabelledImage image : labelledImages) {
                result.add(new AGPoi((Poi) image));
            }
        }

        return new ArrayList<>(result);
    }


    /**
     * Returns array of POI-objects (destination POIs plus the hotel POI, if any)
     * @param includeUserPois true if we need to include user pois
     * @return array of POIs, not null
     */
    public List<AGPoi> getPOIs(boolean includeUserPois) {
        // Destination POIs, then the hotel POI when present, then the user's own POIs if
        // requested; the list is not de-duplicated.
        List<AGPoi> result = new ArrayList<>();
        result.addAll(getDestAGPOIs());
        if ( getHotelInfo() != null ) {
            result.add(new AGPoi(getHotelPoi()));
        }

        if ( includeUserPois ) {
            result.addAll(UserDb.getAllUserAGPoiForCurrentDestination());
        }

        return result;
    }

    public Node getPartnerNodeById(String nodeId) {
        Node res = null;
        if (nodeId != null && container != null) {

            try {
                if ( container.hotelInfo != null ) {
                    res = container.hotelInfo.getNodeById(nodeId);
                    if ( res != null ) {
                        return res;
                    }
                }

            } catch (Exception ex) {
                AppLog.error("AppData","Exception!!!", ex);
            }
        }

        return null;
    }


    public String getPartnersHistorySearchWord() {
        return partnersHistorySearchWord;
    }

    public Drawable getPhotoFromCache(AGPoi poi) {
        return photosCache.get(poi);
    }

    public int getPhotoFromCacheSize() {
        return photosCache.size();
    }

    /**
     * Returns POI by id
     * @param poiId POI id to search
     * @return POI, null if not found
     */
    public AGPoi getPoiById(String poiId) {
        // Unlike getDestinationPoiById, falls back to the user's favourites and then to
        // comment-based user POIs.
        if (poiId == null || poiId.isEmpty()) {
            return null;
        }

        // check if it is hotel location
        if (poiId.equals("hotel_location")) {
            return new AGPoi(getHotelPoi());
        }

        // step 1 , guide pois
        AGPoi poi = getAGPoiById(poiId);

        // step 2 , user favorite POIs
        if (poi == null) {
            poi = FavoritesHelper.getUserFavorite(poiId);
        }

        // step 3 , comment based, user defined POIs
        if (poi == null) {
            poi = UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).getCommentAsAGPoiById(poiId);
        }

        return poi;
    }

    public String getPoiIdFromLink() {
        return poiIdFromLink;
    }

    public Map<String, Event> getPoiTodayEvents() {
        if (poiTodayEvents == null) {
            this.poiTodayEvents = new HashMap<>();
        }
        return poiTodayEvents;
    }

    public MarkerSelectListener getPositionSelector() {
        return positionSelector;
    }

    public Set<String> getPreviousBeaconIds() {
        return previousBeaconIds;
    }

    public String getPreviousSubdestinationId() {
        return prevSubdestinationId;
    }

    /**
     * Ten lowercase letters: 26 times a float in [0, 1) truncates to 0..25, so only 'a' to 'z'
     * occur. Used to name threads, including the chat thread, whose name marks it as the current
     * one.
     */
    public String getRandomString() {
        Random r = new Random();
        int count = 10;

        StringBuilder b = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            b.append((char) ('a' + (int) (26 * r.nextFloat())));
        }
        return b.toString();

    }

    public String getRandomToken() {
        return randomToken;
    }

    public NameHolder getReturnToCityInfo() {
        return returnToCityInfo;
    }

    /**
     * Wraps the destination's route entry as a RouteItem with its position; returns null without a
     * destination.
     */
    public com.cyrotia.audioguide.model.IPoiSummary getRoute(String routeId) {
        if (destination == null) {
            return null;
        }
        RouteEntry routeEntry = destination.getRoute(routeId);
        return new RouteItem(routeEntry.route, routeEntry.position);
    }

    public RoutePath getRouteCalculationArea() {
        return routeCalculationArea;
    }

    /**
     * The list starts with a free-walk item, then the destination's routes numbered from 1, so
     * each route's number equals its list index. It also sets the speaker's language to the
     * destination's language, or to a default locale.
     */
    public List<com.cyrotia.audioguide.model.IPoiSummary> getRoutes() {

        List<com.cyrotia.audioguide.model.IPoiSummary> routeItems = new ArrayList<>();
        if (destination == null) {
            return routeItems;
        }
        List<Route> routes = destination.getRoutes();

        String currentLanguage = destination.getLanguage();
        routeItems.add(new com.cyrotia.audioguide.model.BaseItem(ResourceProvider.getStringForCurrentLocale(R.string.free_walk), ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description)));
        int index = 1;
        for (Route route : routes) {
            routeItems.add(new RouteItem(route, index));
            index++;
        }
        ChunkedSpeaker.getInstance().setLanguage(LocaleUtils.getLocaleOrDefault(currentLanguage));
        return routeItems;
    }

    public Map<String, Integer> getRoutesStringIdsToIntegers() {
        return routesStringIdsToIntegers;
    }

    public float getSavedBearing() {
        return savedBearing;
    }

    public String getSelectedCurrencyFrom() {
        return selectedCurrencyFrom;
    }

    public String getSelectedCurrencyTo() {
        return selectedCurrencyTo;
    }

    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    public String getSelectedPoiId() {
        return selectedPoiId;
    }

    public com.cyrotia.audioguide.model.IPoiSummary getSelectedRoute() {

        // A selected id of 0 means free walk, returned as a new item.
        if ( getSelectedRouteId() == 0 ) {
            return new com.cyrotia.audioguide.model.BaseItem(ResourceProvider.getStringForCurrentLocale(R.string.free_walk),
                    ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description));
        }

        List<com.cyrotia.audioguide.model.IPoiSummary> availableRoutes = getRoutes();

        // Without the string-id mapping, the id is looked up by code among getRoutes; with it, the
        // int is mapped back to a route id. Both paths fall back to findByCode, and -1 matches no
        // mapping.
        if ( routesStringIdsToIntegers.isEmpty() ) {
            return  BaseItem.findByCode(availableRoutes,getSelectedRouteId());
        }

        String routeId = null;
        for ( Map.Entry<String,Integer> entry : routesStringIdsToIntegers.entrySet() ) {
            if ( entry.getValue().equals(getSelectedRouteId())  ) {
                routeId = entry.getKey();
                break;
            }
        }

        if ( null != routeId ) {
            com.cyrotia.audioguide.model.IPoiSummary selectedRoute = getRoute(routeId);

            if ( null == selectedRoute ) {
                return  BaseItem.findByCode(availableRoutes,getSelectedRouteId());
            }
            else {
                return selectedRoute;
            }
        }

        return  BaseItem.findByCode(availableRoutes,getSelectedRouteId());
    }

    public int getSelectedRouteId() {
        return selectedRouteId;
    }

    public Set<PoiTagIndex> getSelectedTags() {
        return selectedTags;
    }

    public long getServicesLoaded() {
        return servicesLoaded;
    }

    public Map<Integer, Integer> getSortedDistanceMap() {
        return sortedDistanceMap;
    }

    public List<SpecialOffer> getSpecialOffers() {
        return specialOffers;
    }

    public Marker getStartPoint() {
        return startPoint;
    }

    public Map<String, Set<PoiTagIndex>> getSubTagIndexMap() {
        return subTagIndexMap;
    }

    public long getTimeOfLastCall() {
        return timeOfLastCall;
    }

    public long getTimeOfLastCheckOfDbTimestamp() {
        return timeOfLastCheckOfDbTimestamp;
    }

    public long getTimeOfLastCycle() {
        return timeOfLastCycle;
    }

    public Marker getTransportEndMarker() {
        return transportEndMarker;
    }

    public LatLng getTransportEndPoint() {
        return transportEndPoint;
    }

    public int getTransportFlags(){
        return transportFlags;
    }

    public List<Marker> getTransportMarkers() {
        return transportMarkers;
    }

    public int getTransportMenuType() {
        return transportMenuType;
    }

    public List<RoutePath> getTransportPaths() {
        return transportPaths;
    }

    public Plan getTransportPlan() {
        return transportPlan;
    }

    public Marker getTransportStartMarker() {
        return transportStartMarker;
    }

    public LatLng getTransportStartPoint() {
        return transportStartPoint;
    }

    public long getTransportStartTime() {
        return transportStartTime;
    }

    /**
     * Returns the path in the comments folder for the file name of the first photo url that has one
     * @return path, null if the poi has no such photo
     */
    public String getUrlInCommentFolder(AGPoi poi) {

        // A tablet path "a/b/pic.jpg" gives "<storage>/comments/pic.jpg". Paths with no '/', or
        // whose only '/' is at index 0, are skipped.
        if ( poi.buildPhotoList() == null || poi.buildPhotoList().isEmpty()) {
            return null;
        }

        String path = DeviceUtils.getStoragePath();
        String folder = "comments";

        path += File.separator + folder;

        List<ImageSet> photoList = poi.buildPhotoList();
        for (int i=0, iMax = photoList.size(); i<iMax; i++) {
            ImageSet anImageSet = photoList.get(i);
            String urlString = anImageSet.tablet;

            int lastIndexOf = urlString.lastIndexOf("/");
            if ( lastIndexOf > 0) {
                String fileName = urlString.substring(lastIndexOf + 1);
                path = path + File.separator + fileName;
                return path;
            }
        }
        return null;
    }


    /**
     * Builds journal entries as POIs, one per recorded date and device, sorted
     * @param poi       id whose journal dates are listed
     * @param year      null for all years, or a specific year
     * @param month     null for all months, or a Calendar.MONTH value for a specific month
     * @param without_checking_system_events passed on to the user database query
     */
    public List<AGPoi> getUserDateAGPois(String poi, Integer year, Integer month, boolean without_checking_system_events) {
        List<AGPoi> result = new ArrayList<>();

        Map<String, List<Long>> days = UserDb.getInstance(null).getAllDatesForAllDevicesAsMap(poi, without_checking_system_events);

        for (String deviceId : days.keySet()) {
            List<Long> dateList = days.get(deviceId);
            Collections.sort(dateList);
            Long beginTimeStamp = null;
            Long endTimeStamp = null;

            // The period is in UTC. It starts on the first day of the given month, or of January,
            // at 00:00:00.000. It ends on the last day of that month, or of December, at 23:59:00,
            // since seconds stay 0. isDateNotInPeriod also excludes both bound instants.
            if (year != null) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.set(Calendar.YEAR, year);
                if (month != null) {
                    calendar.set(Calendar.MONTH, month);
                } else {
                    calendar.set(Calendar.MONTH, 0);
                }
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                beginTimeStamp = calendar.getTimeInMillis();

                if (month != null) {
                    calendar.set(Calendar.MONTH, month);
                } else {
                    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                }

                // DATE is still 1 when the month is set, so a short month does not roll over
                // before getActualMaximum picks its last day, such as 30 for a 30-day month.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);

                endTimeStamp = calendar.getTimeInMillis();
            }

            // Titles use the device's default locale and time zone, showing day, short month, year
            // and weekday.
            SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy, E", Locale.getDefault());
            for (Long aDate : dateList) {
                if (isDateNotInPeriod(aDate, beginTimeStamp, endTimeStamp)) {
                    continue;
                }
                // Each recorded date becomes a user-defined placeholder POI whose id is the
                // timestamp. A journal text resource for that poi, date and device replaces the
                // formatted title when its title is not blank.
                Poi fakePoi = new Poi();
                fakePoi.setLocation(new LatLng());
                fakePoi.setAreas(new ArrayList<>());
                fakePoi.setId(aDate.toString());

                fakePoi.setDeviceId(deviceId);
                String formatted = format.format(new Date(aDate));
                fakePoi.setTitle(formatted);

                TextResource textResourceById = UserDb.getInstance(null).getTextResourceById("journal_" + poi + "_" + aDate + "_" + deviceId);
                if (textResourceById != null && textResourceById.getTitle() != null && !textResourceById.getTitle().trim().isEmpty()) {
                    fakePoi.setTitle(textResourceById.getTitle());
                }

                fakePoi.setDate(aDate);
                fakePoi.setUserDefined(true);


                // Media preference: the first photos of that date, else one empty video entry,
                // else one empty audio entry.
                List<String[]> photosByDateFromLiteBase = UserDb.getInstance(null).getFirstPhotosByDateFromLiteBase(aDate, deviceId, poi);

                if (photosByDateFromLiteBase != null && !photosByDateFromLiteBase.isEmpty()) {
                    fakePoi.setPhotos(photosByDateFromLiteBase);
                } else {

                    if (UserDb.getInstance(null).isVideoAvailable(aDate, deviceId, poi)) {
                        VideoFile aItem = new VideoFile();
                        fakePoi.setVideoFiles(new ArrayList<VideoFile>());
                        fakePoi.getVideoFiles().add(aItem);

                    } else if (UserDb.getInstance(null).isAudioAvailable(aDate, deviceId, poi)) {
                        AudioFile aItem = new AudioFile();
                        fakePoi.setAudioFiles(new ArrayList<AudioFile>());
                        fakePoi.getAudioFiles().add(aItem);
                    }
                }
                result.add(new AGPoi(fakePoi));
            }
        }

        // The entries of all devices are sorted together by date, oldest first.
        Collections.sort(result, new AGPoiCompare());
        return result;
    }

	/**
	 * Turns each user destination id into a user-defined POI titled "country - city" plus the
	 * vicinity text, with the city logo as its photo. An unknown id triggers a reload of
	 * placesCache.json and a retry, and ids still unknown are skipped. Known cities are each added
	 * at the front, which reverses their order, while the reserved unknown-place id goes last: [A,
	 * B, reserved] gives [B, A, reserved].
	 */
	public List < AGPoi > getUserDestinationsAGPois() {
		List < AGPoi > agPois = new ArrayList < > ();
		LinkedList < AGPoi > userDstAGPois = new LinkedList < > ();
		UserDb.getInstance(null);
		List < String > userDueDiligencies = UserDb.getInstance(null).getUserDestinationIds(true);

		if (!userDueDiligencies.isEmpty()) {

			for (String userDueDiligenceId: userDueDiligencies) {
				Poi poi = new Poi();
				poi.setLocation(new LatLng());
				poi.setAreas(new ArrayList<>());
				poi.setId(userDueDiligenceId);

				City city = getCityInfoById(userDueDiligenceId);

				if (city == null) {
					String placesCacheFilePath = DeviceUtils.getStoragePath() + File.separator + "placesCache.json";
					File placesCacheFile = new File(placesCacheFilePath);
					if (placesCacheFile.exists()) {
						try {
							InputStream cityInfoFileIS = new FileInputStream(placesCacheFile);
							this.setCitiesInfo(ResourceProvider.getInstance().parseJson(cityInfoFileIS, CitiesContainer.class));
							// try again after reloading cache
							city = getCityInfoById(userDueDiligenceId);
						} catch (Exception e) {
							AppLog.error("AppData", "Exception!!!", e);
						}
					}
				}

				if (city != null) {
					String title;
					if (city.getId().equals("000000000000")) {
						title = ResourceProvider.getStringForCurrentLocale(R.string.unknown_place);
					} else {
						title = city.getCountryName() + " - " + city.getName() + " " + ResourceProvider.getStringForCurrentLocale(R.string.and_vicinty);
					}
					poi.setTitle(title);
					if (city.getLogo() != null) {
						List < String[] > photos = new ArrayList < String[] > ();
						String[] logoFiles = {
							city.getLogo()
						};
						photos.add(logoFiles);
						poi.setPhotos(photos);
					}
					poi.setUserDefined(true);
					AGPoi agPoi = new AGPoi(poi);
					agPois.add(agPoi);
				}
			}


			for (AGPoi agPoiTmp: agPois) {
				if (agPoiTmp.getId().equals("000000000000")) {
					userDstAGPois.addLast(agPoiTmp);
				} else {
					userDstAGPois.addFirst(agPoiTmp);

				}
			}

		}
		return userDstAGPois;
	}


	public TrackingMode getUserLocationTrackingMode() {
		if (userLocationTrackingMode == null) {
			try {
				userLocationTrackingMode = TrackingMode.valueOf(AppPreferences.getInstance().getStringByKey("userLocationTrackingMode"));
			} catch (Exception e) {
				userLocationTrackingMode = TrackingMode.NONE;
			}
		}

		return userLocationTrackingMode;
	}

	/**
	 * Groups the user's dates of one year by month into POIs whose id is the zero-based month
	 * number and whose title is the month and year of that month's first date. The year window is
	 * in UTC. HOUR_OF_DAY 24 on 31 December rolls the lenient calendar to 00:00 on 1 January of
	 * the next year, and both ends are excluded. Months are read in the default time zone, so a
	 * date near a boundary can land in the neighbouring month.
	 */
	public List < AGPoi > getUserMonthsAGPois(String deviceId, int year, boolean forYear) {
		List < AGPoi > agPois = new ArrayList < > ();
		List < Long > userPOIsDates = UserDb.getInstance(null).getAllDatesForAllDevices(deviceId, forYear);

		Collections.sort(userPOIsDates);

		//group the dates by month
		SortedMap < Integer, List < Long >> datesByMonthMap = new TreeMap < > ();
		List < Long > list;

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long dayOfStart = cal.getTimeInMillis();
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DATE, 31);
		cal.set(Calendar.HOUR_OF_DAY, 24);
		long dayOfEnd = cal.getTimeInMillis();

		for (Long date: userPOIsDates) {
			if (date > dayOfStart && date < dayOfEnd) {
				Calendar userDate = Calendar.getInstance();
				userDate.setTimeInMillis(date);
				list = new ArrayList < Long > ();

				// Each date copies its month's list and adds itself, so the dates stay in order
				// because the input was sorted.
				if (datesByMonthMap.containsKey(userDate.get(Calendar.MONTH))) {
					list.addAll(datesByMonthMap.get(userDate.get(Calendar.MONTH)));
				}

				list.add(date);
				datesByMonthMap.put(userDate.get(Calendar.MONTH), list);
			}
		}
		if (!datesByMonthMap.isEmpty()) {
			for (Integer month: datesByMonthMap.keySet()) {
				Poi poi = new Poi();
				poi.setLocation(new LatLng());
				poi.setAreas(new ArrayList<>());
				poi.setId(month.toString());

				Date userDate = new Date(datesByMonthMap.get(month).get(0));
				SimpleDateFormat formatForMonth = new SimpleDateFormat("LLLL yyyy");
				poi.setTitle(formatForMonth.format(userDate));
				poi.setUserDefined(true);

				List < String[] > photos = UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).getFirstPhotosForMonthOrYear(datesByMonthMap.get(month), null, deviceId);

				if (photos != null && !photos.isEmpty()) {
					poi.setPhotos(photos);
				} else {
					if (UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).isVideoAvailableForMonthOrYear(datesByMonthMap.get(month), null, deviceId)) {
						poi.setVideoFiles(new ArrayList < VideoFile > ());
						poi.getVideoFiles().add(new VideoFile());
					} else {
						// the order: foto,video,voice.
						if (UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).isAudioAvailableForMonthOrYear(datesByMonthMap.get(month), null, deviceId)) {
							poi.setAudioFiles(new ArrayList < com.cyrotia.model.AudioFile > ());
							poi.getAudioFiles().add(new com.cyrotia.model.AudioFile());
						}

					}
				}

				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}
		}
		return agPois;
	}

	/**
	 * A null device id is replaced by the current destination id before the query.
	 */
	public List < AGPoi > getUserPOIByDate(long date, String deviceId) {
		List < AGPoi > agPois = new ArrayList < > ();
		if (UserDb.getInstance(AGApplication.getInstance().getApplicationContext()) == null) {
			return agPois;
		}
		if (deviceId == null) {
			deviceId = AppPreferences.getInstance().getDestinationId();
		}
		List < Poi > userPOIs = UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).getCommentByDateFromLiteBase(date, deviceId);
		if (!userPOIs.isEmpty()) {
			for (Poi poi: userPOIs) {
				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}

		}
		return agPois;
	}

	public List < AGPoi > getUserPOIByDateAndDeviceId(long date, String destinationId, String deviceId) {
		List < AGPoi > agPois = new ArrayList < > ();
		if (UserDb.getInstance(null) == null) {
			return agPois;
		}

		List < Poi > userPOIs = UserDb.getInstance(null).getCommentByDateAndDeviceFromLiteBase(date, destinationId, deviceId);
		if (!userPOIs.isEmpty()) {
			for (Poi poi: userPOIs) {
				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}

		}
		return agPois;
	}

	public List < String > getUserPOIsMinusTemporal() {
		return userPOIsMinusTemporal;
	}

	public List < AGPoi > getUserPOIsPlusTemporal() {
		return userPOIsPlusTemporal;
	}

	/**
	 * Groups all user dates by year in the default time zone. The TreeMap keeps the years
	 * ascending, and each year becomes a POI whose id and title are the year.
	 */
	public List < AGPoi > getUserYearsAGPois(String deviceId, boolean isPlannedOrTracker) {
		List < AGPoi > agPois = new ArrayList < > ();
		UserDb.getInstance(null);
		List < Long > userPOIsDates = UserDb.getInstance(null).getAllDatesForAllDevices(deviceId, isPlannedOrTracker);

		Collections.sort(userPOIsDates);
		//group the dates by year

		SortedMap < Integer, List < Long >> datesByYearMap = new TreeMap < > ();
		for (Long date: userPOIsDates) {
			Calendar userDate = Calendar.getInstance();
			userDate.setTimeInMillis(date);
			List < Long > list = new ArrayList < Long > ();
			if (datesByYearMap.containsKey(userDate.get(Calendar.YEAR))) {
				List < Long > previous = datesByYearMap.get(userDate.get(Calendar.YEAR));
				if (previous != null) {
					list.addAll(previous);
				}
			}
			list.add(date);
			datesByYearMap.put(userDate.get(Calendar.YEAR), list);
		}
		if (!datesByYearMap.isEmpty()) {
			for (Integer year: datesByYearMap.keySet()) {
				Poi poi = new Poi();
				poi.setLocation(new LatLng());
				poi.setAreas(new ArrayList<>());
				poi.setId(year.toString());
				poi.setTitle(year.toString());
				poi.setUserDefined(true);

				List < String[] > photos = UserDb.getInstance(null).getFirstPhotosForMonthOrYear(datesByYearMap.get(year), null, deviceId);

				if (photos != null && !photos.isEmpty()) {
					poi.setPhotos(photos);
				} else {
					if (UserDb.getInstance(null).isVideoAvailableForMonthOrYear(datesByYearMap.get(year), null, deviceId)) {
						poi.setVideoFiles(new ArrayList < VideoFile > ());
						poi.getVideoFiles().add(new VideoFile());
					} else {
						// the order: foto,video,voice.
						if (UserDb.getInstance(null).isAudioAvailableForMonthOrYear(datesByYearMap.get(year), null, deviceId)) {
							poi.setAudioFiles(new ArrayList < com.cyrotia.model.AudioFile > ());
							poi.getAudioFiles().add(new com.cyrotia.model.AudioFile());
						}

					}
				}
				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}

		}
		return agPois;
	}


	/**
	 * Get video file from resources.
	 */
	public InputStream getVideoResourceInputStream(String name) {
		return ResourceProvider.getInstance().getVideoResourceInputStream(name);
	}

	public InputStream getVideoResourceInputStreamFromGallery(String name) {
		return ResourceProvider.getInstance().getVideoResourceInputStreamFromGallery(name);
	}

	/* thumbnail for a video resource, or the default video icon if there is none
	 */
	public Drawable getVideoThumbnail(String name) {

		Drawable defaultVideoIcon = AGApplication.getContext().getResources().getDrawable(R.drawable.videocam_144_blue);
		if (name != null && !name.isEmpty()) {
			Drawable thumbnail = ResourceProvider.getInstance().getDrawableVideoResourceByName(name);

			if (thumbnail != null) {
				return thumbnail;
			} else {
				return defaultVideoIcon; // hard-coded resource
			}

		} else {
			return defaultVideoIcon; // hard-coded resource
		}
	}

	public boolean getWasContainerUpdated() {
		return wasContainerUpdated;
	}

	public boolean getWasJournalHelpLoaded() {
		return wasJournalHelpLoaded;
	}

	/**
	 * A null or blank needle gives 0 without touching the destination.
	 */
	public int howManyMatch(String needle, Collection < String > ids) {
		if (needle != null && !needle.trim().isEmpty()) {
			return this.getDestination().howManyMatch(needle, ids);
		} else {
			return 0;
		}
	}

	public boolean isAskedForVitalPermissions() {
		return askedForVitalPermissions;
	}

	public boolean isAtLeastOneGeneralRoomHasKeysPair() {
		return atLeastOneGeneralRoomHasKeysPair;
	}

	public boolean isBackroundMusicPlaying() {
		return isBackroundMusicPlaying;
	}

	public boolean isBeaconMaintenanceEnabled() {
		return beaconMaintenanceEnabled;
	}

	public boolean isBeaconNotificationsShow() {
		return beaconNotificationsShow;
	}

	public boolean isBeaconsChildActive() {
		return isBeaconsChildActive;
	}

	public boolean isBeaconsGridActivityRunning() {
		return isBeaconsGridActivityRunning;
	}

	public boolean isCalcFromDistancePoi() {
		return FavoritesHelper.isCalcFromDistancePoi();
	}

	public boolean isCityConfirmed() {
		return cityConfirmed;
	}

	public boolean isCityNode(String nodeId) {
		return nodesCity != null && nodesCity.containsKey(nodeId);
	}

	public boolean isClearSearch() {
		return clearSearch;
	}

	public boolean isCrowdsHelpShown() {
		return crowdsHelpShown;
	}

	public boolean isDestinationNull() {
		return destination == null;
	}

	public boolean isFavoritesMode() {
		return favoritesMode;
	}

	public boolean isForceOnlineMap() {
		return forceOnlineMap;
	}

	public boolean isGeneralTrackersRefreshing() {
		return isGeneralTrackersRefreshing;
	}

	public boolean isHotelConfirmed() {
		return AppPreferences.getInstance().preferences.getBoolean("hotelConfirmed", false);
	}

	public boolean isJournalPlaybackMode() {
		return isJournalPlaybackMode;
	}

	public boolean isLiteBasesFiveMinutesRefreshing() {
		return isLiteBasesFiveMinutesRefreshing;
	}

	public boolean isMapFilterInSpecialMode() {
		return isMapFilterInSpecialMode;
	}

	/**
	 * True only after setNormalStart has stored 451.
	 */
	public boolean isNormalStart() {
		return startCode == 451;
	}

	public boolean isPlanningPointsEnabled() {
		return false;
	}

	public boolean isRecordingJournal() {
		return recordingJournal;
	}

	public boolean isRegisterMode() {
		return registerMode;
	}

	public boolean isRouteHelpShown() {
		return routeHelpShown;
	}

	public boolean isSettingRoute() {
		return isSettingRoute;
	}

	public boolean isSettingTransport() {
		return settingTransport;
	}

	public boolean isShowPlay() {
		return showPlay;
	}

	public boolean isSingleBeaconActivityRunning() {
		return isSingleBeaconActivityRunning;
	}

	public boolean isSkipAskingAfterScan() {
		return skipAskingAfterScan;
	}

	public boolean isSmallDevice() {
		return isSmallDevice;
	}

	public boolean isSplashForMainPage() {
		return isSplashForMainPage;
	}

	public boolean isStoppedByFinger() {
		return isStoppedByFinger;
	}

	public boolean isTransportDetailsOpen() {
		return transportDetailsOpen;
	}

	public boolean isTransportRouteOpen() {
		return transportRouteOpen;
	}

	public boolean isUserPushPullViaRestRunning() {
		return isUserPushPullViaRestRunning;
	}

	/**
	 * Splits the descriptors into THREADS_COUNT slices and starts one HandlerThread per slice,
	 * named THREAD_TAG_<index>. The poiId argument becomes each downloader's database name. Only
	 * slice 0 is marked main, and it cleans the media database once its own slice is done, without
	 * waiting for the others. Null descriptors start nothing.
	 */
	public void launchHandlerThreads(JsonRequestHelper.DownloadDescriptor[] descriptors, String poiId, String THREAD_TAG, int THREADS_COUNT) {
		if (descriptors != null) {

			ArrayList < JsonRequestHelper.DownloadDescriptor[] > descriptorsSplitted = splitDescriptors(descriptors, THREADS_COUNT);

			for (int tcount = 0; tcount < THREADS_COUNT; tcount++) {
				HandlerThread thread_j = new HandlerThread(THREAD_TAG + "_" + tcount);
				thread_j.start();
				Handler handler = new Handler(thread_j.getLooper());
				JsonMediaDownloader downloader = new JsonMediaDownloader(thread_j, descriptorsSplitted.get(tcount), poiId);
				// the first downloader is the main one
				if (tcount == 0) {
					downloader.setMain();
				}
				handler.post(downloader);
			}
		}
	}

	/**
	 * Only flags the entry with STAT_DEL; it stays in the map until removeDisplayMarkerMapData
	 * removes it. Returns false when no entry exists.
	 */
	public boolean markToDeleteMarker(String pluginTag) {
		if (getDisplayMarkerMapData().get(pluginTag) != null) {
			getDisplayMarkerMapData().get(pluginTag).setStatus(MarkerMapData.STAT_DEL);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same flagging for routes, which stay in the map until removeDisplayRouteMapData runs.
	 */
	public boolean markToDeleteRoute(String transportNumber) {
		if (getDisplayRouteMapData().get(transportNumber) != null) {
			getDisplayRouteMapData().get(transportNumber).setStatus(RouteMapData.STAT_DEL);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the drawable cached before under that id, or null. These caches are static HashMaps
	 * shared by all callers with no locking.
	 */
	public Drawable putIconToCache(String poiId, Drawable drawable) {
		return iconsCache.put(poiId, drawable);
	}

	public Bitmap putImageToCache(String owner, Bitmap bitmap) {
		return imagesCache.put(owner, bitmap);
	}

	public Drawable putPhotoToCache(AGPoi poi, Drawable drawable) {
		return photosCache.put(poi, drawable);
	}

	/**
	 * The key set is saved even when nothing was removed.
	 */
	public void removeDisplayMarkerMapData(List < String > names) {
		if (names != null && names.size() > 0) {
			for (String pluginTag: names) {
				getDisplayMarkerMapData().remove(pluginTag);
			}
		}
		PreferenceJson.saveObject("displayMarkerMapData", getDisplayMarkerMapData().keySet());
	}

	public void removeDisplayRouteMapData(List < String > names) {
		if (names != null && names.size() > 0) {
			for (String number: names) {
				getDisplayRouteMapData().remove(number);
			}
		}
		PreferenceJson.saveObject("displayRouteMapData", getDisplayRouteMapData().keySet());
	}
	public void resetTransportFlags() {
		this.transportFlags = 254;
	}

	/**
	 * Resumes only when the current city's stored progress parses to a value from 1 to 99. "45"
	 * resumes, while "online", "0" or "100" do nothing. The timer entries are removed without
	 * cancelling their Timers, whose checks then return early, and the lite load is marked
	 * incomplete. downloadCityBasesAndFiles then runs on a new HandlerThread, in the hotel
	 * language for the id named HOTEL and in the destination language otherwise.
	 */
	public void resumeCurrentCityDownloadIfLoading() {
		final String currentCityId = AppPreferences.getInstance().getDestinationId();
		Map < String, String > citiesViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
		String currentCityViewMode = citiesViewMode.get(currentCityId);
		if (currentCityViewMode != null) {
			int downloadProgress = -1;
			try {
				downloadProgress = Integer.parseInt(citiesViewMode.get(currentCityId));
			} catch (Exception e) {
				//not a number: treated as not loading
			}
			if (downloadProgress > 0 && downloadProgress < 100) {
				checkDlsTimerForMap2.remove(currentCityId);
				checkDlsTimer2.remove(currentCityId);
				JsonRequestHelper.isLoadLiteCompleted.put(currentCityId, false);
				final String HOTEL = "6013cb190c0ab3a3829adfdc";
				Runnable r = () -> {
					final String language = currentCityId.equals(HOTEL) ? AppPreferences.getInstance().getHotelLanguage() : AppPreferences.getInstance().getDestinationLanguage();
					JsonRequestHelper.downloadCityBasesAndFiles(currentCityId, language);
				};
				HandlerThread thread = new HandlerThread(getRandomString());
				thread.start();
				Handler handler = new Handler(thread.getLooper());
				handler.post(r);
				// Posted after the download on the same looper, so the thread quits once that call
				// returns.
				handler.post(thread::quit);
			}
		}
	}

	public void setAskedForVitalPermissions(boolean askedForVitalPermissions) {
		this.askedForVitalPermissions = askedForVitalPermissions;
	}

	public void setAtLeastOneGeneralRoomHasKeysPair(boolean atLeastOneGeneralRoomHasKeysPair) {
		this.atLeastOneGeneralRoomHasKeysPair = atLeastOneGeneralRoomHasKeysPair;
	}

	public void setBackroundMusicPlaying(boolean isBackroundMusicPlaying) {
		this.isBackroundMusicPlaying = isBackroundMusicPlaying;
	}

	public void setBeaconMaintenanceEnabled(boolean beaconMaintenanceEnabled) {
		this.beaconMaintenanceEnabled = beaconMaintenanceEnabled;
	}

	public void setBeaconNotificationsShow(boolean beaconNotificationsShow) {
		this.beaconNotificationsShow = beaconNotificationsShow;
	}

	public void setBeaconsChildActive(boolean beaconsChildActive) {
		isBeaconsChildActive = beaconsChildActive;
	}

	public void setBeaconsGridActivityRunning(boolean beaconsGridActivityRunning) {
		isBeaconsGridActivityRunning = beaconsGridActivityRunning;
	}

  public void setClearSearch(boolean clearSearch) {
    this.clearSearch = clearSearch;
  }

  public void setCrowdsHelpShown(boolean crowdsHelpShown) {
    this.crowdsHelpShown = crowdsHelpShown;
  }

  public void setEditedRoutePoint(Point editedRoutePoint) {
    this.editedRoutePoint = editedRoutePoint;
  }

  public void setTransportEndPoint(LatLng val) {
    transportEndPoint = val;
  }

  public void setLoadedPdfProgress(String path, AtomicInteger val) {
    loadedPdfProgressMap.put(path, val);
  }

  public void setReturnToCityInfo(NameHolder returnToCityInfo) {
    this.returnToCityInfo = returnToCityInfo;
  }

  public void setTransportMarkers(List<Marker> transportMarkers) {
    this.transportMarkers = transportMarkers;
  }

  public void setMapPOIFiltered(String mapPOIFiltered) {
    this.mapPOIFiltered = mapPOIFiltered;
  }

  public void setGeneralTrackersRefreshing(boolean refreshing) {
    isGeneralTrackersRefreshing = refreshing;
  }

  public void setTransportPlan(Plan transportPlan) {
    this.transportPlan = transportPlan;
  }

  public void setTransportPaths(List<RoutePath> transportPaths) {
    this.transportPaths = transportPaths;
  }

  public void setMapSearchWordFilter(String mapSearchWordFilter) {
    this.mapSearchWordFilter = mapSearchWordFilter;
  }

  public void setPositionSelector(MarkerSelectListener popupProvider) {
    this.positionSelector = popupProvider;
  }

  public void setFilterViewPresentation(String filterViewPresentation) {
    this.filterViewPresentation = filterViewPresentation;
  }

  public void setListOfAllPossibleFilterMenuItems(List<FilterItem> listOfAllPossibleFilterMenuItems) {
    this.listOfAllPossibleFilterMenuItems = listOfAllPossibleFilterMenuItems;
  }

  public void setCachingFinishedListener(CachingFinishedListener cachingFinishedListener) {
    this.cachingFinishedListener = cachingFinishedListener;
  }

  public void setMapFilter(List<FilterItem> mapFilter) {
    this.mapFilter = mapFilter;
  }

  public void setIsMapFilterInSpecialMode(boolean isMapFilterInSpecialMode) {
    this.isMapFilterInSpecialMode = isMapFilterInSpecialMode;
  }

  public void setIsJournalPlaybackMode(boolean isJournalPlaybackMode) {
    this.isJournalPlaybackMode = isJournalPlaybackMode;
  }

  public void setSmallDevice(boolean value){
    isSmallDevice = value;
  }

  public void setSavedBearing(float savedBearing) {
    this.savedBearing = savedBearing;
  }

  public void setSettingTransport(boolean settingTransport) {
    this.settingTransport = settingTransport;
  }

  public void setTransportStartMarker(Marker transportStartMarker) {
    this.transportStartMarker = transportStartMarker;
  }

  public void setTransportEndMarker(Marker transportEndMarker) {
    this.transportEndMarker = transportEndMarker;
  }

  public void setTransportStartPoint(LatLng latLng) {
    this.transportStartPoint = latLng;
  }

  public void setTransportStartTime(long transportStartTime) {
    this.transportStartTime = transportStartTime;
  }

  public void setTransportRouteOpen(boolean transportRouteClicked) {
    this.transportRouteOpen = transportRouteClicked;
  }

  public void setTimeOfLastCall(long timeOfLastCall) {
    this.timeOfLastCall = timeOfLastCall;
  }

  public void setCalculatedRouteEndMarker(Marker calculatedRouteEndMarker) {
    this.calculatedRouteEndMarker = calculatedRouteEndMarker;
  }

  public void setCurrentSearchDbPath(String currentSearchDbPath) {
    this.currentSearchDbPath = currentSearchDbPath;
  }

  public void setShowPlay(boolean value){
    showPlay = value;
  }

  public void setContainerUpdateStatus(ContainerUpdateStatus status){
    this.containerUpdateStatus = status;
  }

  public void setCalculatedRoutePath(RoutePath val){
    this.calculatedRoutePath = val;
  }

  public void setNextHealthAlarm(long val) {
    this.nextHealthAlarm = val;
  }

  public void setCurrentItinerary(Itinerary currentItinerary) {
    this.currentItinerary = currentItinerary;
  }

  public void setServicesLoaded(long servicesLoaded) {
    this.servicesLoaded = servicesLoaded;
  }

  public void setRecordingJournal(boolean recordingJournal) {
    this.recordingJournal = recordingJournal;
  }

  public void setSkipAskingAfterScan(boolean b){
    skipAskingAfterScan = b;
  }

  /**
   * Synchronized, so two containers cannot be installed at once. The destination is set before
   * setFields, which reads it.
   */
  public synchronized void setDestinationAndSetFields(AppDataContainer value) {
    if (value != null && value.destination != null) {
      setDestination(value.destination);
      setFields(value);
    }
  }

  public void setSubTagIndexMap(Map<String, Set<PoiTagIndex>> subTagIndexMap) {
    this.subTagIndexMap = subTagIndexMap;
  }

  public void setStartPoint(Marker startPoint) {
    this.startPoint = startPoint;
  }

  public void setEndPoint(Marker endPoint) {
    this.endPoint = endPoint;
  }

  public void setCurrentLeg(Leg currentLeg) {
    this.currentLeg = currentLeg;
  }

  public void setSelectedMarker(Marker selectedMarker) {
    this.selectedMarker = selectedMarker;
  }

  public void setRouteCalculationArea(RoutePath routeCalculationArea) {
    this.routeCalculationArea = routeCalculationArea;
  }

  /**
   * The new list replaces any previous one.
   */
  public void setListOfSupportedContentLanguages(List<String> list) {
    if(getListOfSupportedContentLanguages() != null) {
      new StringBuilder("list of supported TTS languages has been already initialized!\nChanging from ")
          .append(CommonUtils.listToString(getListOfSupportedContentLanguages())).append("\n to ")
          .append(CommonUtils.listToString(list));
    }
    listOfSupportedContentLanguages = list;
  }

  public void setNodeIdFromLink(String val) {
    nodeIdFromLink = val;
  }

  public void setPoiIdFromLink(String val) {
    poiIdFromLink = val;
  }

  public void setSettingRoute(boolean val) {
    this.isSettingRoute = val;
  }

  public void setSplashForMainPage(boolean isSplashForMainPage) {
    this.isSplashForMainPage = isSplashForMainPage;
  }

  public void setLastChatName(final String lastChatName) {
    this.lastChatName = lastChatName;
  }

  public void setLastReadNews(Set<String> lastReadNews) {
    this.lastReadNews = lastReadNews;
  }

  public void setLastThreadName_1(final String lastThreadName) {
    this.lastThreadName_1 = lastThreadName;
  }

  public void setLastThreadName_2(final String lastThreadName) {
    this.lastThreadName_2 = lastThreadName;
  }

  public void setOffersRootNodeId(final String val) {
    this.offersRootNodeId = val;
  }

  public void setNormalStart() {
    this.startCode = 451;
  }

  public void setPartnersHistorySearchWord(final String value) {
    this.partnersHistorySearchWord = value;
  }

  public void setCalcFromDistancePoi(boolean b) {
    FavoritesHelper.setCalcFromDistancePoi(b);
  }

  public void setSingleBeaconActivityRunning(boolean isSingleBeaconActivityRunning) {
    this.isSingleBeaconActivityRunning = isSingleBeaconActivityRunning;
  }

  public void setSortedDistanceMap(Map<Integer, Integer> sortedDistanceMap) {
    this.sortedDistanceMap = sortedDistanceMap;
  }

  public void setCurrentSubdestinationId(String currentSubdestinationId) {
    this.currentSubdestinationId = currentSubdestinationId;
  }

  public void setDistancePoi(AGPoi distancePoi) {
    FavoritesHelper.setDistancePoi(distancePoi);
  }

  // Numbers the destination's routes from 1 in the order the destination lists them
  public void setRoutesStringIdsToIntegers() {
    if (destination == null) return;
    List<String> ids = destination.getRoutesIds();
    routesStringIdsToIntegers.clear();
    int i = 1;
    for (String s: ids) {
      routesStringIdsToIntegers.put(s, i++);
    }
  }

  public void setRandomToken(String randomToken) {
    this.randomToken = randomToken;
  }

  public void setLastUserLocation(LatLng lastUserLocation) {
    this.lastUserLocation = lastUserLocation;
  }

  public void setLoadedNodesAsAsync(Set<String> loadedNodesAsAsync) {
    this.loadedNodesAsAsync = loadedNodesAsAsync;
  }

  public void setRegisterMode(boolean b) {
    registerMode = b;
  }

  public void setFavoritePoiFromLink(final AGPoi poi) {
    this.favoritePoiFromLink = poi;
  }

  public void setEditedUserPoi(AGPoi poi) {
    this.editedUserPoi = poi;
  }

  public void setEditedUserRoute(UserRoute route) {
    this.userRoute = route;
  }

  public void setCitiesInfo(CitiesContainer citiesInfo) {
    this.citiesInfo = citiesInfo;
  }

  public void setRouteHelpShown(Boolean routeHelpShown) {
    this.routeHelpShown = routeHelpShown;
  }

  public void setSelectedRouteId(int selectedRouteId) {
    this.selectedRouteId = selectedRouteId;
  }

  /**
   * Converting to UTC and back keeps the same instant, so the stored value equals v; 1000 stays
   * 1000.
   */
  public void setTransportStartTimeUTC(long v) {
    this.transportStartTime = new Date(v).toInstant().atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();
  }

  public void setCityConfirmed(boolean cityConfirmed) {
    this.cityConfirmed = cityConfirmed;
  }

  public void setHotelConfirmed(boolean hotelConfirmed) {
    AppPreferences.getInstance().preferences.edit().putBoolean("hotelConfirmed", hotelConfirmed).commit();
  }

  // Shows the cached copy of the image when there is one, otherwise loads it in the background
  public void setImageByUrlAsIs(String url, ImageView view) {
    if (url != null && !url.isEmpty() && view != null) {
      try {
        String cacheDir = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        new RemoteUrlAccessProvider();
        File mediaFile = RemoteUrlAccessProvider.getMediaFile(fileName, cacheDir);
        if (mediaFile != null && mediaFile.exists() && mediaFile.length() > 0L) {
          view.setImageDrawable(CommonUtils.loadDrawable("", new FileInputStream(mediaFile)));
          return;
        }
        RemoteUrlAccessProvider.loadDrawableOnBackground(url, view);
      } catch (Exception e) {
        AppLog.error("AppData", "Exception!!!", e);
      }
    }
  }

  public void setDestination(DestinationDAO destination) {
    this.destination = destination;
  }

  public void setHotelInfo(HotelInfo hotelInfo) {
    this.hotelInfo = hotelInfo;
  }

  public void setContainer(AppDataContainer container) {
    this.container = container;
  }

  public void setWasContainerUpdated(boolean wasContainerUpdated) {
    this.wasContainerUpdated = wasContainerUpdated;
  }

  public void setForceOnlineMap(boolean b) {
    forceOnlineMap = b;
  }


  /**
   * null removes the preference and clears the field, so the next getUserLocationTrackingMode
   * finds no value and returns NONE.
   */
  public void setUserLocationTrackingMode(TrackingMode userLocationTrackingMode) {
    AppPreferences preferences = AppPreferences.getInstance();
    if (userLocationTrackingMode == null)
      preferences.removeKey("userLocationTrackingMode");
    else
      preferences.setString("userLocationTrackingMode", userLocationTrackingMode.name());
    this.userLocationTrackingMode = userLocationTrackingMode;
  }

  public void setCurrentRoute(Journal currentRoute) {
    this.currentRoute = currentRoute;
  }

  public void setTransportFlags(int transportFlags) {
    this.transportFlags = transportFlags;
  }

  public void setTransportMenuType(int type) {
    this.transportMenuType = type;
  }

  public void setMapOfNodeFilters(Map<String, FilterWrapper> mapOfNodeFilters) {
    this.mapOfNodeFilters = mapOfNodeFilters;
  }

  public void setSelectedCurrencyFrom(final String selectedCurrencyFrom) {
    this.selectedCurrencyFrom = selectedCurrencyFrom;
  }

  public void setSelectedCurrencyTo(final String selectedCurrencyTo) {
    this.selectedCurrencyTo = selectedCurrencyTo;
  }

  public void setTimeOfLastCycle(long timeOfLastCycle) {
    this.timeOfLastCycle = timeOfLastCycle;
  }

  public void setGlobalSearchResult(Map<String, ILabelledImage> globalSearchResult) {
    this.globalSearchResult = globalSearchResult;
  }

  public void setSelectedTags(Set<PoiTagIndex> tags) {
    selectedTags = tags;
  }

  public void setLastTakenPhotoPoi(final AGPoi lastTakenPhotoPoi) {
    this.lastTakenPhotoPoi = lastTakenPhotoPoi;
  }

  public void setFavoritesMode(boolean value){
    favoritesMode = value;
  }

  public void setCurrentSpeType(String currentSpeType) {
    this.currentSpeType = currentSpeType;
  }

  public void setFilterAdsCache(AdsNodeTagIndex filterAdsCache) {
    this.filterAdsCache = filterAdsCache;
  }

  public void setTimeOfLastCheckOfDbTimestamp(long timeOfLastCheckOfDbTimestamp) {
    this.timeOfLastCheckOfDbTimestamp = timeOfLastCheckOfDbTimestamp;
  }

  public void setLiteBasesFiveMinutesRefreshing(boolean isLiteBasesFiveMinutesRefreshing) {
    this.isLiteBasesFiveMinutesRefreshing = isLiteBasesFiveMinutesRefreshing;
  }

  public void setPreviousSubdestinationId(String value) {
    prevSubdestinationId = value;
  }

  public void setLastOpenedService(String lastOpenedService) {
    this.lastOpenedService = lastOpenedService;
  }

  public void setPreviousBeaconIds(Set<String> previousBeaconIds) {
    this.previousBeaconIds = previousBeaconIds;
  }

  public void setTransportDetailsOpen(boolean transportDetailsOpen) {
    this.transportDetailsOpen = transportDetailsOpen;
  }

  public void setStoppedByFinger(boolean value) {
    isStoppedByFinger = value;
  }

  public void setUserPushPullViaRestRunning(boolean isUserPushPullViaRestRunning) {
    this.isUserPushPullViaRestRunning = isUserPushPullViaRestRunning;
  }

  public void setSelectedPoiId(String selectedPoiId) {
    this.selectedPoiId = selectedPoiId;
  }

    /**
     * Posts the runnable at once. Each call posts it again, and every posted copy reschedules
     * itself, which is why updateCityPercents checks getAppDataUpdate before calling.
     */
    public void startAppDataUpdate() {
        synchronized (this) {
            updateAppData = true;
            appDataUpdateHandler.post(appDataUpdateRunnable);
        }
    }

    /**
     * Same for chat: each call posts another copy of chatDataUpdateRunnable.
     */
    public void startChatDataUpdate() {
        updateChatData = true;
        chatDataUpdateHandler.post(chatDataUpdateRunnable);
    }

    /**
     * Creates one Timer per city that runs at once and then every 6000 ms; a city that already has
     * a Timer keeps it.
     */
    public void startTimerForCityImages(String cityId, String cityLang) {
        if (checkDlsTimer2.get(cityId) == null) {
            Timer timer = new Timer();
            checkDlsTimer2.put(cityId, timer);
            checkDlsTimer2.get(cityId).schedule(new CityImagesTimerTask(cityId, cityLang), 0L, 6000L);
        }
    }

    /**
     * Starts a city download only when the city has neither a map timer nor an image timer. A
     * stored numeric progress seeds the in-memory value; a non-numeric one other than "online"
     * throws, is logged and starts nothing. The help flags are reset. The one city id compared
     * below skips the map phase and starts at 10 percent. Every other city downloads its map and
     * is polled every 2000 ms.
     */
    public synchronized void startTimerForCityMap(String cityId, String cityLang) {
        try {
            if (checkDlsTimerForMap2.get(cityId) == null && checkDlsTimer2.get(cityId) == null) {
                Map<String, String> citiesViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
                if (citiesViewModeMap.get(cityId) != null) {
                    if (!citiesViewModeMap.get(cityId).equals("online")) {
                        int percents = Integer.parseInt(citiesViewModeMap.get(cityId));
                        citiesTotalPercentsCount.put(cityId, percents);
                    }
                }
                excludeHelpsFromPercentCounting = false;
                wasJournalHelpLoaded = false;

                // This city goes straight to its images, without a geo map download
                if (cityId.equals("6013cb190c0ab3a3829adfdc")) {
                    Timer timer = checkDlsTimerForMap2.get(cityId);
                    if (timer != null) {
                        timer.cancel();
                        checkDlsTimerForMap2.remove(cityId);
                    }
                    citiesViewModeMap.put(cityId, "10");
                    AppPreferences.getInstance().storeMap(citiesViewModeMap, "citiesViewMode");
                    citiesTotalPercentsCount.put(cityId, 10);
                    loadCityImages(cityId, cityLang);
                    return;
                }

                downloadCityMap(cityId);
                Timer timer = new Timer();
                checkDlsTimerForMap2.put(cityId, timer);
                checkDlsTimerForMap2.get(cityId).schedule(new CityGeoMapTimerTask(cityId, cityLang), 0L, 2000L);
            }
        }
        catch (Exception ex) {
            AppLog.error("AppData", "Exception!", ex);
        }
    }

    /**
     * Uses the stored hotel id and language. It seeds progress from "hotelsLoad", or creates the
     * entry at "0", which updateHotelPercents needs before it records anything. It then starts the
     * image downloads and a 2000 ms poll. A hotel that already has a timer is left alone.
     */
    public void startTimerForHotel() {
        try {
            String hotelId = AppPreferences.getInstance().getHotelId();
            if (hotelId == null) {
                return;
            }
            if (checkDlsTimerForHotel2.get(hotelId) == null) {
                String hotelLang = AppPreferences.getInstance().getHotelLanguage();
                Map<String, String> hotelsLoadMap = AppPreferences.getInstance().getMap("hotelsLoad");
                if (hotelsLoadMap.get(hotelId) != null) {
                    int percents = Integer.parseInt(hotelsLoadMap.get(hotelId));
                    hotelsPercentsCount.put(hotelId, percents);
                } else {
                    hotelsLoadMap.put(hotelId, "0");
                    AppPreferences.getInstance().storeMap(hotelsLoadMap, "hotelsLoad");
                    hotelsPercentsCount.put(hotelId, 0);
                }
                loadHotelImages(hotelId, hotelLang);
                Timer timer = new Timer();
                checkDlsTimerForHotel2.put(hotelId, timer);
                checkDlsTimerForHotel2.get(hotelId).schedule(new HotelImagesTimerTask(hotelId, hotelLang), 0L, 2000L);
            }
        }
        catch (Exception ex) {
            AppLog.error("AppData", "Exception!", ex);
        }
    }

    /**
     * Same as the no-argument version, but takes the hotel id and language as arguments instead of
     * reading them from preferences.
     */
    public void startTimerForHotel(String hotelId, String hotelLang) {
        if (hotelId == null) {
            return;
        }
        try {
            if (checkDlsTimerForHotel2.get(hotelId) == null) {
                Map<String, String> hotelsLoadMap = AppPreferences.getInstance().getMap("hotelsLoad");
                if (hotelsLoadMap.get(hotelId) != null) {
                    int percents = Integer.parseInt(hotelsLoadMap.get(hotelId));
                    hotelsPercentsCount.put(hotelId, percents);
                } else {
                    hotelsLoadMap.put(hotelId, "0");
                    AppPreferences.getInstance().storeMap(hotelsLoadMap, "hotelsLoad");
                    hotelsPercentsCount.put(hotelId, 0);
                }
                loadHotelImages(hotelId, hotelLang);
                Timer timer = new Timer();
                checkDlsTimerForHotel2.put(hotelId, timer);
                checkDlsTimerForHotel2.get(hotelId).schedule(new HotelImagesTimerTask(hotelId, hotelLang), 0L, 2000L);
            }
        }
        catch (Exception ex) {
            AppLog.error("AppData", "Exception!", ex);
        }
    }

    /**
     * Clears the flag and also drops any pending post of the app data runnable.
     */
    public void stopAppDataUpdate() {
        updateAppData = false;
        appDataUpdateHandler.removeCallbacks(appDataUpdateRunnable);
    }

    /**
     * The chat thread sees the cleared flag at its next loop and ends.
     */
    public void stopChatDataUpdate() {
        updateChatData = false;
        chatDataUpdateHandler.removeCallbacks(chatDataUpdateRunnable);
    }

    /**
     * Each call registers another listener, and each listener saves at most one tracker point per
     * minute. With location updates at 0 s, 30 s and 61 s after its first, it saves the first and
     * the 61 s update. Points carry an MD5 hex hash of the device id, or "S" plus the id's
     * hashCode when the hash is null.
     */
    public void subscribeOnLocationUpdates() {
        LocationTracker.getInstance().addLocationListener(new LocationObserver() {
            // Minimal interval between two saved tracker points
            private final long DIFF_TIME = 60000L;
            private long prevTrackerTime = 0L;
            private long prevLocationTime = 0L;

            @Override
            public void onLocation(android.location.Location location, boolean updated) {
                long currentTime = System.currentTimeMillis();
                new StringBuilder("GENERAL: subscribeOnLocationUpdates ==> onLocation() [")
                        .append(CommonUtils.formatTimestamp(currentTime)).append("] - [").append(currentTime - prevLocationTime)
                        .append(" ms passed]");
                prevLocationTime = currentTime;
                if (currentTime - prevTrackerTime > DIFF_TIME) {
                    prevTrackerTime = currentTime;
                    DeviceUtils.getInstance();
                    String deviceHash = CommonUtils.md5Hex(DeviceUtils.getDeviceId());
                    if (deviceHash == null) {
                        AppLog.wtf("AppData", "ERROR M5XH");
                        DeviceUtils.getInstance();
                        deviceHash = "S" + DeviceUtils.getDeviceId().hashCode();
                    }
                    GeneralTrackerDB.saveTracker(new Date().getTime(), location.getLatitude(), location.getLongitude(),
                            deviceHash);
                }
            }
        });
    }

    /**
     * Synchronized check-and-set of the refresh flag, so a cycle that arrives while a refresh runs
     * returns at once. JsonLiteBasesDownloader clears the flag when it ends.
     */
    public synchronized void synchronizedAppDataUpdate() {
        if (isLiteBasesFiveMinutesRefreshing()) {
            return;
        }
        setLiteBasesFiveMinutesRefreshing(true);
        HandlerThread thread = new HandlerThread(getRandomString());
        thread.start();
        new Handler(thread.getLooper()).post(new JsonLiteBasesDownloader(thread));
    }

    /** Orders POIs by their date */
    class AGPoiCompare implements Comparator<AGPoi> {
        @Override
        public int compare(AGPoi first, AGPoi second) {
            // Sorts by POI date, oldest first; a null date throws.
            return first.poi.getDate().compareTo(second.poi.getDate());
        }
    }

    /**
     * Compares the server timestamps of the lite databases with those stored under
     * "latestLiteDbsTS": hotel first, then city ads, then city. Once one differs, the later ones
     * are marked changed without a request. Any change rebuilds the container and requeues media
     * downloads. The run then sends push statistics, tracker points and user data, clears the
     * refresh flag and quits its thread.
     */
    class JsonLiteBasesDownloader implements Runnable {
        HandlerThread handlerThread;

        JsonLiteBasesDownloader(HandlerThread t) {
            handlerThread = t;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean hotelDbChanged = false;
            boolean cityAdsDbChanged = false;
            boolean cityDbChanged = false;

            // Load refreshInterval data from prefs
            Map<String, String> refreshInterval = AppPreferences.getInstance().getMap("latestLiteDbsTS");

            if (AppPreferences.getInstance().getHotelId() != null) {
                try {
                    String dbName = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
                    String refInt = "";
                    if (refreshInterval.get(dbName) != null) {
                        refInt = refreshInterval.get(dbName);
                    }
                    String new_refInt = JsonRequestHelper.getJsonDbTimestamp(dbName, 10);
                    // The hotel counts as changed only when the server returns a non-empty
                    // timestamp that differs. For city ads and city, an empty or missing timestamp
                    // also counts as changed.
                    if (new_refInt != null && !new_refInt.isEmpty() && !new_refInt.equals(refInt)) {
                        hotelDbChanged = true;
                    }
                }
                catch (IOException ex) {
                    // An IOException aborts the whole run after clearing the refresh flag, and
                    // skips the statistics and tracker uploads below as well.
                    AppLog.error("AppData", "Exception", ex);

                    AppData.this.setLiteBasesFiveMinutesRefreshing(false);
                    handlerThread.quit();
                    return;
                }
                catch (Exception ex) {
                    AppLog.error("AppData", "Exception", ex);
                }
            }

            if (!hotelDbChanged) {
                try {
                    String dbName = "cityads_" + AppPreferences.getInstance().getDestinationId();
                    String refInt = "";
                    if (refreshInterval.get(dbName) != null) {
                        refInt = refreshInterval.get(dbName);
                    }
                    String new_refInt = JsonRequestHelper.getJsonDbTimestamp(dbName, 10);
                    if (new_refInt == null || new_refInt.isEmpty() || !new_refInt.equals(refInt)) {
                        cityAdsDbChanged = true;
                    }
                }
                catch (IOException ex) {
                    AppLog.error("AppData", "Exception", ex);

                    AppData.this.setLiteBasesFiveMinutesRefreshing(false);
                    handlerThread.quit();
                    return;
                }
                catch (Exception ex) {
                    AppLog.error("AppData", "Exception", ex);
                    // Other errors mark the database as changed, so the container is rebuilt
                    // anyway.
                    cityAdsDbChanged = true;
                }
            } else {
                cityAdsDbChanged = true;
            }

            if (!hotelDbChanged && !cityAdsDbChanged) {
                try {
                    String dbName = "city_" + AppPreferences.getInstance().getDestinationId() + "_" + AppPreferences.getInstance().getDestinationLanguage();
                    String refInt = "";
                    if (refreshInterval.get(dbName) != null) {
                        refInt = refreshInterval.get(dbName);
                    }
                    String new_refInt = JsonRequestHelper.getJsonDbTimestamp(dbName, 10);
                    if (new_refInt == null || new_refInt.isEmpty() || !new_refInt.equals(refInt)) {
                        cityDbChanged = true;
                    }
                }
                catch (IOException ex) {
                    AppLog.error("AppData", "Exception", ex);

                    AppData.this.setLiteBasesFiveMinutesRefreshing(false);
                    handlerThread.quit();
                    return;
                }
                catch (Exception ex) {
                    AppLog.error("AppData", "Exception", ex);
                    cityDbChanged = true;
                }
            } else {
                cityDbChanged = true;
            }

            /* UPDATING APP DATA */
            if (hotelDbChanged || cityAdsDbChanged || cityDbChanged) {
                try {
                    // if the lite bases were updated, launch media downloads for the new lite DBs
                    AppDataContainer tmpAdc = JsonRequestHelper.fillAppDataContainer(AppData.this.container, true, true);
                    // The new container is used only when it has a destination. The filter menu
                    // items are dropped so that they are rebuilt from it.
                    if (tmpAdc != null && tmpAdc.destination != null) {
                        AppData.this.container = tmpAdc;
                        AppData.this.setListOfAllPossibleFilterMenuItems(null);

                        String destId = AppPreferences.getInstance().getDestinationId();
                        Map<String, String> citiesViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
                        // Media for the city and its ads are requeued only when the city is kept
                        // offline, each spread over two threads.
                        if (citiesViewModeMap.get(destId) != null && !citiesViewModeMap.get(destId).equals("online")) {

                            DownloadDescriptor[] downloadDescriptors = JsonRequestHelper.prepareMediaDb(
                                    "https://app-server.example", DeviceUtils.getStoragePath(), "city_" + AppPreferences.getInstance().getDestinationId() + "_" + AppPreferences.getInstance().getDestinationLanguage(), AppData.this.container.cityMediaUrls, AppData.this.container.cityLangMediaUrls);
                            String threadName = "city_" + destId + "_" + AppPreferences.getInstance().getDestinationLanguage();
                            AppData.this.launchHandlerThreads(downloadDescriptors, threadName, "second_CityMediaDownload", 2);

                            downloadDescriptors = JsonRequestHelper.prepareMediaDb(
                                    "https://app-server.example", DeviceUtils.getStoragePath(), "cityads_" + AppPreferences.getInstance().getDestinationId(), AppData.this.container.cityadsMediaUrls, null);
                            threadName = "cityads_" + destId;
                            AppData.this.launchHandlerThreads(downloadDescriptors, threadName, "second_CityAdsMediaDownload", 2);
                        }

                        // Hotel media are requeued only for a hotel whose stored progress is
                        // exactly "100".
                        if(AppPreferences.getInstance().getHotelId() != null) {
                            Map<String, String> hotelsLoadMap = AppPreferences.getInstance().getMap("hotelsLoad");
                            String hotelLoadPercents = hotelsLoadMap.get(AppPreferences.getInstance().getHotelId());
                            if(hotelLoadPercents != null && hotelLoadPercents.equals("100")) {
                                DownloadDescriptor[] downloadDescriptors = JsonRequestHelper.prepareMediaDb(
                                        "https://app-server.example", DeviceUtils.getStoragePath(), "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage(), AppData.this.container.hotelMediaUrls, AppData.this.container.hotelLangMediaUrls);
                                String threadName = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
                                AppData.this.launchHandlerThreads(downloadDescriptors, threadName, "second_HotelMediaDownload", 2);
                            }
                        }

                    }
                }
                catch (Exception ex) {
                    AppLog.error("AppData", "Exception!!!", ex);
                }
            }

            // Runs whether or not a database changed.
            try {
                FirebaseService.updatePushStatistics();
            }
            catch (Exception ex) {
                AppLog.error("AppData", "Exception!!!", ex);
            }

            try {
                GeneralTrackerDB.sendLocalDBToServer();
                UserDb userDb = UserDb.getInstance(null);
                if (userDb != null) {
                    userDb.tryOneShotPushPullViaRest();
                }
            }
            catch (Exception ex) {
                AppLog.error("AppData", "Exception!!!", ex);
            }
            finally {
                // Cleared in finally, so a failed upload cannot leave later refreshes blocked.
                AppData.this.setLiteBasesFiveMinutesRefreshing(false);
            }

            handlerThread.quit();
        }
    }

    /** Downloads the media files of the given descriptors on a handler thread */
    static class JsonMediaDownloader implements Runnable {
        HandlerThread handlerThread;
        DownloadDescriptor[] downloadDescriptors;
        String dbName;
        boolean main;

        JsonMediaDownloader(HandlerThread t, DownloadDescriptor[] descriptors, String name) {
            handlerThread = t;
            downloadDescriptors = descriptors;
            dbName = name;
        }

        void setMain() {
            main = true;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            new StringBuilder().append(dbName).append(" media download started").append(" (main: ").append(main).append(")");
            long t0 = System.currentTimeMillis();
            // Descriptors are downloaded one after another on this thread; null slots are skipped.
            for (int i = 0; i < downloadDescriptors.length; i++) {
                if (downloadDescriptors[i] != null)
                    JsonRequestHelper.downloadFiles(handlerThread.getName(), downloadDescriptors[i]);
            }
            new StringBuilder().append(handlerThread.getName()).append(" --> ").append(dbName).append(" media download " + "finished").append(" (main: ").append(main).append("): ").append(System.currentTimeMillis() - t0);
            // Only the main downloader cleans the media database, once its own descriptors are
            // done.
            if (main)
                JsonRequestHelper.cleanMediaDb(DeviceUtils.getStoragePath(), dbName);

            handlerThread.quit();
        }
    }
    
    /**
     * Runs on the Timer's own thread, not the main thread. The check it calls shares state with
     * main-thread code through the concurrent maps.
     */
    class CityImagesTimerTask extends TimerTask {
        private final String cityId;
        private final String cityLang;

        CityImagesTimerTask(String id, String lang) {
            cityId = id;
            cityLang = lang;
        }

        @Override
        public void run() {
            checkDlsForCityImages(cityId, cityLang);
        }
    }

    /**
     * The constructor stamps the time before scheduling. That gives checkDlsForCityGeoMap a value
     * to read and makes the Timer's immediate first run return.
     */
    class CityGeoMapTimerTask extends TimerTask {
        private final String cityId;
        private final String cityLang;

        CityGeoMapTimerTask(String id, String lang) {
            cityId = id;
            cityLang = lang;

            Long currentTime= SystemClock.uptimeMillis();
            lastInvokeTimeInMs.put(cityId, currentTime);
        }

        @Override
        public void run() {
            checkDlsForCityGeoMap(cityId, cityLang);
        }
    }

    /**
     * Same stamping for hotels, read by checkDlsForHotelImages.
     */
    class HotelImagesTimerTask extends TimerTask {
        private final String hotelId;
        private final String hotelLang;

        HotelImagesTimerTask(String id, String lang) {
            hotelId = id;
            hotelLang = lang;

            Long currentTime = SystemClock.uptimeMillis();
            lastInvokeTimeInMs.put(hotelId, currentTime);
        }

        @Override
        public void run() {
            checkDlsForHotelImages(hotelId, hotelLang);
        }
    }

}
