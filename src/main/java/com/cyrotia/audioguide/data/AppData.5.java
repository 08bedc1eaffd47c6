package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.DrawablePair;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.model.RouteItem;
import com.cyrotia.audioguide.geo.PreferenceJson;
import com.cyrotia.audioguide.ui.components.ImageLoadListener;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.Journal;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils2;
import com.cyrotia.utils.io.CachedInputStream;
import crash.log.AppLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import tg.mob.dbtask.ObjectStore;

/**
 * Holds app-wide state: the loaded data container, the current destination, edit and selection
 * state, and lookups for images and media. The two image caches are static, so every instance
 * shares them.
 */
public class AppData {
    private static final Map<String, Drawable> iconsCache = new HashMap<>();
    private static final Map<String, Bitmap> imagesCache = new HashMap();

    public enum ImageFilter {
        MOBILE,
        THUMB,
        TABLET,
        ALL
    }

    /**
     * Volatile so that a reference set on one thread is seen by others. It is also read without a
     * null check in getImages(IPoiSummary) only after that method checks it.
     */
    private volatile DestinationDAO destination = null;
    private AGPoi editedUserPoi = null;
    private UserRoute userRoute = null;
    private Point editedRoutePoint = null;
    private Marker endPoint;
    private AGPoi favoritePoiFromLink;
    private Map<String, RouteMapData> displayRouteMapData;
    private Set<String> lastReadNews;
    private String lastChatName;
    private String lastOpenedService;
    private AdsNodeTagIndex filterAdsCache;

    private Map<String, ILabelledImage> globalSearchResult = new HashMap<String, ILabelledImage>();

    /**
     * Volatile for cross-thread visibility of the reference. Several getters below dereference it
     * directly and need it loaded first.
     */
    private volatile AppDataContainer container = null;

    private final Type storeKeysType;

    private final ConcurrentMap<String, Integer> hotelsPercentsCount;

    /**
     * Maps route string ids to their integer sort index. getImages(IPoiSummary) searches it in
     * reverse, from index back to id.
     */
    private final Map<String, Integer> routesStringIdsToIntegers = new HashMap<String, Integer>();

    private String filterViewPresentation = "list";

    private HotelInfo hotelInfo;

    /**
     * Built once on first call and then returned as the same live map, even if it ended up empty.
     * Any failure while reading the saved id set counts as no saved routes.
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
                    // Cache key is the simple class name plus ":" plus the id, for example
                    // "RouteMapData:42".
                    RouteMapData routeMapData = ObjectStore.getInstance().getCache(RouteMapData.class.getSimpleName() + ":" + id, RouteMapData.class);
                    // Routes without points are left out, so the map only holds drawable routes.
                    if (routeMapData != null && routeMapData.getPoints() != null && routeMapData.getPoints().size() != 0) {
                        // The journal is stored under the bare route id, not under the prefixed
                        // cache key.
                        routeMapData.setJournal(ObjectStore.getInstance().getObject2(id, Journal.class));
                        displayRouteMapData.put(id, routeMapData);
                    }
                }
            }
        }
        return displayRouteMapData;
    }

    /**
     * Measures from the favourite distance POI only when one is set and the flag allows it.
     * Otherwise it uses the device's last known location.
     */
    public LatLng getDistanceLocation() {
        return FavoritesHelper.getDistancePoi() != null && isCalcFromDistancePoi() ? FavoritesHelper.getDistancePoi().location
                : DeviceUtils.getInstance().getLastLocation();
    }

    public AGPoi getDistancePoi() {
        return FavoritesHelper.getDistancePoi();
    }

    /**
     * Returns null when the POI has no image sets. For private comments, a board value containing
     * ".jpg" is opened as a local file first. The finally block closes that stream even after the
     * early return.
     */
    public Drawable getDrawableForUserComments(AGPoi poi, boolean isItPrivate) {
        Drawable result = null;
        InputStream is = null;
        if (poi.getImageSets() != null && !poi.getImageSets().isEmpty()) {
            if (isItPrivate) {
                // the board may hold a direct path to a .jpg image
                String jpgString = poi.poi.getBoard();
                if (jpgString != null && jpgString.contains(".jpg")) {
                    try {
                        is = new FileInputStream(jpgString);
                        if (is != null) {
                            result = CommonUtils2.streamToDrawable(is);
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
            String commentsDir = DeviceUtils.getDataDir() + File.separator + "comments";
            List<ImageSet> imageSets = poi.getImageSets();
            // Stops at the first image set whose path yields a file name, and returns that
            // lookup's result even if it is null. For example, "poi/7/a.jpg" becomes
            // "<dataDir>/comments/a.jpg".
            for (int i = 0, size = imageSets.size(); i < size; i++) {
                String filepath = imageSets.get(i).tabletUri;
                int index = filepath.lastIndexOf("/");
                // A path with no slash, or only a leading one, is skipped.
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
     * Lazily taken from the container. Falls back to an empty index, so this never returns null
     * once the container is loaded.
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

    /**
     * Needs the container and its POI tag document to be loaded.
     */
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
     * Needs hotel info to be set. Builds a POI with the fixed id "hotel_location", using the same
     * icon name for all three image sizes.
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
     * Returns null on any failure. It also returns null when the provider hands back a cached
     * stream, because only real streams are decoded here. The stream is always closed.
     */
    public Drawable getImageByNameFromREST(String imageUri) {
        Drawable result = null;
        InputStream is = null;
        try {
            is = new RemoteUrlAccessProvider().getInputStreamFromImageCache(ResourceType.Media, imageUri, new ImageView(AGApplication.getAppContext()));
            if (is != null && !(is instanceof CachedInputStream)) { // use cached only real imageviews
                result = CommonUtils2.loadDrawable(imageUri, is, 0, 0);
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
     * Loads the resource straight from REST. Returns null when there is no stream or decoding
     * fails, and closes the stream in every case.
     */
    public Drawable getImageByNameFromREST2(String imageUri) {
        Drawable result = null;
        InputStream is = null;
        try {
            is = new RemoteUrlAccessProvider().getInputStreamFromRESTForResourceAsIs(imageUri);
            if (is == null) {
                return null;
            }
            result = CommonUtils2.loadDrawable(imageUri, is, 0, 0);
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
     * Looks for the file in the REST image cache by its last path segment, so "x/y/a.png" becomes
     * "a.png". If the file is absent or empty, it starts a load into the view and returns null, so
     * the caller gets the image only through the view.
     */
    public Drawable getImageByUrlAsIsNotBackground(String url, ImageView imageView) {
        if (url == null || url.isEmpty() || imageView == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            String dir = DeviceUtils.getDataDir() + File.separator + "RESTImageCache";
            String imageName = url.substring(url.lastIndexOf("/") + 1);
            File f = new RemoteUrlAccessProvider().getMediaFile(imageName, dir);
            if (f != null && f.exists() && f.length() > 0) {
                drawable = CommonUtils2.loadDrawable("",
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
     * Media attributes are keyed by the extracted image id. Any failure, including a container
     * that is not loaded, gives null.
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
     * Returns one entry per image set, and entries can be null. The POI's image set list must not
     * be null.
     */
    public List<String> getImageInfos(AGPoi poi) {
        List<String> result = new ArrayList<String>();
        List<ImageSet> imageSets = poi.getImageSets();
        for (ImageSet imageSet : imageSets) {
            result.add(getImageInfoByName(imageSet.mobileUri));
        }
        return result;
    }

    /**
     * Sort indexes are 1-based. The route is found first through the id map and, failing that, at
     * position sortIndex - 1 in the destination's routes, so sortIndex 3 reads routes.get(2).
     * Returns null unless the route, its index, the destination and a main photo are all present.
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

            // Uses the second photo entry. The "1" segment is fixed, giving
            // "route/1/<routeId>/<photo[1]>".
            String imageUri = "route/" + 1 + "/" + croute.getId() + "/" + croute.getPhoto()[1];
            Drawable bmap = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUri);
            // The same drawable fills both halves of the pair.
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
        return getImages(poi.getImageSets(), ifilter, maxCount);
    }

    /**
     * Returns null for a null or empty list. A maxCount of zero or less, or one larger than the
     * list, means all sets. With 5 sets, maxCount 2 loads the first two and maxCount 0 loads all
     * five.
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
            // Each slot is indexed by filter ordinal: MOBILE 0, THUMB 1, TABLET 2. Slots not
            // selected by the filter stay null. ALL is never used as an index, which is why the
            // length is 3.
            Drawable[] bmaps = new Drawable[3];
            if (ifilter == ImageFilter.ALL || ifilter == ImageFilter.MOBILE) {
                String iuri = is.get(i).mobileUri;
                bmaps[ImageFilter.MOBILE.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
            }
            if (ifilter == ImageFilter.ALL || ifilter == ImageFilter.THUMB) {
                String iuri = is.get(i).thumbUri;
                // When there is no thumbnail URI, the mobile image stands in for it.
                if (iuri == null || iuri.isEmpty()) {
                    iuri = is.get(i).mobileUri;
                }
                bmaps[ImageFilter.THUMB.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
            }
            if (ifilter == ImageFilter.ALL || ifilter == ImageFilter.TABLET) {
                String iuri = is.get(i).tabletUri;
                bmaps[ImageFilter.TABLET.ordinal()] = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(iuri);
            }
            imageSets.add(bmaps);
        }
        return imageSets;
    }

    /**
     * Returns null when the POI has no image sets. A board path containing ".jpg" gives a
     * one-element list with that image in the THUMB slot. Otherwise the list gets one element per
     * image set, filled from the comments folder into the TABLET slot.
     */
    public List<Drawable[]> getImagesForUserComments(AGPoi poi) {
        List<Drawable[]> result = null;
        Drawable[] bmaps;
        Drawable drawable = null;
        InputStream is = null;
        if (poi.getImageSets() != null && !poi.getImageSets().isEmpty()) {
            bmaps = new Drawable[3];

            // the board may hold a direct path to a .jpg image
            String jpgString = poi.poi.getBoard();
            if (jpgString != null && jpgString.contains(".jpg")) {
                try {
                    is = new FileInputStream(jpgString);
                    drawable = CommonUtils2.loadDrawable(jpgString, is, 0, 0);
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
            List<ImageSet> imageSets = poi.getImageSets();
            int maxCount = imageSets.size();
            result = new ArrayList<Drawable[]>(maxCount);
            for (int i = 0, size = imageSets.size(); i < size; i++) {
                String filepath = imageSets.get(i).tabletUri;
                int index = filepath.lastIndexOf("/");
                if (index > 0) {
                    String commentsDir = DeviceUtils.getDataDir() + File.separator + "comments";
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
     * Beacon entries are stored under "ble_" plus the key, so "A1" is looked up as "ble_A1". A
     * single value is wrapped in a one-element list. Returns null when the container or the entry
     * is absent.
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

    /**
     * Never returns null. The live set is returned, so callers change the stored state directly.
     */
    public Set<String> getLastReadNews() {
        if (lastReadNews == null) {
            lastReadNews = new HashSet<String>();
        }
        return lastReadNews;
    }

}
