package com.cyrotia.audioguide.data;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import com.graphhopper.util.Helper;
import com.graphhopper.util.Unzipper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.download.AGDownloadManager;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.DownloadInfoProto;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.download.IDownloadListener;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.StructureNode;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import crash.log.AppLog;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentMap;

public class AppData {
    /**
     * This set is shared by every caller and is only emptied through clearUrlNotFoundOnServer.
     */
    private static final Set<String> urlsNotFoundOnServer = new HashSet<>();
    private volatile AppDataContainer container = null;
    private final ConcurrentMap<String, Integer> hotelsPercentsCount         ;
    private final ConcurrentMap<String, Integer> citiesTotalPercentsCount    ;
    private final ConcurrentMap<String, Map<String, Integer>> citiesGeoMapsPercentsCount;

    private final ConcurrentMap<String, Timer> checkDlsTimerForMap2;
    private final ConcurrentMap<String, Timer> checkDlsTimer2 ;
    private final ConcurrentMap<String, Timer> checkDlsTimerForHotel2;

    private boolean wasHelpsDownloadStarted;

    private final ConcurrentMap<String, Long> lastInvokeTimeInMs;

    public volatile ConcurrentMap<String, Boolean> isInterruptLoading;

    boolean excludeHelpsFromPercentCounting;
    private boolean wasJournalHelpLoaded;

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
                // An empty city id skips the download but still ends the thread.
                if (!cityId.isEmpty()) {
                    startDownloadsTiles(cityId);
                }
            } catch (Exception e) {
                AppLog.wtf("AppData", "EXCEPTION LOADING CITY MAP (cityId = " + cityId + ") " + e.getMessage());
            }
            // The thread quits even after an exception, so a failed download leaves no idle looper
            // behind.
            handlerThread.quit();
        }
    }

    private void checkDlsForCityGeoMap(String cityId, String suffix) {
        if (checkDlsTimerForMap2.get(cityId) == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Repeated checks within 1800 ms of the last one are skipped. lastInvokeTimeInMs is keyed
        // by bare id and shared with the image checks, so a map check and an image check for the
        // same city throttle each other.
        if (now < lastInvokeTimeInMs.get(cityId) + 1800) {
            return;
        }
        lastInvokeTimeInMs.put(cityId, now);
        try {
            Set<IDownload> downloads = DMDownloadManager.getInstance().getDownloadsFromProvider();
            boolean allDone = true;

            for (IDownload info : downloads) {
                if (info != null) {
                    String downInfoTxt = info.toString();

                    if (downInfoTxt.contains("TYPE_DM") && downInfoTxt.contains("::")) {
                        // Entries are split on "::". Fields 0 and 1 must be positive integers for
                        // a percent to be taken. Field 2 is the percent.
                        String[] downImageIdSize = downInfoTxt.split("::");
                        // Field 2 is parsed only after the other checks pass, because the &&
                        // short-circuits. Entries that are not journal videos are never parsed
                        // here.
                        if (downInfoTxt.contains("CyroTia-Journal") && downInfoTxt.contains(".mp4")
                                && !downInfoTxt.contains("INVALID") && Integer.parseInt(downImageIdSize[2]) == 100) {
                            wasJournalHelpLoaded = true;
                        }

                        // This class never clears excludeHelpsFromPercentCounting. Once a journal
                        // video has been seen at 100, helps stay out of the count for the life of
                        // this instance.
                        if (wasJournalHelpLoaded) {
                            excludeHelpsFromPercentCounting = true;
                        }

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

            if (allDone) {
                // The stored view mode is either "online" or a percent kept as a string. It is
                // only written when the new value is not below the current total, so the saved
                // progress never goes down.
                if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online") && citiesTotalPercentsCount.get(cityId) <= 10) {
                    cityViewModeMap.put(cityId, "10");
                    AppPreferences.getInstance().storeMap(cityViewModeMap, "citiesViewMode");
                    citiesTotalPercentsCount.put(cityId, 10);
                }

                // Once every map part reaches 100, the map poll stops and image loading takes over
                // the rest of the progress.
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
                int percent = 0;
                if (citiesGeoMapsPercentsCount.get(cityId) != null) {
                    if (citiesGeoMapsPercentsCount.get(cityId).size() > 0) {
                        // maps make up the first 10 percent of a city's progress
                        percent = (int) (totalGeoPercent / citiesGeoMapsPercentsCount.get(cityId).size() * 0.1f);
                    } else {
                        percent = 10;
                    }
                }
                if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online") && citiesTotalPercentsCount.get(cityId) <= percent) {
                    cityViewModeMap.put(cityId, String.valueOf(percent));
                    AppPreferences.getInstance().storeMap(cityViewModeMap, "citiesViewMode");
                    citiesTotalPercentsCount.put(cityId, percent);
                }
            }
        } catch (Exception ex) {
            // On any failure the poll for this city stops for good, and its total is dropped so it
            // no longer reports progress.
            AppLog.error("AppData", "Exception!!!", ex);
            Timer mapTimer = checkDlsTimerForMap2.get(cityId);
            if (mapTimer != null) {
                mapTimer.cancel();
                checkDlsTimerForMap2.remove(cityId);
            }
            citiesTotalPercentsCount.remove(cityId);
        }
    }

    private void checkDlsForCityImages(String cityId, String suffix) {
        try {
            if (checkDlsTimer2.get(cityId) == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            Long lastInvokeRemembered = lastInvokeTimeInMs.get(cityId);
            // A missing timestamp means no check has run yet, so this one runs at once.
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

            // Percent is only recomputed when at least one city, language or ads media map has
            // entries. Otherwise the stored progress stays as it is.
            if ((cityImagesMap != null && !cityImagesMap.isEmpty())
                    || (cityLangImagesMap != null && !cityLangImagesMap.isEmpty())
                    || (cityLangAdsImagesMap != null && !cityLangAdsImagesMap.isEmpty())) {
                int percent = JsonRequestHelper.checkDownloadPercentage(
                        DeviceUtils.getLanguageCode(),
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
            AppLog.error("AppData", "Exception!", e);
            Timer cityImagesTimer = checkDlsTimer2.get(cityId);
            if (cityImagesTimer != null) {
                cityImagesTimer.cancel();
                checkDlsTimer2.remove(cityId);
            }
            citiesTotalPercentsCount.remove(cityId);
        }
    }

    private void checkDlsForHotelImages(String hotelId, String suffix) {
        try {
            if (checkDlsTimerForHotel2.get(hotelId) == null) {
                return;
            }
            // The hotel check only runs with a loaded container that has hotelInfo. Until then the
            // timer keeps firing without effect.
            if (getContainer() != null &&
                    getContainer().hotelInfo != null) {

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

                // Only the hotel arguments are filled in. The city and ads slots are passed as
                // null.
                int percent = JsonRequestHelper.checkDownloadPercentage(
                        DeviceUtils.getLanguageCode(),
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
            LatLng latLng = DeviceUtils.getInstance().getLastKnownLatLng();
            if (latLng != null) {
                final double lat = latLng.getLat();
                final double lng = latLng.getLng();
                Location loc = new Location(lat, lng);
                if (region.pointLiesIn(loc)) {
                    // The count is reset to 0 inside the region and grows by 3 on each call
                    // outside it. Without a known location the count is left unchanged.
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
     * This clears the search word, selected tags and sub-tag positions together, so no partial
     * filter is left behind.
     */
    public static void clearFilter() {
        getInstance().setMapSearchWordFilter("");
        getInstance().setSelectedTags(new HashSet<String>());
        getInstance().setSubTagIndexMap(new HashMap<String, Integer>());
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
     * This builds a node with one image slot holding the given URL, inside a one-element list.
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

    private void downloadCityMap(final String cityId) {
        Map<String, Integer> downloadData = new HashMap<>();
        downloadData.put(".mbtiles", 0);
        File tilesFolder = new File(DeviceUtils.getMapsDirectory() + File.separator + cityId + "_13-gh");
        // The graph part is tracked only when its folder is missing, not a directory, or empty.
        // The order of the checks means list() is only called on an existing directory.
        if (!tilesFolder.exists() || !tilesFolder.isDirectory() || tilesFolder.list().length == 0) {
            downloadData.put("_13-gh", 0);
        }

        // This replaces any earlier progress map for the city, so every tracked part starts again
        // at 0.
        citiesGeoMapsPercentsCount.put(cityId, downloadData);

        DMDownloadManager.getInstance().completed = false;

        // Each city map download gets its own HandlerThread. GeoMapDownloader quits it when done.
        final HandlerThread mapsDownloadHandlerTread = new HandlerThread(getRandomString());
        mapsDownloadHandlerTread.start();
        Handler mapsDownloadHandler = new Handler(mapsDownloadHandlerTread.getLooper());
        mapsDownloadHandler.post(new GeoMapDownloader(mapsDownloadHandlerTread, cityId));
    }

    private void downloadGraphHopperSubdestination(String cityId, Map<String, BoundingBox> boundingBoxMap) {
        for (String key : boundingBoxMap.keySet()) {
            // The key's "10-gh" becomes "13-gh", for example "x_10-gh.zip" becomes "x_13-gh.zip".
            String fileName = key.replace("10-gh", "13-gh");

            // The same folder is checked for every key. If the city's graph folder already has
            // files, nothing is downloaded.
            File tilesFolder = new File(DeviceUtils.getMapsDirectory() + File.separator + cityId + "_13-gh");
            if (!tilesFolder.exists() || !tilesFolder.isDirectory() || tilesFolder.list().length == 0) {
                final String localFileName = DeviceUtils.getMapsDirectory() + File.separator + fileName;
                final String downloadUrl = "http://media-server.example/pub/city/1/" + cityId + "/" + fileName;

                AGDownloadManager.getInstance().download(
                        new DownloadInfoProto(IDownload.DOWTYPE.TYPE_DM_DOWNLOAD, localFileName, downloadUrl),
                        new IDownloadListener() {
                            @Override
                            public void onDownloadFinished(IDownload downloadInfo) {
                                File file = new File(localFileName);
                                // A listener call with no file on disk is ignored.
                                if (!file.exists()) {
                                    return;
                                }

                                // The archive is renamed with a trailing "_" before unzipping.
                                // Helper.pruneFileEnd then drops everything from the last dot, so
                                // "m/x_13-gh.zip_" unpacks into "m/x_13-gh". The true flag asks
                                // Unzipper to remove the archive afterwards.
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
     * This returns the last path segment up to the first '-', or up to the first '.' if there is
     * no '-'. For example "a/b/123-x.jpg" and "a/b/123.jpg" both give "123". A path ending in '/'
     * keeps its full text.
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
        // A separator at position 0 is not cut, so "-x.jpg" comes back unchanged.
        if (index > 0 && index < path.length()) {
            path = path.substring(0, index);
        }
        return path;
    }

    public static String getDistanceToPoiString(AGPoi poi) {
        String distanceToPOI = "";
        LatLng distanceLocation = AppData.getInstance().getDistanceLocation();
        // The result is null when there is no reference location or the POI is user-defined, and
        // an empty string when the distance rounds to 0.
        if (distanceLocation == null || poi.poi.isUserDefined()) {
            return null;
        }
        double distance = GeoMath.haversineDistance(
                poi.location.getLat(),
                poi.location.getLng(),
                distanceLocation.getLat(),
                distanceLocation.getLng()
        );
        // The distance is in metres and is split into whole km and the metre remainder. For
        // example 2345.6 gives 2 and 345. An exact 3000 shows only the km part, and a distance
        // under 1 m gives an empty string.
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

    public static AppData getInstance() {
        return LazyHolder.INSTANCE;
    }

    public static String getMinimalDistanceToPoiString(List<AGPoi> pois) {
        LatLng distanceLocation = DeviceUtils.getInstance().getLastKnownLatLng();
        if (distanceLocation != null) {
            // 100000000 m is a sentinel. An empty list leaves it unchanged, so the method returns
            // null.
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

    private boolean isCityLoaded(String cityId) {
        Map<String, String> cityViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
        if (cityViewModeMap.get(cityId) != null && !cityViewModeMap.get(cityId).equals("online")) {
            try {
                // Only a stored value of exactly "100" counts as loaded. Non-numeric modes other
                // than "online" fall through to false.
                return Integer.parseInt(cityViewModeMap.get(cityId)) == 100;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Both bounds are exclusive, so a value equal to from or to counts as outside the period. If
     * either bound is null, the value is treated as inside.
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

    public static boolean isNotFoundOnServer(String url) {
        boolean result = urlsNotFoundOnServer.contains(url);
        if (result) {
            new StringBuilder("File ").append(url).append(" found reported as absent on server.");
        }
        return result;
    }

    private void loadCityImages(final String cityId, final String suffix) {
        if (!DeviceUtils.isDownloadAllowed()) {
            return;
        }

        try {
            // The interrupt flag is cleared before new loads start, so an old stop request cannot
            // cancel them.
            isInterruptLoading.put(cityId, false);
            JsonDoc currentCityDoc;
            JsonDoc currentCityAdsDoc;
            String jsonForCityKey = cityId;
            currentCityDoc = JsonRequestHelper.jDocForCitiesMap.get(jsonForCityKey);
            if (currentCityDoc != null) {
                String key = "city_" + cityId + "_" + suffix;
                JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                        "https://media-server.example",
                        DeviceUtils.getLanguageCode(),
                        key,
                        currentCityDoc.mediaUrls,
                        currentCityDoc.langMediaUrls
                );
                launchHandlerThreads(descriptors, key, getRandomString(), 5);
            }

            currentCityAdsDoc = JsonRequestHelper.jDocForCitiesAdsMap.get(jsonForCityKey);
            if (currentCityAdsDoc != null) {
                String key = "cityads_" + cityId;
                JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                        "https://media-server.example",
                        DeviceUtils.getLanguageCode(),
                        key,
                        currentCityAdsDoc.cityadsMediaUrls,
                        null
                );
                launchHandlerThreads(descriptors, key, getRandomString(), 5);
            }

            // Ads may load without a city document, but helps and the progress timer need one.
            if (currentCityDoc == null) {
                return;
            }

            // Help videos are started at most once per instance, whichever city triggers them
            // first.
            if (!wasHelpsDownloadStarted) {
                wasHelpsDownloadStarted = true;
                Map<String, Integer> helpMap = new HashMap<>();
                helpMap.put("CyroTia-Journal", 0);
                // This is reset before the journal download starts, so the map check sees the
                // video as not yet done until it reports 100.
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

            // Seeding the timestamp makes the first timer-driven image check wait the full 1800
            // ms.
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

    private void loadHotelImages(String hotelId, String suffix) {
        if (!DeviceUtils.isDownloadAllowed()) {
            return;
        }

        if (hotelId != null) {
            try {
                isInterruptLoading.put(hotelId, false);

                JsonDoc currentHotelDoc;
                String jsonForHotelsKey = hotelId;
                // When a container is loaded, its hotel media URLs are used instead of the cached
                // hotel document.
                if (container != null) {
                    String key = "hotel_" + hotelId + "_" + suffix;
                    JsonRequestHelper.DownloadDescriptor[] descriptors = JsonRequestHelper.prepareMediaDb(
                            "https://media-server.example",
                            DeviceUtils.getLanguageCode(),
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
                                DeviceUtils.getLanguageCode(),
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

    public static void reportUrlNotFoundOnServer(String url) {
        new StringBuilder("URL ").append(url).append(" reported as not found on server.");
        urlsNotFoundOnServer.add(url);
    }

    /**
     * The holder class is initialised on the first getInstance call. The JVM's class
     * initialisation creates INSTANCE exactly once, even across threads.
     */
    static class LazyHolder {
        private static final AppData INSTANCE = new AppData();

        private LazyHolder() {}
    }
}
