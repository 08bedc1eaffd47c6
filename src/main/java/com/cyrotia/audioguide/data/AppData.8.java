package com.cyrotia.audioguide.data;

import android.widget.ImageView;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.activities.MarkerSelectListener;
import com.cyrotia.audioguide.ui.components.CachingFinishedListener;
import com.cyrotia.audioguide.ui.components.NameHolder;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils2;
import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds session state shared across screens: map, route, transport, search, filter and link state.
 * Setters store the given reference as is, with no copy and no check. Only the volatile fields are
 * made visible across threads, and only setDestinationAndSetFields is synchronized.
 */
public class AppData {
  private           boolean                  isSingleBeaconActivityRunning = false;
  private           Marker                   startPoint;
  private           Marker                   endPoint;
  private           Marker                   calculatedRouteEndMarker;
  private           String                    prevSubdestinationId;
  private String nodeIdFromLink, poiIdFromLink;
  private boolean clearSearch;

  public void setClearSearch(boolean clearSearch) {
    this.clearSearch = clearSearch;
  }

  private           Leg                        currentLeg;
  private           Marker                   selectedMarker;
  private           boolean                        isSettingRoute;
  private boolean showPlay;
  private           Itinerary                currentItinerary;
  private           boolean                        skipAskingAfterScan;
  private          Journal currentRoute;
  private boolean recordingJournal;
  private boolean cityConfirmed;
  private boolean routeHelpShown;
  private boolean crowdsHelpShown = false;

  public void setCrowdsHelpShown(boolean crowdsHelpShown) {
    this.crowdsHelpShown = crowdsHelpShown;
  }

  private int startCode = 0;
  private boolean favoritesMode = false;
  private String currentSpeType;
  private AGPoi favoritePoiFromLink;
  private AGPoi editedUserPoi = null;
  private UserRoute userRoute = null;
  private Point editedRoutePoint = null;

  public void setEditedRoutePoint(Point editedRoutePoint) {
    this.editedRoutePoint = editedRoutePoint;
  }

  private AGPoi lastTakenPhotoPoi;
  private Map<String, ILabelledImage> globalSearchResult = new HashMap<String, ILabelledImage>();
  private Map<String, FilterWrapper> mapOfNodeFilters;
  /**
   * Starts as an empty set; setSelectedTags replaces it with whatever reference is passed,
   * including null.
   */
  private Set<PoiTagIndex> selectedTags = new HashSet<>();
  private Map<String, Set<PoiTagIndex>> subTagIndexMap = new HashMap<>();

  private RoutePath calculatedRoutePath;
  private RoutePath routeCalculationArea;

  private boolean transportRouteOpen;
  private boolean transportDetailsOpen;
  private LatLng transportEndPoint;

  public void setTransportEndPoint(LatLng val) {
    transportEndPoint = val;
  }

  private LatLng transportStartPoint;
  private long transportStartTime;
  private boolean settingTransport;
  private boolean isStoppedByFinger = false;
  private Map<Integer, Integer> sortedDistanceMap;
  /**
   * Concurrent map, so progress counters can be put and read from loader threads. A second put for
   * the same path replaces the earlier counter.
   */
  private final Map<String, AtomicInteger> loadedPdfProgressMap = new java.util.concurrent.ConcurrentHashMap<>();

  public void setLoadedPdfProgress(String path, AtomicInteger val) {
    // Keyed by path; the AtomicInteger is shared with the caller, so the caller's later increments
    // show up here.
    loadedPdfProgressMap.put(path, val);
  }

  private String currentSubdestinationId;

  private Set<String> previousBeaconIds = new HashSet<String>();

  private boolean isSmallDevice;

  private NameHolder returnToCityInfo;

  public void setReturnToCityInfo(NameHolder returnToCityInfo) {
    this.returnToCityInfo = returnToCityInfo;
  }

  private CitiesContainer citiesInfo;

  private Marker transportStartMarker;
  private Marker transportEndMarker;

  private final Map<String, Integer> routesStringIdsToIntegers = new HashMap<String, Integer>();
  private LatLng lastUserLocation;

  private Set<String> loadedNodesAsAsync = new HashSet<String>();
  private boolean isSplashForMainPage = false;

  private List<Marker> transportMarkers = new ArrayList<Marker>();

  public void setTransportMarkers(List<Marker> transportMarkers) {
    // Replaces the list reference; the list held before is not cleared.
    this.transportMarkers = transportMarkers;
  }

  private boolean isJournalPlaybackMode = false;

  private boolean isMapFilterInSpecialMode = false;

  private long timeOfLastCall;
  private String lastChatName;
  private String lastThreadName_1, lastThreadName_2;

  private Set<String> lastReadNews;

  /**
   * Volatile because this flag is set and read from different threads.
   */
  private volatile boolean			isUserPushPullViaRestRunning;

  private List<FilterItem> mapFilter;
  private String mapPOIFiltered;

  public void setMapPOIFiltered(String mapPOIFiltered) {
    this.mapPOIFiltered = mapPOIFiltered;
  }

  /**
   * Volatile because this flag is set and read from different threads.
   */
  private volatile boolean isGeneralTrackersRefreshing;

  public void setGeneralTrackersRefreshing(boolean refreshing) {
    isGeneralTrackersRefreshing = refreshing;
  }

  private List<String> listOfSupportedContentLanguages;

  public enum ContainerUpdateStatus {PROCESSING, FINISHED, ERROR}
  /**
   * Starts as 254: the lowest bit clear and the next seven set.
   */
  private int transportFlags = 0b11111110;
  private long timeOfLastCheckOfDbTimestamp;
  private long nextHealthAlarm;
  private Plan transportPlan;
  private List<RoutePath> transportPaths;

  public void setTransportPlan(Plan transportPlan) {
    this.transportPlan = transportPlan;
  }

  public void setTransportPaths(List<RoutePath> transportPaths) {
    this.transportPaths = transportPaths;
  }

  public void setMapSearchWordFilter(String mapSearchWordFilter) {
    this.mapSearchWordFilter = mapSearchWordFilter;
  }

  /**
   * Starts empty rather than null.
   */
  private String mapSearchWordFilter = "";
  private String selectedCurrencyFrom;
  private String selectedCurrencyTo;
  private String offersRootNodeId;
  /**
   * Defaults to "list" until a caller sets another presentation.
   */
  private String filterViewPresentation = "list";
  private String partnersHistorySearchWord;
  private String randomToken;

  private AdsNodeTagIndex filterAdsCache;
  private volatile boolean isLiteBasesFiveMinutesRefreshing;

  private String lastOpenedService;

  private MarkerSelectListener positionSelector;

  public void setPositionSelector(MarkerSelectListener popupProvider) {
    this.positionSelector = popupProvider;
  }

  public void setFilterViewPresentation(String filterViewPresentation) {
    this.filterViewPresentation = filterViewPresentation;
  }

  private List<FilterItem> listOfAllPossibleFilterMenuItems;

  public void setListOfAllPossibleFilterMenuItems(List<FilterItem> listOfAllPossibleFilterMenuItems) {
    this.listOfAllPossibleFilterMenuItems = listOfAllPossibleFilterMenuItems;
  }

  private CachingFinishedListener cachingFinishedListener;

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

  private float savedBearing;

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

  private String currentSearchDbPath;
  private ContainerUpdateStatus containerUpdateStatus;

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

  private long servicesLoaded;

  public void setRecordingJournal(boolean recordingJournal) {
    this.recordingJournal = recordingJournal;
  }

  public void setSkipAskingAfterScan(boolean b){
    skipAskingAfterScan = b;
  }

  /**
   * Does nothing when the container or its destination is null, so a partial container never
   * replaces the current destination. The destination is set before setFields runs, and the method
   * is synchronized so two calls do not interleave these two writes.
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

  public void setListOfSupportedContentLanguages(List<String> list) {
    if(getListOfSupportedContentLanguages() != null) {
      new StringBuilder("list of supported TTS languages has been already initialized!\nChanging from ")
          .append(CommonUtils2.listToString(getListOfSupportedContentLanguages())).append("\n to ")
          .append(CommonUtils2.listToString(list));
    }
    // Replaces any earlier list. The reference is stored, so later changes to the caller's list
    // show up here.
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
    // Replaces the initial 0 with 451.
    this.startCode = 451;
  }

  public void setPartnersHistorySearchWord(final String value) {
    this.partnersHistorySearchWord = value;
  }

  /**
   * The value is held by FavoritesHelper, not by this object.
   */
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

  /**
   * The value is held by FavoritesHelper, not by this object.
   */
  public void setDistancePoi(AGPoi distancePoi) {
    FavoritesHelper.setDistancePoi(distancePoi);
  }

  // Numbers the destination's routes from 1 in the order the destination lists them
  public void setRoutesStringIdsToIntegers() {
    // With no destination the previous numbering is kept as it was, not cleared.
    if (destination == null) return;
    List<String> ids = destination.getRoutesIds();
    // The final map is cleared and refilled in place, so ids from an earlier destination do not
    // linger. Example: ids [a, b, c] give a=1, b=2, c=3. A repeated id keeps the number of its
    // last position.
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
    // Replaces the whole set; the set held before is not merged into the new one.
    this.loadedNodesAsAsync = loadedNodesAsAsync;
  }

  private boolean registerMode = false;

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
    // Takes a Boolean, so a null argument throws NullPointerException when it is unboxed into the
    // field.
    this.routeHelpShown = routeHelpShown;
  }

  public void setSelectedRouteId(int selectedRouteId) {
    this.selectedRouteId = selectedRouteId;
  }

  public void setTransportStartTimeUTC(long v) {
    // Epoch milliseconds carry no zone, so the stored value equals v. This setter and
    // setTransportStartTime write the same field.
    this.transportStartTime = new Date(v).toInstant().atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();
  }

  /**
   * -1 can never match a number from setRoutesStringIdsToIntegers, which starts at 1.
   */
  private int selectedRouteId = -1;

  public void setCityConfirmed(boolean cityConfirmed) {
    this.cityConfirmed = cityConfirmed;
  }

  public void setHotelConfirmed(boolean hotelConfirmed) {
    // Kept only in preferences, with no field here. commit() writes synchronously and blocks the
    // calling thread until the write ends.
    AppPreferences.getInstance().preferences.edit().putBoolean("hotelConfirmed", hotelConfirmed).commit();
  }

  // Shows the cached copy of the image when there is one, otherwise loads it in the background
  public void setImageByUrlAsIs(String url, ImageView view) {
    // A null or empty url or a null view leaves the view unchanged.
    if (url != null && !url.isEmpty() && view != null) {
      try {
        String cacheDir = DeviceUtils.getStorageRootPath() + File.separator + "RESTImageCache";
        // The cache key is the text after the last "/". For example ".../img/a.jpg" gives "a.jpg",
        // so two URLs ending in the same name share one cached file. A url with no "/" is used
        // whole, because lastIndexOf returns -1.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        new RemoteUrlAccessProvider();
        File mediaFile = RemoteUrlAccessProvider.getMediaFile(fileName, cacheDir);
        // A missing or zero-length cached file counts as absent, and the image is fetched again.
        if (mediaFile != null && mediaFile.exists() && mediaFile.length() > 0L) {
          view.setImageDrawable(CommonUtils2.createDrawable("", new FileInputStream(mediaFile)));
          return;
        }
        // The download runs in the background, so the view is filled later, not before this method
        // returns.
        RemoteUrlAccessProvider.loadDrawableOnBackground(url, view);
      } catch (Exception e) {
        AppLog.error("AppData", "Exception!!!", e);
      }
    }
  }

  /**
   * Volatile so a destination or container set on one thread is seen by readers on other threads
   * without locking.
   */
  private volatile DestinationDAO destination = null;
  private volatile AppDataContainer container = null;

  public void setDestination(DestinationDAO destination) {
    this.destination = destination;
  }

  public void setContainer(AppDataContainer container) {
    this.container = container;
  }

  private boolean wasContainerUpdated;

  public void setWasContainerUpdated(boolean wasContainerUpdated) {
    this.wasContainerUpdated = wasContainerUpdated;
  }

  public void setForceOnlineMap(boolean b) {
    forceOnlineMap = b;
  }

  private boolean forceOnlineMap;
  private TrackingMode userLocationTrackingMode;


  public void setUserLocationTrackingMode(TrackingMode userLocationTrackingMode) {
    AppPreferences preferences = AppPreferences.getInstance();
    // A null mode removes the saved key instead of saving a placeholder, so no old mode is left
    // behind. The saved value is the constant's name, so renaming a constant changes what gets
    // stored.
    if (userLocationTrackingMode == null)
      preferences.removeKey("userLocationTrackingMode");
    else
      preferences.setString("userLocationTrackingMode", userLocationTrackingMode.name());
    // The preference is written before the field, so a failure while saving leaves the field on
    // its old mode.
    this.userLocationTrackingMode = userLocationTrackingMode;
  }

  public void setCurrentRoute(Journal currentRoute) {
    this.currentRoute = currentRoute;
  }

  public void setTransportFlags(int transportFlags) {
    this.transportFlags = transportFlags;
  }

  private int transportMenuType;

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

  private long timeOfLastCycle;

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

  /**
   * Replaces the whole set; the earlier ids are dropped, not merged.
   */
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

  private String selectedPoiId;
}
