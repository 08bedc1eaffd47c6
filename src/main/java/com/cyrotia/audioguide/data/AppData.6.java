package com.cyrotia.audioguide.data;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.BaseItem;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.model.RouteEntry;
import com.cyrotia.audioguide.model.RouteItem;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.MarkerSelectListener;
import com.cyrotia.audioguide.ui.components.NameHolder;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.utils.LocaleUtils;
import crash.log.AppLog;
import j$.util.DesugarTimeZone;
import j$.util.concurrent.ConcurrentHashMap;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds session-wide state for the guide and resolves nodes and POIs across several sources: the
 * global search cache, the current search database, the destination container and the hotel info.
 */
public class AppData {

    /**
     * Static, so the cache is shared by every AppData instance and outlives it. It is keyed by
     * AGPoi equality.
     */
    private static final Map<AGPoi,Drawable> photosCache = new HashMap<>();

    private String offersRootNodeId;

    private final Map<String, AtomicInteger> loadedPdfProgressMap = new ConcurrentHashMap<>();
    private Set<String> previousBeaconIds = new HashSet<>();

    private Set<String> loadedNodesAsAsync = new HashSet<>();

    private MarkerSelectListener positionSelector;

    private float savedBearing;
    /**
     * -1 until a route is chosen. getRoutes never builds an item with this index.
     */
    private int selectedRouteId = -1; // 0 = free walk 1...n = Audiotour
    // maps string route ids to the integer ids used for route selection
    private final Map<String, Integer> routesStringIdsToIntegers = new HashMap<>();

    private Set<PoiTagIndex> selectedTags = new HashSet<PoiTagIndex>();

    private Plan transportPlan;
    private Marker startPoint;
    private Marker selectedMarker;
    private LatLng lastUserLocation;

    private String selectedCurrencyFrom;
    private String selectedCurrencyTo;
    private String mapPOIFiltered;
    private String partnersHistorySearchWord;
    private String nodeIdFromLink;
    private String poiIdFromLink;

    private int transportFlags = 254;

    private RoutePath routeCalculationArea;
    private List<RoutePath> transportPaths;
    private List<Marker> transportMarkers = new ArrayList<>();


    private Marker transportStartMarker;
    private Marker transportEndMarker;

    private LatLng transportStartPoint;
    private LatLng transportEndPoint;

    private long transportStartTime;


    private volatile DestinationDAO destination = null;
    private final ConcurrentHashMap<String, SQLiteDatabase> liteDbs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, JsonDoc> liteJsonDocs = new ConcurrentHashMap<>();

    private volatile AppDataContainer container = null;
    // Events
    private volatile Map<String, Event> poiTodayEvents = null;

    private long timeOfLastCall;
    private long timeOfLastCheckOfDbTimestamp;

    private long timeOfLastCycle;


    private List<String> listOfSupportedContentLanguages;

    private String mapSearchWordFilter = "";



    private List<com.cyrotia.audioguide.ui.components.hotels.FilterItem> listOfAllPossibleFilterMenuItems;

    private String selectedPoiId;


    private List<SpecialOffer> specialOffers;


    public AGPoi getLastTakenPhotoPoi() {
        return lastTakenPhotoPoi;
    }

    private AGPoi lastTakenPhotoPoi;
    private NameHolder returnToCityInfo;

    private String prevSubdestinationId;
    private Map<Integer, Integer> sortedDistanceMap;

    /** Tag index for subtags */
    private Map<String, Set<PoiTagIndex>> subTagIndexMap = new HashMap<String, Set<PoiTagIndex>>();


    private List<com.cyrotia.audioguide.ui.components.hotels.FilterItem> mapFilter;
    private Map<String, FilterWrapper> mapOfNodeFilters;


    private long nextHealthAlarm;
    private String lastThreadName_1;
    private String lastThreadName_2;

    private String randomToken;

    private int transportMenuType;
    private long servicesLoaded;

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

    /**
     * Null when no progress has been registered for this url.
     */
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

    public Node getNodeById(String nodeId) {
        Node res = null;
        // Lookup order is: search cache, search database, destination nodes, destination parent
        // nodes, hotel info. The first hit wins. A null id or a missing container yields null
        // without any lookup.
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

                // Only the segment between the first and second dash is kept. For example,
                // "dictionarynode-abc" becomes "abc", and "dictionarynode-a-b" becomes "a". The
                // search cache and the search database above get the unstripped nodeId.
                if ( id.startsWith("dictionarynode-")) id = id.split("-")[1];
                if ( container.destination != null) {
                    res = this.container.destination.getNodeById(id);
                    if (res != null) {
                        return res;
                    }
                }

                // Parent nodes are consulted only after the destination's own node lookup misses.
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
                // Any exception from any source is logged, and the method falls through to return
                // res, which is null at that point.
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

        // A HashSet, so the returned list has no defined order.
        Set<AGPoi> result = new HashSet<>();

        if ( container != null && container.destination != null) {
            result.addAll(container.destination.getAGPOIs(search));
        }

        // Early exits compare the set size with the request size. Duplicate ids in search make the
        // sizes unequal, so every stage then runs. Two results counted as equal by AGPoi collapse
        // into one.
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
            // An empty or null database answer returns what the earlier stages found.
            if (labelledImages == null || labelledImages.isEmpty()) {
                return new ArrayList<>(result);
            }
            for (ILabelledImage image : labelledImages) {
                result.add(new AGPoi((Poi) image));
            }
        }

        // Without a search database path, a partial result is returned.
        return new ArrayList<>(result);
    }


    /**
     * Returns array of POI-objects (destination POIs plus the hotel POI, if any)
     * @param includeUserPois true if we need to include user pois
     * @return array of POIs, not null
     */
    public List<AGPoi> getPOIs(boolean includeUserPois) {
        // Not deduplicated. The order is destination POIs, then the hotel POI, then user POIs.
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

    /**
     * Only the hotel info is searched, and the id is used as given, with no "dictionarynode-"
     * stripping.
     */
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
        // Null or empty ids return null before any source is consulted.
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
        // Lazily created so callers always get a map they can fill. It is never null after this
        // call.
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
     * Always returns 10 lowercase letters. nextFloat is in [0,1), so 26 * f is in [0,26). For
     * example, f = 0.5 gives 13, which is 'n'.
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

    public com.cyrotia.audioguide.model.IPoiSummary getRoute(String routeId) {
        if (destination == null) {
            return null;
        }
        RouteEntry routeEntry = destination.getRoute(routeId);
        return new RouteItem(routeEntry.route, routeEntry.index);
    }

    public RoutePath getRouteCalculationArea() {
        return routeCalculationArea;
    }

    public List<com.cyrotia.audioguide.model.IPoiSummary> getRoutes() {

        // Position 0 is always the free-walk item, and routes are numbered from 1. This matches
        // the selectedRouteId convention, where 0 is free walk and 1..n are tours.
        List<com.cyrotia.audioguide.model.IPoiSummary> routeItems = new ArrayList<>();
        // With no destination, the list is empty and has no free-walk item either.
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
        // Side effect: every call switches the speaker to the destination's language.
        ChunkedSpeaker.getInstance().setLanguage(LocaleUtils.getLocaleOrDefault(currentLanguage));
        return routeItems;
    }

    public Map getRoutesStringIdsToIntegers() {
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

        // Free walk is answered without touching the destination, so it works even when no routes
        // are loaded.
        if ( getSelectedRouteId() == 0 ) {
            return new com.cyrotia.audioguide.model.BaseItem(ResourceProvider.getStringForCurrentLocale(R.string.free_walk),
                    ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description));
        }

        // Also resets the speaker language through getRoutes.
        List<com.cyrotia.audioguide.model.IPoiSummary> availableRoutes = getRoutes();

        if ( routesStringIdsToIntegers.isEmpty() ) {
            return  BaseItem.findByCode(availableRoutes,getSelectedRouteId());
        }

        String routeId = null;
        // Reverse lookup by value. If two string ids map to the same integer, the first one in
        // HashMap iteration order wins, and that order is unspecified.
        for ( Map.Entry<String,Integer> entry : routesStringIdsToIntegers.entrySet() ) {
            if ( entry.getValue().equals(getSelectedRouteId())  ) {
                routeId = entry.getKey();
                break;
            }
        }

        if ( null != routeId ) {
            com.cyrotia.audioguide.model.IPoiSummary selectedRoute = getRoute(routeId);

            if ( null == selectedRoute ) {
                // Fallback when the string id is known but the destination has no such route.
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

        // Only the first photo whose tablet url contains a slash after position 0 is used.
        if ( poi.buildPhotoList() == null || poi.buildPhotoList().isEmpty()) {
            return null;
        }

        String path = DeviceUtils.getStorageDirectory();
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
            // Sorts the list returned by UserDb in place, ascending.
            Collections.sort(dateList);
            Long beginTimeStamp = null;
            Long endTimeStamp = null;

            // Without a year, both bounds stay null and no period limit is applied here.
            if (year != null) {
                // Period bounds are computed in UTC. For a year only, the period runs from 1
                // January 00:00:00.000 to 31 December 23:59. For a year with a month, it covers
                // that whole month.
                Calendar calendar = Calendar.getInstance(DesugarTimeZone.getTimeZone("UTC"));
                calendar.setTimeZone(DesugarTimeZone.getTimeZone("UTC"));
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

                // Taken before the calendar is moved to the period's end.
                beginTimeStamp = calendar.getTimeInMillis();

                if (month != null) {
                    // The month is set again before the day, so getActualMaximum below measures
                    // the target month. For example, month 1 (February) of 2024 gives day 29.
                    calendar.set(Calendar.MONTH, month);
                } else {
                    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                }

                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                // SECOND and MILLISECOND keep the 0 set earlier, so the end bound is 23:59:00.000.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);

                endTimeStamp = calendar.getTimeInMillis();
            }

            // Titles are formatted in the device's default time zone and locale. The period bounds
            // are in UTC, so a displayed day can differ from the UTC day.
            SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy, E", Locale.getDefault());
            for (Long aDate : dateList) {
                if (isDateNotInPeriod(aDate, beginTimeStamp, endTimeStamp)) {
                    continue;
                }
                // Synthetic POI with an empty location and no areas. Its id is the timestamp as
                // text, which makes it unique only per device.
                Poi fakePoi = new Poi();
                fakePoi.setLocation(new LatLng());
                fakePoi.setAreas(new ArrayList<Long>());
                fakePoi.setId(aDate.toString());

                fakePoi.setDeviceId(deviceId);
                String formatted = format.format(new Date(aDate));
                fakePoi.setTitle(formatted);

                // The key is "journal_<poi>_<date>_<deviceId>". A non-blank stored title replaces
                // the formatted date.
                TextResource textResourceById = UserDb.getInstance(null).getTextResourceById("journal_" + poi + "_" + aDate + "_" + deviceId);
                if (textResourceById != null && textResourceById.getTitle() != null && !textResourceById.getTitle().trim().isEmpty()) {
                    fakePoi.setTitle(textResourceById.getTitle());
                }

                fakePoi.setDate(aDate);
                fakePoi.setUserDefined(true);


                List<String> photosByDateFromLiteBase = UserDb.getInstance(null).getFirstPhotosByDateFromLiteBase(aDate, deviceId, poi);

                // Photos take precedence over video, and video over audio. The empty VideoFile or
                // AudioFile only marks which media kind exists for that day.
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

        Collections.sort(result, new AGPoiCompare());
        return result;
    }
}
