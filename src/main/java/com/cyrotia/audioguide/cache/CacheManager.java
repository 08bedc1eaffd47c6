package com.cyrotia.audioguide.cache;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.services.FirebaseService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

/**
 * Drops what was cached for the previous user or hotel: the services list, which is fetched with
 * the user's token, and the images downloaded into RESTImageCache. Both are fetched again on use.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the cached services list and images.
     */
    public static void clear() {
        clearCache();
        clearImageCache();
    }

    /**
     * Applies the partner's context values that the push message carries.
     */
    public static void handleMessage(RemoteMessage message) {
        FirebaseService.processPartnerContextValues(message.getData());
    }

    public static void clearCache() {
        new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json").delete();
    }

    public static void clearImageCache() {
        clearFolder(new File(DeviceUtils.getStoragePath() + File.separator + "RESTImageCache"));
    }

    /** Deletes what the folder holds, its subfolders with their files too. */
    private static void clearFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                clearFolder(file);
                file.delete();
            }
        }
    }
}
