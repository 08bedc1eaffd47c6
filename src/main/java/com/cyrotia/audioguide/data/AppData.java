package com.cyrotia.audioguide.data;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AdsSettings;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.MarkerSelectListener;
import com.cyrotia.audioguide.ui.components.CachingFinishedListener;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.components.NameHolder;
import com.cyrotia.audioguide.ui.components.hotels.FilterMenuItem;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import crash.log.AppLog;
import j$.util.concurrent.ConcurrentHashMap;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton object store common application data
 */
public class AppData {

	 private volatile boolean isUserPushPullViaRestRunning = false;
	 private volatile boolean isLiteBasesFiveMinutesRefreshing = false;
	 private volatile boolean isGeneralTrackersRefreshing = false;
	 private static final Set<String> urlsNotFoundOnServer = new HashSet<>();
	private Map<String, RouteMapData> displayRouteMapData = null;
	private Map<String, MarkerMapData> displayMarkerMapData = null;
	
	public static enum ContainerUpdateStatus {
		PROCESSING,
		FINISHED,
		ERROR
	}

	private final boolean isDownloadsCompleteEventListenerWork = false;

	/**
	 * Periods are in milliseconds: 180000 is 3 min, 10000 is 10 s, 120000 is 2 min and 300000 is 5
	 * min.
	 */
	private static final long APPDATA_UPDATE_PERIOD = 180000L;
	private static final long CHATDATA_UPDATE_PERIOD_FAST = 10000L;
	private static final long CHATDATA_UPDATE_PERIOD_SLOW = 120000L;
	private static final int NORMAL_START_CODE = 451;
	private static final String TAG = "AppData";
	private static final long WAIT_CAMERA_TIME = 300000L;

	public static boolean cachingFinished = false;
	private static boolean cachingInProgress = false;

    private final Type storeKeysType = new TypeToken<Set<String>>(){}.getType();

	private boolean crowdsHelpShown = false;
	private int startCode = 0;

	private Leg currentLeg;

	private Itinerary currentItinerary;

	private long nextHealthAlarm;

	private Drawable hotelLogo;

	/**
	 * Progress percentages and timers are kept in concurrent maps because they are updated from
	 * download callbacks on other threads.
	 */
	private final ConcurrentMap<String, Integer> hotelsPercentsCount = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Integer> citiesTotalPercentsCount = new ConcurrentHashMap<>();
		private final ConcurrentMap<String, Map<String, Integer>> citiesGeoMapsPercentsCount = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Timer> checkDlsTimerForMap2 = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Timer> checkDlsTimer2 = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Timer> checkDlsTimerForHotel2 = new ConcurrentHashMap<>();

	private Set<String> lastReadNews;

	private CitiesContainer citiesInfo;

	private NameHolder returnToCityInfo;

	private boolean wasHelpsDownloadStarted = false;
	private Map<String, Integer> currentDlsPercentsForHelps = null;


	private final ConcurrentMap<String, Long> lastInvokeTimeInMs = new ConcurrentHashMap<String, Long>();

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

	/**
	 * These caches are static, so their contents are shared for the whole process and not tied to
	 * one AppData instance.
	 */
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
	private List<FilterMenuItem> listOfAllPossibleFilterMenuItems;
	private List<FilterMenuItem> mapFilter;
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
	private int transportFlags = 254;
	private volatile DestinationDAO destination = null;
	public Map<String, Node> nodesCity = new HashMap<>();
	public Map<String, Node> nodesHotel = new HashMap<>();
	private final List<Node> staticNodes = new ArrayList<>();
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
	boolean excludeHelpsFromPercentCounting = false;
	private boolean wasJournalHelpLoaded = true;

	/**
	 * Both handlers use the main looper, so their runnables run on the UI thread.
	 */
	private final Handler appDataUpdateHandler = new Handler(Looper.getMainLooper());

	private final Runnable appDataUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// Clearing updateAppData stops the cycle, because the runnable then neither works nor
			// reposts itself.
			if (updateAppData) {
				setTimeOfLastCycle(System.currentTimeMillis());

				// The synchronized update runs only in the foreground. The location check and the
				// repost run on every cycle.
				if (DeviceUtils.isAppInForeground())
					synchronizedAppDataUpdate();

				checkLocation();
				// The cycle repeats every APPDATA_UPDATE_PERIOD, which is 180000 ms, or 3 minutes.
				appDataUpdateHandler.postDelayed(this, APPDATA_UPDATE_PERIOD);
			}
		}
	};

	private boolean updateAppData = false;

	private final Handler chatDataUpdateHandler = new Handler(Looper.getMainLooper());

	private volatile boolean updateChatData = false;

	// Restarts the chat thread when needed and reschedules itself at the rate for the current chat mode
	private final Runnable chatDataUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable keeps going only while chat updates are enabled, a chat mode above 1 is
			// active and the API level is at least 21. Otherwise it stops the chat updates.
			if (updateChatData && AppPreferences.getInstance().getHotelsWithActiveChatExist() > 1
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// A new thread is started only when none is running, so the 10 s repost in mode 2
				// does not create duplicates.
				if (daemonThreadForChat == null || !daemonThreadForChat.isAlive()) {
					chatDataUpdateInBaseRefresh();
				}
				int chatMode = AppPreferences.getInstance().getHotelsWithActiveChatExist();
				// The runnable is reposted only for mode 2 (every 10 s) and mode 3 (every 2 min).
				// Other values return without scheduling another run.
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
	 * The constructor is private, so instances are created only inside this class.
	 */
	private AppData() {
	}

	/**
	 * Adds the fixed city nodes in order: map, journal, my points, and "show on map" when the
	 * hotel has a usable location.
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


		// Any exception here is only logged. The static nodes added above stay in place.
		try {
			if (container != null && container.hotelInfoDoc != null) {
				LatLng hotelLoc = container.hotelInfoDoc.hotelInfo.getHotelLocation();
				// The hotel location counts as defined only if both coordinates are nonzero. A
				// hotel exactly on the equator or the prime meridian gets no "show on map" node.
				boolean isLocDefined = hotelLoc != null && (!(hotelLoc.getLat() == 0) && !(hotelLoc.getLng() == 0));

				if (isLocDefined) {

					customMap = new HashMap<String, Object>();
					customMap.put("zoomToPoi", true);
					customMap.put("poiId", "hotel_location");

					ArrayList<String> poisAsList = new ArrayList<>();
					poisAsList.add("hotel_location");

					customMap.put("key_route_id", 0);
					this.addStaticNode("show_on_map", IHotelNode.NODE_TYPE.ACTIVITY.name(), ResourceProvider.getStringForCurrentLocale(R.string.show_on_map), R.drawable.map_512, ".FastMapActivity", customMap);
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		}
	}

	private LatLng lastUserLocation;

	private void chatDataUpdateInBaseRefresh() {
		if (daemonThreadForChat == null || !daemonThreadForChat.isAlive()) {
			final String newRandString = getRandomString();
			setLastThreadName_2(newRandString);

			// The thread name embeds a fresh random string that is also stored via
			// setLastThreadName_2, and the loop runs only while its own name still contains the
			// stored string. Starting a newer chat thread replaces that string, so any older
			// thread leaves its loop at the next check and only the newest one keeps working.
			daemonThreadForChat = new Thread(newRandString + "_chatDataUpdate") {
				public void run() {
					// Background priority keeps the polling loop from competing with the UI
					// thread.
					android.os.Process.setThreadPriority(
							android.os.Process.THREAD_PRIORITY_BACKGROUND);
					while (getLastThreadName_2() != null
							&& Thread.currentThread().getName().contains(getLastThreadName_2())) { //while it's still the current chat thread
							try {

								if (!updateChatData) {
									// Clearing the field lets chatDataUpdateRunnable see that no
									// chat thread is running and start one later.
									daemonThreadForChat = null;
									break;
								}

								// Values below 2 mean no active chat mode, so the thread clears
								// its reference and ends.
								if (AppPreferences.getInstance().getHotelsWithActiveChatExist() < 2) {
									daemonThreadForChat = null;
									break;
								}

								if (DeviceUtils.isAppInForeground()) {
									if (CustomHolderMessagesActivity.isActivityVisible) {
										if (!ChatSync.sending) {
											if (!new ChatSync.SendMessagesTask(null).send()) {
												daemonThreadForChat = null;
												break;
											}
										}
									} else {
										// Fetching over REST happens only when a chat timestamp is
										// positive or when no general room has a key pair.
										if (FirebaseService.lastChatTimestamp > 0 || !atLeastOneGeneralRoomHasKeysPair) {
											final long prevLastChatTimestamp = FirebaseService.lastChatTimestamp;
											final AtomicBoolean isThereMessagesCheck = new AtomicBoolean(false);
											String responseToRest = new ChatSync.FetchMessagesTask().fetchMessages(isThereMessagesCheck);

											// A "2" response from the fetch ends this thread. The
											// runnable may start a new one on its next run.
											if (responseToRest.equals("2")) {
												daemonThreadForChat = null;
												break;
											}

											// If messages were found but the timestamp did not
											// move during the fetch, it is reset to 0. While a
											// room has a key pair, a zero timestamp fails the
											// condition above, so later cycles skip fetching until
											// the timestamp becomes positive again.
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

								// Mode 2 sleeps 10 s and mode 3 sleeps 2 min between cycles. Any
								// other mode ends the thread.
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
								// Any exception in a cycle ends the thread and clears its
								// reference, so the runnable's isAlive check can start a
								// replacement.
								daemonThreadForChat = null;
								AppLog.error(TAG, "Exception!!!", e);
								break;
							}
					}
				}
			};
			// As a daemon, this thread does not keep the process from exiting.
			daemonThreadForChat.setDaemon(true);
			daemonThreadForChat.start();
		}
	}

}
