/*
 * Resolves media names to files in on-device storage or to remote streams, and starts image
 * downloads into views. A name such as "poi/12/p.jpg" is split at its last slash. getMediaPath
 * picks a storage directory from whichever media-URL map in the shared AppData container holds the
 * bare file name, using the current destination or hotel preferences, and otherwise falls back to
 * a RESTImageCache subdirectory named after the name's prefix. getMediaFile probes that directory
 * and a few fallback locations. getInputStream tries the cache, then the remote URL from
 * getMediaRemoteUrl, then a temp URL, then the next provider in the chain. The load methods wrap a
 * name in an ImageRequest and run it through an ImageDownloadTask or through an ImageDownloader
 * posted on a new HandlerThread.
 */
package com.cyrotia.audioguide.data.providers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceType;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.utils.ImageDownloadTask;
import com.cyrotia.utils.image.CachedInputStream;
import com.cyrotia.utils.image.ImageRequest;

import crash.log.AppLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class RemoteUrlAccessProvider extends AbstractAccessProviderChain {
    private static final String TAG = "RemoteUrlAccessProvider";
    /**
     * Base prefix for remote media; a relative name from getMediaRemoteUrl or getTempName is
     * appended after a "/".
     */
    private static final String remoteUrl = "https://content.example/pub";
    /** Stream of the last descriptor handed out, held so that finalizing it does not close that descriptor. */
    private FileInputStream descriptorStream;

    /**
     * Deletes children before the directory itself because File.delete fails on a non-empty
     * directory; listFiles returns null for a plain file, which ends the recursion.
     */
    private void deleteDir(File dir) {
        File[] tmpFiles = dir.listFiles();
        if (null != tmpFiles) {
            for (File file : tmpFiles)
                deleteDir(file);
        }
        dir.delete();
    }

    /**
     * Cache-only lookup that never touches the network: it returns null for a null or empty name
     * or when no candidate file exists, and logs rather than throws when the file vanishes before
     * it is opened.
     */
    private InputStream findFileInCache(String fullName) {
        if (fullName != null && !fullName.isEmpty()) {
            String finalCachePath = getMediaPath(fullName);
            try {
                // The full name is passed; getMediaFile strips the directory part itself.
                File file = getMediaFile(fullName, finalCachePath);
                if (file != null)
                    return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                AppLog.error(TAG, "File not found: " + finalCachePath, e);
            }
        }
        return null;
    }

    /**
     * Same cache stage as the three-argument getInputStream, without the network fallback; used by
     * getFileDescriptor, which needs a real file.
     */
    private FileInputStream getCachedFileInputStream(String selectedFrom) throws IOException {
        if (selectedFrom == null || selectedFrom.isEmpty())
            return null;

        int idx_slash = selectedFrom.lastIndexOf("/");
        String mediaName;
        // A slash at index 0 is not treated as a separator, so "/p.jpg" stays "/p.jpg".
        if(idx_slash > 0)
            mediaName = selectedFrom.substring(idx_slash + 1);
        else
            mediaName = selectedFrom;
        String finalCachePath;
        File file = null;
        finalCachePath = getMediaPath(selectedFrom);
        file = RemoteUrlAccessProvider.getMediaFile(mediaName, finalCachePath);
        FileInputStream inputStream = null;
        if (file != null)
            inputStream = new FileInputStream(file);
        if (inputStream != null) {
            return inputStream;
        }
        return null;
    }

    /**
     * Static variant of the cache-then-remote lookup with no chain fallback: it returns null when
     * the name is empty, when no map supplies a remote name, or when opening the URL throws.
     */
    public static InputStream getInputStream2(String bestFromForTheSponsors) throws IOException {
        if (bestFromForTheSponsors != null && !bestFromForTheSponsors.isEmpty()) {
            int idx_slash = bestFromForTheSponsors.lastIndexOf("/");
            String mediaName;
            if(idx_slash > 0)
                mediaName = bestFromForTheSponsors.substring(idx_slash + 1);
            else
                mediaName = bestFromForTheSponsors;
            String finalCachePath;
            File file = null;
            finalCachePath = getMediaPath(bestFromForTheSponsors);
            file = RemoteUrlAccessProvider.getMediaFile(mediaName, finalCachePath);
            FileInputStream inputStream = null;
            if (file != null)
                inputStream = new FileInputStream(file);
            if (inputStream != null) {
                return inputStream;
            }

            try {
                String name = getMediaRemoteUrl(bestFromForTheSponsors);
                // getMediaRemoteUrl returns null when no map holds the name, so the null, empty
                // and literal "null" cases all end in a null result.
                if (name != null && !name.isEmpty() && !name.equals("null"))
                    return new URL(remoteUrl + "/" + name).openStream();
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Probes candidates in a fixed order and returns the first one that exists, is not a directory
     * and is readable; it returns null if none qualifies and throws only as its signature allows.
     */
    public static File getMediaFile(String mediaName, String finalCachePath) throws FileNotFoundException {
        int idx_slash = mediaName.lastIndexOf("/");
        if(idx_slash > 0)
            mediaName = mediaName.substring(idx_slash + 1);
        File tempFile = new File(finalCachePath + File.separator + mediaName);
        if (!tempFile.exists() || tempFile.isDirectory() || !tempFile.canRead()) {
            tempFile = null;
        } else
            return tempFile;

        File file = new File(finalCachePath + File.separator + getTempName(mediaName));
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            file = null;
        } else
            return file;

        // The further fallbacks apply only to RESTImageCache paths; the checks are substring
        // matches, so "node" anywhere in the path wins over "poi", and any other cache path gives
        // null here.
        if (finalCachePath.contains("RESTImageCache")) {
            String newSubDir = "";
            if(finalCachePath.contains("node"))
                newSubDir = "node";
            else if(finalCachePath.contains("poi"))
                newSubDir = "poi";
            else
                return null;
            // Example: path ".../RESTImageCache/poi/12" and name "p.jpg" give
            // ".../RESTImageCache/poi/12/poi/1/temp/p.jpg".
            newSubDir += File.separator + "1" + File.separator + "temp" + File.separator + mediaName;
            File newTemp = new File(finalCachePath + File.separator + newSubDir);
            if (!newTemp.exists() || newTemp.isDirectory() || !newTemp.canRead()) {
                newTemp = null;
            } else
                return newTemp;

            // Last resort: the bare name directly under the RESTImageCache root.
            String cachePath = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";
            File reserveFile = new File(cachePath + File.separator + mediaName);
            if (!reserveFile.exists() || reserveFile.isDirectory() || !reserveFile.canRead()) {
                reserveFile = null;
            } else
                return reserveFile;
        }
        return null;
    }

    /**
     * The maps are checked in a fixed order (city, city language, hotel, hotel language, city
     * ads), and the first that holds the bare name decides the directory; for example, "img/p.jpg"
     * found only in hotelLangMediaUrls, with hotel 7 and language "en", gives storage/hotel_7_en.
     * A null mediaId throws at lastIndexOf, so callers check for empty names first.
     */
    public static String getMediaPath(String mediaId) {

        int idx = mediaId.lastIndexOf("/");
        String mediaName;
        if(idx > 0)
            mediaName = mediaId.substring(idx+1);
        else
            mediaName = mediaId;
        AppDataContainer container = AppData.getInstance().getContainer();
        String bestFrom = null;
        String position = null;
        if (container != null) {
            if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(mediaName)) {
                position = "city_" + AppPreferences.getInstance().getDestinationId();
            } else if (container.cityLangMediaUrls != null && container.cityLangMediaUrls.containsKey(mediaName)) {
                position = "city_" + AppPreferences.getInstance().getDestinationId() + "_" + AppPreferences.getInstance().getDestinationLanguage();
            } else if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(mediaName)) {
                position = "hotel_" + AppPreferences.getInstance().getHotelId();
            } else if (container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(mediaName)) {
                position = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
            } else if (container.cityadsMediaUrls != null && container.cityadsMediaUrls.containsKey(mediaName)) {
                position = "cityads_" + AppPreferences.getInstance().getDestinationId();
            }

            if (position != null)
                bestFrom = DeviceUtils.getStoragePath() + File.separator + position;
        }

        // Fallback when the container is missing or no map holds the name: "poi/12/p.jpg" gives
        // storage/RESTImageCache/poi/12.
        if (bestFrom == null) {
            bestFrom = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache" + File.separator;
            // The file name is cut off so the result is a directory; with no usable slash the
            // whole id is appended, so "p.jpg" gives storage/RESTImageCache/p.jpg.
            if(idx > 0)
                mediaId = mediaId.substring(0, idx);
            bestFrom += mediaId;
        }
        new StringBuilder().append("getMediaPath(").append(mediaId).append(") -> ").append(bestFrom).toString();
        return bestFrom;
    }

    /**
     * Uses the same map order as getMediaPath, so a name's local directory and its remote location
     * come from the same map. The result is the map's value with the bare name appended; for
     * example, "city/3/" plus "p.jpg" gives "city/3/p.jpg". It is null when the container is
     * missing or no map holds the name.
     */
    public static String getMediaRemoteUrl(String mediaId) {

        int idx = mediaId.lastIndexOf("/");
        String mediaName;
        if(idx > 0)
            mediaName = mediaId.substring(idx+1);
        else
            mediaName = mediaId;

        AppDataContainer container = AppData.getInstance().getContainer();
        String remote_url = null;
        if (container != null) {
            if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(mediaName)) {
                remote_url = container.cityMediaUrls.get(mediaName) + mediaName;
            } else if (container.cityLangMediaUrls != null && container.cityLangMediaUrls.containsKey(mediaName)) {
                remote_url = container.cityLangMediaUrls.get(mediaName) + mediaName;
            } else if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(mediaName)) {
                remote_url = container.hotelMediaUrls.get(mediaName) + mediaName;
            } else if (container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(mediaName)) {
                remote_url = container.hotelLangMediaUrls.get(mediaName) + mediaName;
            } else if (container.cityadsMediaUrls != null && container.cityadsMediaUrls.containsKey(mediaName)) {
                remote_url = container.cityadsMediaUrls.get(mediaName) + mediaName;
            }
        }
        new StringBuilder().append("getMediaRemoteUrl(").append(mediaId).append(") -> ").append(remote_url).toString();
        return remote_url;
    }


    // Replaces the directory that holds the file with "temp": a/b/name -> a/temp/name
    public static String getTempName(String mediaId) {
        String tempPath ;
        int startLast = mediaId.lastIndexOf("/");
        String mediaName;
        // Fewer than two separators after index 0 leave the name unchanged: "b/name" and "/b/name"
        // are returned as they are.
        if (startLast > 0) {
            mediaName = mediaId.substring(startLast+1);
            tempPath = mediaId.substring(0, startLast);
            startLast = tempPath.lastIndexOf("/");
            if (startLast > 0) {
                return tempPath.substring(0, startLast) + "/temp/" + mediaName;
            } else {
                return mediaId;
            }
        }
        else
            return mediaId;
    }

    /**
     * Unlike the other overloads, it checks neither network availability nor the not-found record,
     * and it reports nothing back to the caller.
     */
    public static void loadDrawableIntoCacheAndImageSwitcher(String name, ImageSwitcher pictureView, Activity activity, boolean fadeIn,
                                          String url, TextView loadingText, View enclosure, float density) {
        ImageRequest imageRequest = new ImageRequest(remoteUrl, pictureView, name, url,loadingText, enclosure,density);
        HandlerThread handlerThread;
        Handler handler;
        // Each request gets its own thread, and the UUID keeps thread names distinct; the thread
        // is handed to the ImageDownloader together with the request.
        handlerThread = new HandlerThread("HandlerThread_random_" + UUID.randomUUID().toString());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new ImageDownloader(handlerThread, imageRequest, activity, fadeIn));
    }

    /**
     * Returns false without starting anything when the device is offline or AppData already
     * records the request URL as not found on the server; true only means a download was queued.
     */
    public static boolean loadDrawableIntoCacheAndImageSwitcher(String name, ImageSwitcher imageView, Activity activity, boolean fadeIn) {
        if(!DeviceUtils.isNetworkAvailable())
            return false;
        ImageRequest imageRequest = new ImageRequest(remoteUrl, imageView, name);
        if(AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return false;
        HandlerThread handlerThread;
        Handler handler;
        handlerThread = new HandlerThread("HandlerThread_random_" + UUID.randomUUID().toString());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new ImageDownloader(handlerThread, imageRequest, activity, fadeIn));
        return true;
    }

    /**
     * ImageView counterpart of the ImageSwitcher overload, with the same checks and its own
     * HandlerThread.
     */
    public static boolean loadDrawableIntoCacheAndImageView(String name, ImageView imageView, Activity activity, boolean fadeIn) {
        new StringBuilder().append("loadDrawableIntoCacheAndImageView(").append(name).append(",").append(imageView).append(")");
        if(!DeviceUtils.isNetworkAvailable())
            return false;
        ImageRequest imageRequest = new ImageRequest(remoteUrl, imageView, name);
        if(AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return false;
        HandlerThread handlerThread;
        Handler handler;
        handlerThread = new HandlerThread("HandlerThread_random_" + UUID.randomUUID().toString());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new ImageDownloader(handlerThread, imageRequest, activity, fadeIn));
        return true;
    }

    /**
     * Same checks, but the request runs through an ImageDownloadTask instead of a dedicated
     * HandlerThread.
     */
    public static boolean loadDrawableIntoCacheAndImageView(String name, ImageView imageView) {
        new StringBuilder().append("loadDrawableIntoCacheAndImageView(").append(name).append(",").append(imageView).append(")");
        if (!DeviceUtils.isNetworkAvailable())
            return false;
        ImageRequest imageRequest = new ImageRequest(remoteUrl, imageView, name);
        if (AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return false;

        new ImageDownloadTask().execute(imageRequest);
        return true;
    }

    /**
     * The caller's drawable map travels inside the request to the download task.
     */
    public static boolean loadDrawableIntoCacheAndImageView(String name, ImageView imageView, Map<String, Drawable> cacheMap) {
        new StringBuilder().append("loadDrawableIntoCacheAndImageView(").append(name).append(",").append(imageView).append(")");
        if (!DeviceUtils.isNetworkAvailable())
            return false;
        ImageRequest imageRequest = new ImageRequest(remoteUrl, imageView, name, cacheMap);
        if (AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return false;

        new ImageDownloadTask().execute(imageRequest);
        return true;
    }

    /**
     * Differs from loadDrawableOnBackground(name, imageView) only in the ImageRequest constructor
     * it uses; both run through ImageDownloadTask.
     */
    public static void loadDrawableNotOnBackground(String name, ImageView imageView) {
        if (!DeviceUtils.isNetworkAvailable())
            return;
        ImageRequest imageRequest = new ImageRequest(name, imageView);
        if (AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return;
        new ImageDownloadTask().execute(imageRequest);

    }


    public static void loadDrawableOnBackground(String name, ImageView imageView) {
        if (!DeviceUtils.isNetworkAvailable())
            return;
        ImageRequest imageRequest = new ImageRequest(name, imageView, (byte) 0);
        if (AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return;
        new ImageDownloadTask().execute(imageRequest);
    }

    /**
     * loadOriginal selects the base: with it, the base equals remoteUrl; without it, the bare host
     * is used.
     */
    public static void loadDrawableOnBackground(String name, LinearLayout layout, ImageView imageView, boolean from_rest, boolean is_cyrotia, boolean loadOriginal) {
        if (!DeviceUtils.isNetworkAvailable())
            return;
        String url = "https://content.example";
        if(loadOriginal)
            url += "/pub";
        ImageRequest imageRequest = new ImageRequest(url, layout, imageView, name, from_rest, is_cyrotia);
        if (AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return;
        new ImageDownloadTask().execute(imageRequest);
    }

    /**
     * Same as the six-argument overload, with the map view, city and callback carried in the
     * request for the task to use.
     */
    public static void loadDrawableOnBackground(String name, LinearLayout layout, ImageView imageView, boolean from_rest, boolean is_cyrotia, boolean loadOriginal, ChooseDestinationMapView map, City city, CityDrawableCallback callback) {
        if (!DeviceUtils.isNetworkAvailable())
            return;
        String url = "https://content.example";
        if(loadOriginal)
            url += "/pub";
        ImageRequest imageRequest = new ImageRequest(url, layout, imageView, name, from_rest, is_cyrotia, map, city, callback);
        if (AppData.isNotFoundOnServer(imageRequest.getUrl()))
            return;
        new ImageDownloadTask().execute(imageRequest);
    }

    /**
     * Skips both the network check and the not-found check, so the task always runs.
     */
    public static void loadDrawableOnBackground2(String name, LinearLayout layout, ImageView imageView, boolean from_rest, boolean is_cyrotia, boolean loadOriginal) {
        String url = "https://content.example";
        if(loadOriginal)
            url += "/pub";
        ImageRequest imageRequest = new ImageRequest(url, layout, imageView, name, from_rest, is_cyrotia);
        new ImageDownloadTask().execute(imageRequest);
    }

    /**
     * Only cached files can yield a descriptor, so it returns null when the file is not cached;
     * selectedFrom is ignored. The stream is kept in descriptorStream and is replaced on the next
     * call.
     */
    @Override
    public FileDescriptor getFileDescriptor(ResourceType selectedFrom, String fileName) throws IOException {
        FileInputStream inputStream = getCachedFileInputStream(fileName);
        if(inputStream != null)
            return (descriptorStream = inputStream).getFD();
        return null;
    }

    @Override
    public InputStream getInputStream(ResourceType selectedFrom, String fileName) throws IOException {
        new StringBuilder().append("getInputStream(").append(selectedFrom).append(",").append(fileName).append(")");
        // Delegates to the full chain with boolFromRest set to false.
        return getInputStream(selectedFrom, fileName, false);
    }

    @Override
    public InputStream getInputStream(ResourceType selectedFrom, String name, ImageView imageView) throws IOException {
        if (imageView == null)
            return getInputStream(selectedFrom, name);

        if(name == null || name.isEmpty())
            return null;
        InputStream stream = findFileInCache(name);
        if(stream != null)
            return stream;
        return new CachedInputStream();
    }

    @Override
    public InputStream getInputStream(ResourceType selectedFrom, String name, boolean boolFromRest) throws IOException {
        new StringBuilder().append("getInputStream(").append(selectedFrom).append(",").append(name).append(",").append(boolFromRest).append(")");
        if (name == null || name.isEmpty()) {
            return null;
        }

        int idx_slash = name.lastIndexOf("/");
        String mediaName;
        if(idx_slash > 0)
            mediaName = name.substring(idx_slash + 1);
        else
            mediaName = name;
        String finalCachePath;
        File file = null;
        finalCachePath = getMediaPath(name);
        file = getMediaFile(mediaName, finalCachePath);
        FileInputStream inputStream = null;
        if (file != null)
            inputStream = new FileInputStream(file);
        // When offline, it goes straight to the chain without trying any network request.
        if (inputStream != null)
            return inputStream;
        else if(!DeviceUtils.isNetworkAvailable())
            return next != null ? next.getInputStream(selectedFrom, name) : null;

        try {
            // openStream runs on the calling thread, so the thread policy is set to permit
            // everything, which lets network access pass StrictMode checks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(policy);
            URL img_value = new URL(remoteUrl + "/" + RemoteUrlAccessProvider.getMediaRemoteUrl(name));
            return img_value.openStream();

        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
//          Try to load from tempUrl
            try {
                // Retries the remote server with the temp form of the full name; for example,
                // "poi/12/p.jpg" gives remoteUrl + "/poi/temp/p.jpg".
                InputStream inputStream1 = new URL(remoteUrl + "/" + getTempName(name)).openStream();
                if(inputStream1 != null) {
                    return inputStream1;
                }

            } catch (Exception f) {
                // The chain is consulted only after both remote attempts fail; with no next
                // provider, the method falls through to null.
                if (next != null) {
                    return next.getInputStream(selectedFrom, name);
                }
            }
        }
        return null;
    }

    @Override
    public Uri getUri(ResourceType resourceType, String name) {
        Uri returnUri;

        try {
            URL url = new URL(name);
            URI uri = url.toURI();
            returnUri = Uri.parse(uri.toString());
            return returnUri;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return Uri.parse("");
    }

    /**
     * Uses the first regular file in the cache directory for the name's prefix as the cached
     * version of a city image. If the requested name does not contain that file's name, the cache
     * is treated as stale and the whole directory is deleted; for example, a request for
     * "city/5/img_v2.jpg" with "img_v1.jpg" cached clears city/5. Every miss returns a new
     * CachedInputStream, never null.
     */
    public InputStream getInputStreamFromCityImageAvailableInCache(String name) {
        String mediaPath = null;
        int idx = name.lastIndexOf("/");
        mediaPath = DeviceUtils.getStoragePath()
                + File.separator + "RESTImageCache"
                + File.separator;
        if(idx > 0)
            mediaPath += name.substring(0, idx);
        else
            mediaPath += name;

        try {

            File cacheDirectory = new File(mediaPath);
            if(!cacheDirectory.exists())
                return new CachedInputStream();

            File file;

            // For tablet names, only cached files whose names contain "tablet" count, so a phone
            // image in the same directory is skipped.
            boolean flagIsTablet = false;
            if(name.contains("tablet"))
                flagIsTablet = true;

            File[] listOfFiles = cacheDirectory.listFiles();
            if (listOfFiles == null)
                return new CachedInputStream();
            String finalFileName = null;
            // listFiles gives no fixed order, so with several matching files the choice depends on
            // the file system.
            for (File anotherFile : listOfFiles) {
                if(anotherFile.isDirectory())
                    continue;
                if(!flagIsTablet || anotherFile.getName().contains("tablet")) {
                    finalFileName = anotherFile.getName();
                    break;
                }
            }

            if (finalFileName != null) {
                // The cached file is outdated: drop the whole directory
                if (!name.contains(finalFileName)) {
                    deleteDir(cacheDirectory);
                    return new CachedInputStream();
                }
            } else{
//          No images in the cache
                return new CachedInputStream();
            }

            // The directory part is rebuilt from the name's prefix, bypassing getMediaPath and its
            // maps.
            file = getMediaFile(finalFileName, mediaPath);
            if (file != null)
                return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "File not found: " + mediaPath, e);
        }
        return new CachedInputStream();
    }

    /**
     * Looks only under the RESTImageCache root, because getMediaFile keeps just the bare file
     * name; any exception is swallowed and gives null.
     */
    public InputStream getInputStreamFromRESTForResourceAsIs(String name) {
        String mediaPath = DeviceUtils.getStoragePath()
                + File.separator + "RESTImageCache";

        try {
            File file = getMediaFile(name, mediaPath);
            if (file != null)
                return new FileInputStream(file);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Like the ImageView overload of getInputStream, but the directory comes straight from the
     * name's prefix under RESTImageCache rather than from getMediaPath's maps; a miss gives a new
     * CachedInputStream.
     */
    public InputStream getInputStreamFromImageCache(ResourceType selectedFrom, String name, ImageView imageView) throws IOException {
        if (imageView == null)
            return getInputStream(selectedFrom, name);

        if(name == null || name.isEmpty())
            return null;
        String mediaPath = null;
        int idx = name.lastIndexOf("/");
        mediaPath = DeviceUtils.getStoragePath()
                + File.separator + "RESTImageCache"
                + File.separator;
        if(idx > 0)
            mediaPath += name.substring(0, idx);
        else
            mediaPath += name;

        try {

            File file = getMediaFile(name, mediaPath);
            if (file != null)
                return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "File not found: " + mediaPath, e);
        }
        return new CachedInputStream();
    }
}
