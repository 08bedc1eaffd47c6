package com.cyrotia.audioguide.hardware;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.File;
import java.util.List;

/**
 * Device state and storage: system services, network, the last location fix, and the app's
 * directories (storage root for media, caches and helper databases; files dir for the lite
 * databases; external downloads dir for the system DownloadManager).
 */
public class DeviceUtils {

    private static volatile DeviceUtils instance;

    private final Context context;

    public final DownloadManager downloadManager;
    public final DisplayMetrics displayMetrics;
    public final PowerManager powerManager;
    public final TelephonyManager telephonyManager;

    /**
     * Set by LocationTracker on every fix; null until the first one.
     */
    public volatile LatLng location;
    public float accuracy;
    public float bearing;

    public List<String> availableTtsLanguages;

    public boolean playWithScreenOn;
    public boolean powerSaving;
    public boolean suppressNavigation;
    public boolean leavingApp;
    public boolean inForeground;
    public boolean mapExited;

    private DeviceUtils(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public static DeviceUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceUtils.class) {
                if (instance == null) {
                    instance = new DeviceUtils(AGApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Root of the downloaded media (city_*, hotel_*, cityads_*), RESTImageCache, comments,
     * the json caches and the helper databases.
     */
    public static String getStoragePath() {
        Context ctx = getInstance().context;
        File dir = ctx.getExternalFilesDir(null);
        return ensureDir(dir != null ? dir : ctx.getFilesDir());
    }

    /**
     * Internal files dir: lite databases and the app's small local files.
     */
    public static String getFilesDirPath() {
        return ensureDir(getInstance().context.getFilesDir());
    }

    /**
     * Target folder of the system DownloadManager: map tiles, routing graphs and videos.
     */
    public static String getExternalPath() {
        File dir = getInstance().context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? ensureDir(dir) : getStoragePath();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Network is up, and a mobile connection is used only when the user allows it.
     */
    public static boolean isDownloadAllowed() {
        return isNetworkAvailable() && (!isOnMobileNetwork() || AppPreferences.getInstance().isMobileConnectionAllowed());
    }

    /**
     * True once every app-data download of the system DownloadManager (help video, map tiles,
     * routing graph) has finished.
     */
    public static boolean isAllContentAvailable() {
        return DMDownloadManager.getInstance().areDownloadsFinished();
    }

    public static boolean isAppInForeground() {
        return getInstance().inForeground;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(getInstance().context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public LatLng getLocation() {
        return location;
    }

    public boolean hasLocation() {
        return location != null;
    }

    /**
     * The current fix, else the newest last known position of the system's location providers.
     */
    public LatLng getLastKnownLocation() {
        if (location != null) {
            return location;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                }
            }
        }
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }

    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) getInstance().context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the flags of a map session.
     */
    public void reset() {
        mapExited = false;
        leavingApp = false;
    }
}
