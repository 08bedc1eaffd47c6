package com.cyrotia.audioguide.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationObserver;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.json.JsonRequestHelper.DownloadDescriptor;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.CommonUtils2;
import crash.log.AppLog;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;

/**
 * ****************************************************************************
 * AppData is an Application's data singleton.
 * ****************************************************************************
 */
public class AppData {

    private volatile DestinationDAO destination = null;
    /**
     * Replaced from the lite-base refresh thread and read from other threads, hence volatile.
     */
    private volatile AppDataContainer container = null;

    /**
     * Both handlers post to the main looper, so their runnables run on the UI thread.
     */
    private final Handler appDataUpdateHandler = new Handler(Looper.getMainLooper());
    private boolean updateAppData = false;
    private final Handler chatDataUpdateHandler = new Handler(Looper.getMainLooper());
    private volatile boolean updateChatData = false;
    private volatile boolean isLiteBasesFiveMinutesRefreshing;

    private final ConcurrentMap<String, Integer> hotelsPercentsCount;
    private final ConcurrentMap<String, Integer> citiesTotalPercentsCount;

    /**
     * One Timer per city or hotel id; an entry means a poll for that id is running.
     */
    private final ConcurrentMap<String, Timer> checkDlsTimerForMap2;
    private final ConcurrentMap<String, Timer> checkDlsTimer2;
    private final ConcurrentMap<String, Timer> checkDlsTimerForHotel2;
    /**
     * Keyed by city ids and hotel ids in one map, set when a poll task is created.
     */
    private final ConcurrentMap<String, Long> lastInvokeTimeInMs;

    private final Runnable appDataUpdateRunnable;
    private final Runnable chatDataUpdateRunnable;

    public enum ImageFilter { MOBILE, THUMB, TABLET, ALL }
    // Whether help content is left out of the download percent counting:
    boolean excludeHelpsFromPercentCounting;
    // Flag that indicates whether journal help has been loaded:
    private boolean wasJournalHelpLoaded;

    public enum ContainerUpdateStatus {
        PROCESSING,
        FINISHED,
        ERROR;
    }

    /**
     * The JVM creates INSTANCE once, on the first use of this holder class, with no explicit
     * locking.
     */
    static class LazyHolder {
        private static final AppData INSTANCE = new AppData();

        private LazyHolder() { }
    }

    public void startAppDataUpdate() {
        synchronized (this) {
            // The flag is set before the post, so the runnable already sees it as true.
            updateAppData = true;
            appDataUpdateHandler.post(appDataUpdateRunnable);
        }
    }

    public void startChatDataUpdate() {
        updateChatData = true;
        chatDataUpdateHandler.post(chatDataUpdateRunnable);
    }

    public void startTimerForCityImages(String cityId, String cityLang) {
        if (checkDlsTimer2.get(cityId) == null) {
            Timer timer = new Timer();
            checkDlsTimer2.put(cityId, timer);
            // One timer per city: runs at once, then every 6000 ms.
            checkDlsTimer2.get(cityId).schedule(new CityImagesTimerTask(cityId, cityLang), 0L, 6000L);
        }
    }

    public synchronized void startTimerForCityMap(String cityId, String cityLang) {
        try {
            // A city already polling for its map or its images is left alone. The instance lock
            // keeps two callers from both starting a map timer for the same city.
            if (checkDlsTimerForMap2.get(cityId) == null && checkDlsTimer2.get(cityId) == null) {
                Map<String, String> citiesViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
                if (citiesViewModeMap.get(cityId) != null) {
                    // "online" means no stored percent. Any other value must parse as an int; a
                    // NumberFormatException is caught and logged below, and no timer starts.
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
                    // This city skips the map stage, so it starts at 10 percent, stored both in
                    // prefs and in memory.
                    citiesViewModeMap.put(cityId, "10");
                    AppPreferences.getInstance().putMap(citiesViewModeMap, "citiesViewMode");
                    citiesTotalPercentsCount.put(cityId, 10);
                    loadCityImages(cityId, cityLang);
                    return;
                }

                // The download starts before the poll. The poll runs first at once, then every
                // 2000 ms.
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

    public void startTimerForHotel() {
        try {
            String hotelId = AppPreferences.getInstance().getHotelId();
            // A null hotel id means no hotel is chosen, and nothing starts.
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
                    // A hotel seen for the first time is stored at "0" percent so later reads find
                    // an entry.
                    hotelsLoadMap.put(hotelId, "0");
                    AppPreferences.getInstance().putMap(hotelsLoadMap, "hotelsLoad");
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
     * Same as startTimerForHotel() but with the id and language given by the caller.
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
                    AppPreferences.getInstance().putMap(hotelsLoadMap, "hotelsLoad");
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
     * Only the flag is cleared. Unlike stopChatDataUpdate, an already posted run is not removed
     * from the handler.
     */
    public void stopAppDataUpdate() {
        updateAppData = false;
    }

    /**
     * Clears the flag and also drops any pending post of the chat runnable.
     */
    public void stopChatDataUpdate() {
        updateChatData = false;
        chatDataUpdateHandler.removeCallbacks(chatDataUpdateRunnable);
    }

    public void subscribeOnLocationUpdates() {
        LocationTracker.getInstance().addObserver(new LocationObserver() {
            // Minimal interval between two saved tracker points
            private final long DIFF_TIME = 60000L;
            private long prevTrackerTime = 0L;
            private long prevLocationTime = 0L;

            @Override
            public void onLocation(android.location.Location location, boolean updated) {
                long currentTime = System.currentTimeMillis();
                new StringBuilder("GENERAL: subscribeOnLocationUpdates ==> onLocation() [")
                        .append(CommonUtils2.formatTimestamp(currentTime)).append("] - [").append(currentTime - prevLocationTime)
                        .append(" ms passed]");
                prevLocationTime = currentTime;
                // Saves at most one tracker point per 60000 ms. prevTrackerTime starts at 0, so
                // the first fix is always saved.
                if (currentTime - prevTrackerTime > DIFF_TIME) {
                    prevTrackerTime = currentTime;
                    DeviceUtils.getInstance();
                    String deviceHash = CommonUtils2.hash(DeviceUtils.getDeviceId());
                    if (deviceHash == null) {
                        AppLog.wtf("AppData", "ERROR M5XH");
                        DeviceUtils.getInstance();
                        // Used when the hash is null. For example, a device id whose hashCode is
                        // 42 gives "S42"; a negative hashCode gives a leading minus after the S.
                        deviceHash = "S" + DeviceUtils.getDeviceId().hashCode();
                    }
                    GeneralTrackerDB.saveTracker(new Date().getTime(), location.getLatitude(), location.getLongitude(),
                            deviceHash);
                }
            }
        });
    }

    /**
     * The flag check and set sit under the instance lock, so only one lite-base refresh runs at a
     * time. Each refresh gets its own HandlerThread, which the downloader quits when done.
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
            return first.poi.getDate().compareTo(second.poi.getDate());
        }
    }

    /**
     * Checks the hotel, city ads and city lite DBs in that order against stored timestamps. On a
     * change it refills the container and restarts media downloads, then always sends push
     * statistics and tracker data.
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
                    // For example, hotel id "h1" with language "en" gives "hotel_h1_en". The same
                    // name keys the stored timestamp map and the media thread name.
                    String dbName = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
                    String refInt = "";
                    // A missing stored timestamp is compared as "", so any non-empty reply counts
                    // as new.
                    if (refreshInterval.get(dbName) != null) {
                        refInt = refreshInterval.get(dbName);
                    }
                    String new_refInt = JsonRequestHelper.getJsonDbTimestamp(dbName, 10);
                    // The hotel DB counts as changed only on a non-empty timestamp that differs
                    // from the stored one. The city DBs below also count as changed on a null or
                    // empty reply, or on any exception other than IOException.
                    if (new_refInt != null && !new_refInt.isEmpty() && !new_refInt.equals(refInt)) {
                        hotelDbChanged = true;
                    }
                }
                catch (IOException ex) {
                    // An IOException aborts the whole refresh: the flag is cleared so the next
                    // call may retry, and push statistics and tracker upload are skipped for this
                    // round.
                    AppLog.error("AppData", "Exception", ex);

                    AppData.this.setLiteBasesFiveMinutesRefreshing(false);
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
                    return;
                }
                catch (Exception ex) {
                    AppLog.error("AppData", "Exception", ex);
                    cityAdsDbChanged = true;
                }
            } else {
                // A hotel change already forces a refill, so no city ads request is made.
                cityAdsDbChanged = true;
            }

            // The city DB is checked only when neither earlier DB changed, because any change
            // already forces the full container refill below; a change upstream marks it changed
            // without a request.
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
                    // The container is replaced only by a result that has a destination; otherwise
                    // the old one stays in use.
                    if (tmpAdc != null && tmpAdc.destination != null) {
                        AppData.this.container = tmpAdc;
                        // Cleared so the filter menu items are rebuilt from the new container.
                        AppData.this.setListOfAllPossibleFilterMenuItems(null);

                        String destId = AppPreferences.getInstance().getDestinationId();
                        Map<String, String> citiesViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
                        // City media are fetched again only when the view mode holds a stored
                        // percent, not "online" and not missing.
                        if (citiesViewModeMap.get(destId) != null && !citiesViewModeMap.get(destId).equals("online")) {

                            DownloadDescriptor[] downloadDescriptors = JsonRequestHelper.prepareMediaDb(
                                    "https://app-server.example", DeviceUtils.getMediaDir(), "city_" + AppPreferences.getInstance().getDestinationId() + "_" + AppPreferences.getInstance().getDestinationLanguage(), AppData.this.container.cityMediaUrls, AppData.this.container.cityLangMediaUrls);
                            String threadName = "city_" + destId + "_" + AppPreferences.getInstance().getDestinationLanguage();
                            AppData.this.launchHandlerThreads(downloadDescriptors, threadName, "second_CityMediaDownload", 2);

                            downloadDescriptors = JsonRequestHelper.prepareMediaDb(
                                    "https://app-server.example", DeviceUtils.getMediaDir(), "cityads_" + AppPreferences.getInstance().getDestinationId(), AppData.this.container.cityadsMediaUrls, null);
                            threadName = "cityads_" + destId;
                            AppData.this.launchHandlerThreads(downloadDescriptors, threadName, "second_CityAdsMediaDownload", 2);
                        }

                        if(AppPreferences.getInstance().getHotelId() != null) {
                            Map<String, String> hotelsLoadMap = AppPreferences.getInstance().getMap("hotelsLoad");
                            String hotelLoadPercents = hotelsLoadMap.get(AppPreferences.getInstance().getHotelId());
                            // Hotel media are fetched again only after the hotel load has reached
                            // "100".
                            if(hotelLoadPercents != null && hotelLoadPercents.equals("100")) {
                                DownloadDescriptor[] downloadDescriptors = JsonRequestHelper.prepareMediaDb(
                                        "https://app-server.example", DeviceUtils.getMediaDir(), "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage(), AppData.this.container.hotelMediaUrls, AppData.this.container.hotelLangMediaUrls);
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

            // These run whether or not any DB changed.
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
                // Cleared even if the sync throws, so synchronizedAppDataUpdate can start the next
                // refresh.
                AppData.this.setLiteBasesFiveMinutesRefreshing(false);
            }

            // Quits the thread this runnable was posted on, so each refresh thread ends with its
            // run.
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
            for (int i = 0; i < downloadDescriptors.length; i++) {
                if (downloadDescriptors[i] != null)
                    JsonRequestHelper.downloadFiles(handlerThread.getName(), downloadDescriptors[i]);
            }
            new StringBuilder().append(handlerThread.getName()).append(" --> ").append(dbName).append(" media download " + "finished").append(" (main: ").append(main).append("): ").append(System.currentTimeMillis() - t0);
            if (main)
                JsonRequestHelper.cleanMediaDb(DeviceUtils.getMediaDir(), dbName);

            handlerThread.quit();
        }
    }

    /**
     * An empty city id downloads nothing. Errors are logged and the thread is quit on every path.
     */
    class GeoMapDownloader implements Runnable {
        String cityId; HandlerThread handlerThread;

        GeoMapDownloader(HandlerThread t, String id) {
            handlerThread = t;
            cityId = id;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            try {
                if (!cityId.isEmpty())
                    startDownloadsTiles(cityId);
            }
            catch (Exception ex) {
                AppLog.wtf("AppData","EXCEPTION LOADING CITY MAP (cityId = " +cityId+ ") " + ex.getMessage());
            }
            handlerThread.quit();
        }
    }
    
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

    class CityGeoMapTimerTask extends TimerTask {
        private final String cityId;
        private final String cityLang;

        CityGeoMapTimerTask(String id, String lang) {
            cityId = id;
            cityLang = lang;

            // Uptime at the moment the poll task is created, i.e. when its timer starts. Uptime
            // does not count deep sleep.
            Long currentTime= SystemClock.uptimeMillis();
            lastInvokeTimeInMs.put(cityId, currentTime);
        }

        @Override
        public void run() {
            checkDlsForCityGeoMap(cityId, cityLang);
        }
    }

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
