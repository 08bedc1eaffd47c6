package com.cyrotia.audioguide.data;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AdsSettings;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.geo.PreferenceJson;
import com.cyrotia.audioguide.ui.components.CachingFinishedListener;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.ImageLoadListener;
import com.cyrotia.audioguide.ui.components.PositionSelector;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.CommonUtils2;
import crash.log.AppLog;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentMap;
import tg.mob.dbtask.ObjectStore;

public class AppData {
	private static final Map<AGPoi, Drawable> photosCache = new HashMap<AGPoi, Drawable>();

	public static boolean cachingFinished = false;
	private static boolean cachingInProgress = false;
	
	private final Type storeKeysType;


	private String currentSearchDbPath;
	private final List<Node> staticNodes = new ArrayList<Node>();


	private volatile DestinationDAO destination = null;

	
	private volatile AppDataContainer container = null;
	
	private AdsSettings adsSettings = null;
	private final Handler appDataUpdateHandler = new Handler(Looper.getMainLooper());
	private boolean updateAppData = false;
	private volatile boolean updateChatData = false;
	
	public static enum ContainerUpdateStatus {
		PROCESSING, FINISHED, ERROR
	};
	
	private ContainerUpdateStatus containerUpdateStatus;
	
	
	
	private final ConcurrentMap<String, Integer> hotelsPercentsCount;
	private final ConcurrentMap<String, Timer> checkDlsTimerForHotel2;
	
	private final ConcurrentMap<String, Timer> checkDlsTimer2;
	
	private final ConcurrentMap<String, Integer> citiesTotalPercentsCount;
	
	private final ConcurrentMap<String, Timer> checkDlsTimerForMap2;
	
	private Map<String, MarkerMapData> displayMarkerMapData;
	
	private String currentSpeType;

	
	private CachingFinishedListener cachingFinishedListener;
	
	private Itinerary currentItinerary;
	
	private Leg currentLeg;
	
	private Marker calculatedRouteEndMarker;
	
	private RoutePath calculatedRoutePath;
	
	private Journal currentRoute;
	
	private String currentSubdestinationId;

	private final Runnable appDataUpdateRunnable;
	
	
	/**
	 * Records download progress only for hotels already listed in the stored "hotelsLoad" map.
	 * Progress only moves forward: with 40 recorded, a report of 30 is ignored and 55 is stored.
	 * Any value of 100 or more is saved as "100" and stops that hotel's polling timer.
	 */
	private void updateHotelPercents(String hotel_id, int percents) {
		try {
			Map<String, String> map2 = AppPreferences.getInstance().getMap("hotelsLoad");
			// A hotel missing from the stored map is left untouched: no counter, no timer change.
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
				// An equal value is written again; a lower one is dropped, so out-of-order reports
				// cannot move progress backwards.
				if (hotels_percents <= percents) {
					map2.put(hotel_id, String.valueOf(percents));
					AppPreferences.getInstance().storeMap(map2, "hotelsLoad");

					hotelsPercentsCount.put(hotel_id, percents);
				}
			}
		} catch (Exception e) {
			// On failure the timer is stopped and the counter dropped, so the next report is
			// compared against 0.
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
	 * Case-insensitive substring match against the destination's allowed sites. A null link gives
	 * false. The container and its destinationInfoDoc must already be loaded.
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

			// YouTube links count only if they contain "embed". This check sits inside the
			// non-empty branch, so a missing or empty site list rejects every link.
			if ((poi_link.contains("www.youtube.com") || poi_link.contains("https://youtu.be")) && poi_link.contains("embed")) {
				return true;
			}
		}

		return false;
	}
	

	
	/**
	 * The marker id is "<journal id>:<tracker time>", so the same journal and time replaces the
	 * earlier entry. Only the id set is persisted; getDisplayMarkerMapData rebuilds markers from
	 * those ids. This always returns true.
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
	 * Routes are read from the cache under "RouteMapData:<route id>". A route with no cached
	 * points is refused and nothing is persisted. Otherwise only the route ids are saved.
	 */
	public boolean addRouteToDisplay(String route_id) {
		RouteMapData r = (RouteMapData) ObjectStore.getInstance().getCache(RouteMapData.class.getSimpleName() + ":" + route_id, RouteMapData.class);
		if (r == null || r.getPoints() == null || r.getPoints().size() == 0) { 
			return false;
		}

		r.setJournal(ObjectStore.getInstance().getObject2(route_id, Journal.class));
	
		getDisplayRouteMapData().put(route_id, r);
		
		PreferenceJson.saveObject("displayRouteMapData", getDisplayRouteMapData().keySet());
		
		return true;
	}
	
	/**
	 * A node whose id is already in staticNodes is not added there again. It still replaces the
	 * entry in the destination's parent nodes, so the latest call wins there.
	 */
	void addStaticNode(String id, String type, String name, int imageId, String activityClassName, Map<String, Object> params) {
		Node node = new Node();
		node.setId(id);
		node.setType(type);
		node.setName(name);
		node.setImageId(imageId);
		node.setActivityClassName(activityClassName);
		// Only this activity's node is switched to the gallery view.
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
	 * Starts at most one caching pass while the static flags say none is running or done. Each
	 * pass runs on its own HandlerThread.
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
					// This runs on the caching thread, so the listener below is called there and
					// not on the main thread.
					if (DeviceUtils.isAllContentAvailable() || isCityLoaded(AppPreferences.getInstance().getDestinationId())) {
						List<AGPoi> pois = getPOIs(PositionSelector.getCurrentSelection());
						// The hotel's own POI is added so its marker sign is prepared as well.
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
				}
			});
		}
	}

	/**
	 * The first image entry is expected to be a String[] whose first element is the image name. A
	 * wrong type, an empty array or a null entry all give false.
	 */
	public boolean checkNodeImage(IHotelNode i) {
		try {
			return (i.getImages() != null && !i.getImages().isEmpty() 
					&& ((String[]) i.getImages().get(0))[0] != null
					&& !((String[]) i.getImages().get(0))[0].isEmpty());
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Only Node instances can have main images; other IHotelNode types give false.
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
	
	public void clearAppDataUpdateHandler() {
		appDataUpdateHandler.removeCallbacks(appDataUpdateRunnable);
	}
	
	


	/**
	 * When an id exists in both, the destination's POI wins over the hotel's.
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
	 * Settings values are multiplied by 1000 (e.g. 30 gives 30000). With no settings loaded, the
	 * result is 0.
	 */
	public long getAdsFrequency() {
		try {
			return adsSettings.adsFrequency * 1000;
		} catch (NullPointerException npe) {
		}
		
		return 0;
	}
	
	/**
	 * Same scaling and 0 fallback as getAdsFrequency.
	 */
	public long getAdsMoratorium() {
		try {
			return adsSettings.adsMoratorium * 1000;
		} catch (NullPointerException npe) {
		}
		
		return 0;
	}
	
	/**
	 * Same scaling and 0 fallback as getAdsFrequency.
	 */
	public long getAdsViewTime() {
		try {
			return adsSettings.adsViewTime * 1000;
		} catch (NullPointerException npe) {
		}
		
		return 0;
	}
	
	/**
	 * Every hotel param whose key starts with "ble_" contributes ids. List values are merged and
	 * any other value goes in by its string form. Duplicates collapse and the order is not fixed.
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
	
	public Set<String> getAllNewsNodesIds() {
		Set<String> ids = new HashSet<String>();
		
		// The container and hotelInfo must be loaded here; there is no null check.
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
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, forDestinations);
	}

	public Drawable getBackgroundImageByName2(String resourceName, LinearLayout layout, ImageView imageView, boolean isDinamic, boolean force, boolean addToCache, ImageLoadListener ill) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(resourceName, layout, imageView, 0,0, isDinamic, force, addToCache, ill);
	}

	/**
	 * The cache file name is the URL part after the last '/', e.g. ".../img/a.jpg" gives "a.jpg",
	 * so URLs ending alike share a file. A cached non-empty file is decoded right away. Otherwise
	 * the image is loaded into imageView in the background and null is returned.
	 */
	public Drawable getBackgroundImageByUrlAsIs(String imageUrl, ImageView imageView) {
		Drawable toReturn = null;
		if(imageUrl != null && !imageUrl.isEmpty() && imageView != null) {
			try {
				String cacheDir = DeviceUtils.getStorageDir() + File.separator
						+ "RESTImageCache";
				String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				
				new RemoteUrlAccessProvider();
				File imageFile = RemoteUrlAccessProvider.getMediaFile(imageFileName, cacheDir);
				
				if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
					toReturn = CommonUtils2.drawableFromStream("", new FileInputStream(imageFile));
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
	 * The default of 60 stays when params are missing, the value is not positive, or the value is
	 * not an Integer (the cast throws).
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
	
	private CitiesContainer citiesInfo;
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
	 * The all-zero id returns a new localized "unknown" city on every call instead of an entry
	 * from the list. Any other id is a linear search that may return null.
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
	 * Database POIs and container POIs are merged into a set, so equal AGPoi entries appear once
	 * and order is not kept.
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
	 * Unlike getDestAGPOIs, the two sources are not merged: container POIs are used only when the
	 * database returns none. Null or empty ids give an empty list.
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

	/**
	 * Lookup failures are logged and reported as null.
	 */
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

	public AGPoi getDestinationPoiById(String poiId) {
		if (poiId == null || poiId.isEmpty()) {
			return null;
		}
		
		// "hotel_location" is a reserved id that maps to the current hotel's POI.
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
	 * Built once, lazily, from the persisted id set; a failed or empty load gives an empty map.
	 * Ids whose journal or tracker no longer exists are left out of the map. The stored set keeps
	 * them until the next save.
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
				// Several markers can share one journal, so each journal is loaded from the store
				// only once.
				Map<String, Journal> objCache = new HashMap<String, Journal>();
				
				for(String id : storedIds) {
					mmd = new MarkerMapData();
					mmd.setId(id);
					
					obj = objCache.get(mmd.getJournalId());
					
					if (obj == null) {
						obj = (Journal) ObjectStore.getInstance().getObject2(mmd.getJournalId(), Journal.class);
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

	
}
