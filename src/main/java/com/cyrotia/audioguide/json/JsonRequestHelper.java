package com.cyrotia.audioguide.json;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsFactory;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.AdvertisementDAO;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DbMetaDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.MapPropertyDoc;
import com.cyrotia.mtg.model.json.MediaDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.FileUtils;

/**
 * Loads city, cityads and hotel lite databases, named "<type>_<id>[_<lang>]_<timestamp>.sqlite" in
 * DeviceUtils.getFilesDirPath(), into JsonDocs, and downloads their media. A trailing "_" marks a file
 * still loading, and a stop.txt in a folder halts its downloads.
 */
public class JsonRequestHelper {
	/**
	 * Values and prefixes of the objid column in each database's document table; readLite and its
	 * variants match rows against them with equals or startsWith, so changing a constant changes
	 * which rows are parsed.
	 */
	public final static String POI = "poi";
	private final static String MEDIA = "media";
	private final static String MEDIA_V2 = "media_v2";
	private final static String SIMPLEROUTE = "simpleroute-";
	public final static String INFO = "info";
	private final static String MAPINFO = "mapinfo";
	private final static String NODE_INDEX = "nodeIndex";
	private final static String METEO = "meteo";
	private final static String CROWD_INFO = "crowdInfo";
	private final static String DB_META_DOC = "dbMetaDoc";
	private final static String ADS_SETTINGS = "adsSettings";
	/**
	 * The banner id is the objid with this prefix removed, so "bannerContent_abc" becomes "abc";
	 * the main query of readLite skips these rows by the same text.
	 */
	private final static String BANNERCONTENT = "bannerContent_";
	private final static String FILTER_POI_CACHE = "filterPoiCache";
	private final static String FILTER_ADS_NODE_CACHE = "filterAdsNodeCache";

	private static final String TAG = "JsonRequestHelper";

	/**
	 * Created lazily, with three threads, by the first non-refresh fill that has a hotel, and then
	 * reused; it runs the hotel, city and cityads loaders side by side.
	 */
	private static ExecutorService mExecutor;

	/**
	 * Progress remembered between calls of checkDownloadPercentage. It is stored only when no ads
	 * name is passed and the city name contains one fixed id; a later call that passes an ads name
	 * averages its own percentage with it, and a result of 100 resets it to zero.
	 */
	private static int percentOfFakeCity;

	/**
	 * Hidden node ids taken from the hotel's info doc. These four static sets are cleared, filled,
	 * copied into the DAOs and cleared again inside the synchronized fillAppDataContainer, at the
	 * start of every run that gets past the early exits and again after the container is built.
	 */
	private static final Set<String> nodesBlackSet = new HashSet<String>();
	private static final Set<String> poisBlackSet = new HashSet<String>();
	private static final Set<String> adsBlackSet = new HashSet<String>();
	private static final Set<String> nodesFiltersBlackSet = new HashSet<String>();

	// city id -> true once loading of its lite databases has ended
	public static volatile Map<String, Boolean> isLoadLiteCompleted = new HashMap<String, Boolean>();
	/**
	 * Last city doc per destination id, filled by fillAppDataContainer and
	 * downloadCityBasesAndFiles; downloadCityBasesAndFiles skips loading when both this map and
	 * the ads map hold an entry for the city.
	 */
	public static volatile Map<String, JsonDoc> jDocForCitiesMap = new HashMap<>();
	/**
	 * Last cityads doc per destination id; written only when an ads doc was found.
	 */
	public static volatile Map<String, JsonDoc> jDocForCitiesAdsMap = new HashMap<>();
	/**
	 * Last hotel doc per hotel id, written by fillAppDataContainer when a hotel doc was loaded.
	 */
	public static volatile Map<String, JsonDoc> jDocForHotelsMap = new HashMap<>();

	/**
	 * Accepts names that do not end in "_", which are files whose download has finished; any other
	 * file in the folder, such as stop.txt, passes as well and is counted as loaded.
	 */
	private static final FilenameFilter loadedFilesFilter = (dir, name) -> {
		if (name.endsWith("_")) {
			return false;
		}
		return true;
	};

	/**
	 * The opposite filter: only files still being written, whose name carries the trailing "_"
	 * that is removed on completion.
	 */
	private static final FilenameFilter fnfNotLoaded = (dir, name) -> {
		if (name.endsWith("_")) {
			return true;
		}

		return false;
	};

	/**
	 * Per city name, how many consecutive calls saw the same nonzero number of empty in-progress
	 * files; this is used to decide that the remaining downloads are stuck.
	 */
	private static final ConcurrentHashMap<String, Integer> auxCountMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Per city name, the number of empty in-progress files seen on the previous call, compared
	 * with the current count to grow or reset the counter above.
	 */
	private static final ConcurrentHashMap<String, Integer> auxPrevsMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * @param absFolder		absolute path of folder
	 * @return				download progress in percent
	 */
	public static int checkDownloadPercentage(final String absFolder, final String nameCity, final Map<String, String> mediaUrlsCity,
			final Map<String, String> bannerUrls, final String nameCityAds, final Map<String, String> mediaUrlsCityAds, 
			final Map<String, String> mediaUrlsHotel, final String nameHotel, final Map<String, String> mediaUrlsAux) {
		// The expected total is the sum of the sizes of all given URL maps, with a null map
		// counting as zero; it is compared with the count of finished files found on disk below.
		int totalFiles = 0;
		if (mediaUrlsCity != null) {
			totalFiles += mediaUrlsCity.size();
		}
		if (bannerUrls != null) {
			totalFiles+= bannerUrls.size();
		}
		if (mediaUrlsCityAds != null) {
			totalFiles += mediaUrlsCityAds.size();
		}
		if (mediaUrlsHotel != null) {
			totalFiles += mediaUrlsHotel.size();
		}
		if (mediaUrlsAux != null) {
			totalFiles += mediaUrlsAux.size();
		}
		
		int callerFiles = 0;
		// Finished files are counted in folders named after the objects inside absFolder; when
		// absFolder does not exist, the count stays zero.
		File f = new File(absFolder);
		if (f.exists()) {
			if (nameCity != null) {
				// The common folder is the name with its last "_" part cut off, so "city_42_en"
				// gives "city_42" for media shared by all languages, while the full name is the
				// language folder; this matches the layout prepareDownloadMedia creates.
				File fCity = new File(f.getAbsolutePath() + "/" + nameCity.substring(0, nameCity.lastIndexOf('_')));
				if (fCity.exists() && fCity.list(loadedFilesFilter) != null) {
					callerFiles += fCity.list(loadedFilesFilter).length;
				}
				File fMediaCity = new File(f.getAbsolutePath() + "/" + nameCity);
				if (fMediaCity.exists() && fMediaCity.list(loadedFilesFilter) != null) {
					callerFiles += fMediaCity.list(loadedFilesFilter).length;
				}
			}
			if (nameHotel != null) {
				File fMediaHotel = new File(f.getAbsolutePath() + "/" + nameHotel);
				if (fMediaHotel.exists() && fMediaHotel.list(loadedFilesFilter) != null) {
					callerFiles += fMediaHotel.list(loadedFilesFilter).length;
				}
			}
			if (nameCityAds != null) {
				// The ads folders follow the same common-plus-full-name layout as the city.
				File fCityAds = new File(f.getAbsolutePath() + "/" + nameCityAds.substring(0, nameCityAds.lastIndexOf('_')));
				if (fCityAds.exists() && fCityAds.list(loadedFilesFilter) != null) {
					callerFiles += fCityAds.list(loadedFilesFilter).length;
				}
				
				File fMediaCityAds = new File(f.getAbsolutePath() + "/" + nameCityAds);
				if (fMediaCityAds.exists() && fMediaCityAds.list(loadedFilesFilter) != null) {
					callerFiles += fMediaCityAds.list(loadedFilesFilter).length;
				}
			}
		}
		
		// With an ads name, the result may be blended with the remembered percentage instead of
		// going through the stall check further down.
		if (nameCityAds != null) {
			if (callerFiles == totalFiles) {
				// All files are done but a remembered percentage exists, so the midpoint towards
				// 100 is returned while it stays under 95. With 60 remembered this gives 80; with
				// 90 it gives 95, so the memory is cleared and 100 is returned.
				if (percentOfFakeCity > 0) {
					int newPercent = (percentOfFakeCity + 100) / 2;
					if (newPercent < 95) {
						return newPercent;
					}
				}
				percentOfFakeCity = 0;
				return 100;
			}
			
			// The real percentage is truncated to an int; for example, 30 of 40 files gives 75.
			int realPercent = (int) (((float) callerFiles / totalFiles) * 100f);
			if (percentOfFakeCity <= 0) {
				return realPercent;
			}
			
			// mix with the percentage remembered from the earlier download
			int newPercent = (realPercent + percentOfFakeCity) / 2;
			// For example, a real 40 and a remembered 80 give 60.
			return newPercent;
		}
		
		// Without an ads name, a complete count ends the check at once.
		if (callerFiles == totalFiles) {
			return 100;
		}
		
		int realPercent = (int) (((float) callerFiles / totalFiles) * 100f);
		
		// For the one fixed id, the real percentage is remembered for a later ads call and the
		// stall check starts at 95; for any other city the memory is cleared and the check starts
		// at 99.
		int maxPercentOfFakeCity;
		if (nameCity.contains("6013cb190c0ab3a3829adfdc")) {
			percentOfFakeCity = realPercent;
			maxPercentOfFakeCity = 95;
		} else {
			percentOfFakeCity = 0;
			maxPercentOfFakeCity = 99;
		}
		
		// Below the threshold, the stall counters of this city are reset, so the stall check
		// starts fresh once the download gets near its end.
		if (realPercent < maxPercentOfFakeCity) {
			auxCountMap.put(nameCity, 0);
			auxPrevsMap.put(nameCity, 0);
			
			return realPercent;
		}
		
		// almost done: count the files that stay empty between calls
		if (auxCountMap.get(nameCity) == null) {
			auxCountMap.put(nameCity, 0);
		}
		if (auxPrevsMap.get(nameCity) == null) {
			auxPrevsMap.put(nameCity, 0);
		}
		
		// Names of stuck files are collected only once the counter has passed 5, so they are ready
		// by the time the report below fires.
		List<String> notFoundFiles = new ArrayList<String>();
		int callerEmpties = 0;
		File fCity = new File(f.getAbsolutePath() + "/" + nameCity.substring(0, nameCity.lastIndexOf('_')));
		if (fCity.exists()) {
			// Only in-progress files are listed, and only zero-length ones count as empty; a
			// partly written file shows progress and is not counted.
			File[] arrayCity = fCity.listFiles(fnfNotLoaded);
			for (File fac : arrayCity) {
				if (fac.length() == 0) {
					callerEmpties++;
					if (auxCountMap.get(nameCity) != null && auxCountMap.get(nameCity) > 5) {
						notFoundFiles.add(""+nameCity.substring(0, nameCity.lastIndexOf('_')) + "/" + fac.getName());
					}
				} 
			}
		}
		
		File fMediaCity = new File(f.getAbsolutePath() + "/" + nameCity);
		if (fMediaCity.exists()) {
			File[] arrayCityMedia = fMediaCity.listFiles(fnfNotLoaded);
			for (File fmc : arrayCityMedia) {
				if (fmc.length() == 0) {
					callerEmpties++;
					if (auxCountMap.get(nameCity) != null && auxCountMap.get(nameCity) > 5) {
						notFoundFiles.add("" + nameCity + "/" + fmc.getName());
					}
				} 
			}
		}
		
		if (nameHotel != null) {
			File fMediaHotel = new File(f.getAbsolutePath() + "/" + nameHotel);
			if (fMediaHotel.exists()) {
				File[] arrayHotelMedia = fMediaHotel.listFiles(fnfNotLoaded);
				for (File fmh: arrayHotelMedia) {
					if (fmh.length() == 0) {
						callerEmpties++;
						if (auxCountMap.get(nameCity) != null && auxCountMap.get(nameCity) > 5) {
							notFoundFiles.add("" + nameHotel + "/" + fmh.getName());
						}
					}
				}
			} 
		}
		
		// The same nonzero empty count as the last call adds one stalled call; any change, or no
		// empty files, resets the counter and stores the new count. Example: counts 3, 3, 3 on
		// three calls leave the counter at 2, since the first call only records the count.
		if (auxPrevsMap.get(nameCity) == callerEmpties && callerEmpties > 0) {
			auxCountMap.put(nameCity, auxCountMap.get(nameCity)+1); 
		} else {
			auxCountMap.put(nameCity, 0);
			auxPrevsMap.put(nameCity, callerEmpties);
		}
		
		// The number of stalled calls tolerated before giving up: 7 normally, 14 for the fixed id.
		int found7 = 7;
		// this object gets more checks before its missing files are reported
		if (nameCity.contains("6013cb190c0ab3a3829adfdc")) { 
			found7 = 14;
		}
		// Once the counter exceeds the limit, the stuck names are posted as entries "FileNotFound
		// 0", "FileNotFound 1" and so on, and 100 is reported so the caller stops waiting. With
		// the limit 7 this takes nine calls in a row with the same empty count.
		if (auxCountMap.get(nameCity) > found7) {
			Map<String, String> map = new HashMap<String, String>();
			int count = 0;
			for (String s: notFoundFiles) {
				map.put("FileNotFound " + count, s);
				count++;
			}
			AGActionBarActivity.postAnyLog(map);
			
			percentOfFakeCity = 0;
			return 100;
		}
		return realPercent;
	}

	/**
	 * Reports true when every key of mediaUrls has a file of that name in the folder, and also for
	 * a null map. Because it goes through getMediaURLs4Downloaded, every other file in the folder,
	 * in-progress "_" files and stop.txt included, is deleted as a side effect.
	 */
	public static boolean checkMediaIsDownloaded(Map<String, String> mediaUrls, File mediaFolder) {
		Map<String, String> notDownloaded = getMediaURLs4Downloaded(mediaUrls, mediaFolder);
		
		return notDownloaded.isEmpty();
	}
	
	public static void cleanMediaDb(String fromFolder, String dbFileName) {
		// Only names of the form type_id_lang have language folders; for "city_42_en", folders of
		// other languages such as "city_42_de" are deleted outright, while "city_42" and
		// "city_42_en" stay.
		if (dbFileName.split("_").length == 3) {
			deleteOtherLanguage(fromFolder, dbFileName, true);
		}
	}
	
	/**
	 * Gunzips the stream into a file of the given name in the files folder and returns it. A
	 * ZipException, raised for data that is not valid gzip, is passed to the caller; any other
	 * error is logged and gives null, and both streams are closed in every case.
	 */
	private static File decompress(InputStream is, String fileName) throws ZipException {
		GZIPInputStream gzin = null;
		FileOutputStream fos = null;

		try {
			byte[] buf = new byte[1024];
			gzin = new GZIPInputStream(is);
			int bytes = 0;
			File file = new File(DeviceUtils.getFilesDirPath(), fileName);

			fos = new FileOutputStream(file);
			while ((bytes = gzin.read(buf)) > 0) {
				fos.write(buf, 0, bytes);
			}

			return file;
		} catch (ZipException e) {
			throw e;
		} catch (Exception e) {
			AppLog.error(TAG,"decompress error",e);
		} finally {
			if (gzin != null) {
				try {
					gzin.close();
				} catch (IOException e) {
					AppLog.error(TAG,"decompress error",e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					AppLog.error(TAG,"decompress error",e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Walks startDir recursively and deletes every file except those named ignoreFile, which are
	 * kept at any depth; directories themselves stay. A file that cannot be deleted now is
	 * scheduled for deletion when the VM exits.
	 */
	private static void deleteFiles(final File startDir, final String ignoreFile) {
		File[] arrayPoi = startDir.listFiles();
		if (arrayPoi != null && arrayPoi.length > 0) {
			for (int j = 0; j < arrayPoi.length; j++) {
				if (arrayPoi[j].isDirectory()) {
					deleteFiles(arrayPoi[j], ignoreFile);
				} else {
					if (ignoreFile != null && arrayPoi[j].getName().equals(ignoreFile)) {
						// the ignored file (stop.txt) is kept
					} else {
						if (!arrayPoi[j].delete()) {
							arrayPoi[j].deleteOnExit();
						}
					}
				}
			} 
		}
	}
	
	/**
	 * With isDelete, the folder itself is removed, which File.delete can do only once deleteFiles
	 * has emptied it. Otherwise a stop.txt marker is created, which downloadFile and downloadFiles
	 * check around each transfer, so running downloads for the folder halt.
	 */
	private static void deleteOrStopFolderDownload(final File folder, final boolean isDelete) {
		if (isDelete) {
			if (!folder.delete()) {
				folder.deleteOnExit();
			}
		} else {
			// create stop.txt file just to interrupt downloading for folder
			File fStop = new File(folder.getAbsolutePath() + "/stop.txt");
			try {
				if (!fStop.exists()) {
					fStop.createNewFile();
				}
			} catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * For "city_42_en", this selects folders of the same type but another object, such as "city_7"
	 * or "city_7_de", and leaves every folder starting with "city_42" alone. Each one is emptied
	 * and then removed or stopped according to isDelete; with isDelete false, its stop.txt is
	 * kept.
	 */
	private static void deleteOther(final String fromFolder, final String mediaDbName, final boolean isDelete) {
		String[] splitBySubscrible = mediaDbName.split("_");
		final String objType 		= splitBySubscrible[0];
		final String objTypeObjId 	= objType + "_" + splitBySubscrible[1];
		
		File fFolder = new File(fromFolder);
		if (!fFolder.exists()) {
			return;
		}
		
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && file.getName().startsWith(objType + "_") 
						&& !file.getName().startsWith(objTypeObjId);
			}
		};
		
		File[] arrFolder = fFolder.listFiles(fileFilter);
		if (arrFolder != null && arrFolder.length > 0) {
			for (int i = 0; i < arrFolder.length; i++) {
				deleteFiles(arrFolder[i], (isDelete) ? null : "stop.txt");
				deleteOrStopFolderDownload(arrFolder[i], isDelete);
			}
		}
	}
	
	/**
	 * Selects the other-language folders of the same object: for "city_42_en" it takes
	 * "city_42_de" but never the common "city_42" or the current "city_42_en". With isDelete
	 * false, the files are removed except stop.txt and a stop.txt is written, so downloads for the
	 * old language end while the folder remains.
	 */
	private static void deleteOtherLanguage(final String fromFolder, final String mediaDbName, final boolean isDelete) {
		String[] splitBySubscrible = mediaDbName.split("_");
		final String objTypeObjId 	= splitBySubscrible[0] + "_" + splitBySubscrible[1];

		File fFolder = new File(fromFolder);
		if (!fFolder.exists()) {
			return;
		}
		
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && !file.getName().equals(mediaDbName) 
						&& file.getName().startsWith(objTypeObjId) && !file.getName().equals(objTypeObjId);
			}
		};
		
		File[] arrFolder = fFolder.listFiles(fileFilter);
		if (arrFolder != null && arrFolder.length > 0) {
			for (int i = 0; i < arrFolder.length; i++) {
				deleteFiles(arrFolder[i], (isDelete) ? null : "stop.txt");
				deleteOrStopFolderDownload(arrFolder[i], isDelete);
			}
		}
	}
	
	/**
	 * Loads media-only city and cityads docs for any city id through getJsonDoc2, stores them in
	 * the static maps, marks the city as loaded and starts AppData's map timer. Nothing is marked
	 * when no city doc can be found, and any exception is only logged.
	 */
	public static void downloadCityBasesAndFiles(String cityId, String language) {
		try {
			JsonDoc jDoc = jDocForCitiesMap.get(cityId);
			JsonDoc jDocAds = jDocForCitiesAdsMap.get(cityId);
			
			// already loaded
			if (jDoc != null && jDocAds != null) {
				isLoadLiteCompleted.put(cityId, true);
				
				AppData.getInstance().startTimerForCityMap(cityId, language);
				
				return;
			}
			// Timestamps are looked up by database name without timestamp; a missing entry becomes
			// the empty string, which getJsonDoc2 treats as no known version.
			Map<String, String> timeStampsMap = AppPreferences.getInstance().getMap("latestLiteDbsTS");
					
			String cityName = "city_" + cityId + "_" + language;
			String cityTS = timeStampsMap.get(cityName) != null ? timeStampsMap.get(cityName) : "";
			jDoc = getJsonDoc2(cityId, language, cityTS, cityName, timeStampsMap);
			if (jDoc != null) {
				jDocForCitiesMap.put(cityId, jDoc);
					
				// The ads database has no language part in its name.
				String cityAdsName = "cityads_" + cityId; 
				String cityAdsTS = timeStampsMap.get(cityAdsName) != null ? timeStampsMap.get(cityAdsName) : "";
				jDocAds = getJsonDoc2(cityId, language, cityAdsTS, cityAdsName, timeStampsMap);
				
				if (jDocAds != null) {
					jDocForCitiesAdsMap.put(cityId, jDocAds);
				}
				
				// The city counts as loaded even when no ads doc was found.
				isLoadLiteCompleted.put(cityId, true);
				
				AppData.getInstance().startTimerForCityMap(cityId, language);
			}
		} catch (Exception e) {
			AppLog.wtf(TAG, "EXCEPTION LOADING CITY (cityId = " + cityId + ") " + e.getMessage());
		}
	}
	
	/**
	 * Takes one media entry: fileNameStripped is the local file name and fileSubFolder the remote
	 * path placed before it. downloadFiles passes its own argument as domainName, which appears
	 * only in log text, and the descriptor's base ending in "/pub" as domainRemoteFolder, which
	 * starts the URL.
	 */
	private static void downloadFile(final String domainName, final String domainRemoteFolder, 
			final String fileNameStripped, final String fileSubFolder, final File fMediaFolder) {
		final String fileFullPath = fMediaFolder.getAbsolutePath() + "/" + fileNameStripped;
		
		// Any key of AppData's isInterruptLoading that occurs in the target path and is set to
		// true cancels the download.
		for (String str: AppData.getInstance().isInterruptLoading.keySet()) {
			if (fileFullPath.contains(str) && AppData.getInstance().isInterruptLoading.get(str)) {
				return;
			}
		}
		
		File toGzip = new File(fileFullPath);
		boolean fileExists = toGzip.exists();
		File beingDownloaded = new File(fileFullPath + "_");
		boolean fileBeingDownloadedExists = beingDownloaded.exists();
		boolean stopExists = new File(fMediaFolder.getAbsolutePath() + "/stop.txt").exists();
		// do not download something that is already downloaded or is being downloaded
		if (!fileExists && !fileBeingDownloadedExists && !stopExists) {
			// The remote path is the entry's value followed by its key.
			String extendedFileNameStripped = fileSubFolder + fileNameStripped;
			boolean isGzipFound = downloadFile(domainName, domainRemoteFolder, extendedFileNameStripped, fMediaFolder);
			
			if (!isGzipFound) {
				// not found: try the same file in the "temp" folder
				int indexToCut = extendedFileNameStripped.lastIndexOf('/');
				// Replaces the last directory of the remote path with "temp", so "a/b/c/x.jpg"
				// becomes "a/b/temp/x.jpg". The retry writes to the same local name, since only
				// the part after the last "/" names the file.
				int newIndexToCut = extendedFileNameStripped.substring(0, indexToCut).lastIndexOf('/') + 1;
				String newRemotePathCut = extendedFileNameStripped.substring(0, newIndexToCut) + "temp" + extendedFileNameStripped.substring(indexToCut);
				
				downloadFile(domainName, domainRemoteFolder, newRemotePathCut, fMediaFolder);
			}
		}
	}
	
	/**
	 * Downloads domainRemoteFolder plus fileNameStripped into the media folder, naming the file
	 * after the last path segment plus "_" and dropping the "_" once the body is written. It
	 * returns false when loading is interrupted, the host is unknown, the server does not answer
	 * 200 or an IOException occurs, and false makes the caller try the "temp" path.
	 */
	private static boolean downloadFile(final String domainName, final String domainRemoteFolder, 
			final String fileNameStripped, final File fMediaFolder) {
		int startPositionFileName = fileNameStripped.lastIndexOf("/") + 1;
		String fileNameWithoutLongPath = fileNameStripped.substring(startPositionFileName, fileNameStripped.length());
		String fileCheckExistWithTmp = fMediaFolder.getAbsolutePath() + "/" + fileNameWithoutLongPath + "_";
		boolean isJustMediaFileFound = true;

		for (String str: AppData.getInstance().isInterruptLoading.keySet()) {
			if (fileCheckExistWithTmp.contains(str) && AppData.getInstance().isInterruptLoading.get(str)) {
				return false;
			}
		}
		
		try {
			URL url = new URL(domainRemoteFolder + fileNameStripped);
			HttpURLConnection connection;
			int responseCode;
			try {
				connection = (HttpURLConnection) url.openConnection();
				responseCode = connection.getResponseCode();
			} catch (UnknownHostException uhe) {
				// An unknown host returns before any file is created, so nothing is left on disk.
				return false;
			}
			File f = new File(fileCheckExistWithTmp);
			// The empty "_" file is created before the response code is checked, so a non-200
			// answer leaves a zero-length in-progress file behind. checkDownloadPercentage counts
			// such files as empty, and the existence checks in the caller skip the entry on later
			// passes.
			f.createNewFile();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try (InputStream inputStream = connection.getInputStream();
						FileOutputStream fo = new FileOutputStream(f)) {
					// Data is copied in chunks of up to 100000 bytes. On an IOException the
					// connection is closed and the error reaches the outer catch, which logs it
					// and returns false while the partial "_" file stays.
					byte data[] = new byte[100000];
					int count;
					while ((count = inputStream.read(data)) != -1) {
						fo.write(data, 0, count);
					}
				} catch (IOException e) {
					connection.disconnect();
					throw e;
				}
				// A stop.txt created during the transfer means the folder was halted, so the
				// finished file is discarded instead of renamed; the method still returns true.
				if (new File(fMediaFolder.getAbsolutePath() + "/stop.txt").exists()) {
					if (!f.delete()) {
						f.deleteOnExit();
					}
				} else {
					// drop the trailing "_" once the file is complete
					try {
						new File(fileCheckExistWithTmp).renameTo(new File(fileCheckExistWithTmp.substring(0, fileCheckExistWithTmp.length() - 1)));
					} catch (Exception e) {
						AppLog.error(TAG, "renameTo(" + fileCheckExistWithTmp + ") failed with exception", e);
						throw e;
					} catch (Error e) {
						AppLog.error(TAG, "renameTo(" + fileCheckExistWithTmp + ") failed with error", e);
						throw e;
					}
				}
			} else {
				// A missing file is reported to AppData and posted as a "FileNotFound" log entry
				// with the full URL.
				AppData.reportUrlNotFoundOnServer(domainRemoteFolder + fileNameStripped);
				Map<String, String> msgErr = new HashMap<String, String>();
				msgErr.put("FileNotFound", domainRemoteFolder + fileNameStripped);
				AGActionBarActivity.postAnyLog(msgErr);
				isJustMediaFileFound = false;
			}

			connection.disconnect();
		} catch (IOException e) {
			AppLog.error(TAG, domainName + " --> Exception!!! CANNOT DONLOAD FILE " + fileNameStripped, e);

			isJustMediaFileFound = false;
		}
		
		return isJustMediaFileFound;
	}
	
	/**
	 * Entries are fetched one after another on the calling thread. The loop stops before the next
	 * file as soon as the folder has a stop.txt, and the file in progress is then discarded by
	 * downloadFile's own check.
	 */
	public static void downloadFiles(final String domainRemoteFolder, final DownloadDescriptor ddi) {
		for (Map.Entry<String, String> mediaEntry : ddi.mediaFilesToDownload.entrySet()) {
			if (new File(ddi.mediaFolder.getAbsolutePath() + "/stop.txt").exists()) {
				break;
			}
			downloadFile(domainRemoteFolder, ddi.domainName, mediaEntry.getKey(), mediaEntry.getValue(), ddi.mediaFolder);
		}
	}
	
	/**
	 * Builds a new AppDataContainer for the destination and optional hotel held in the
	 * preferences. It returns null, leaving AppData's container as it was, when a required doc is
	 * missing or an exception occurs; on success AppData receives the container, and the stored
	 * timestamps and old databases are updated. Calls are synchronized, so the static black sets
	 * and the executor field are not used by two fills at once.
	 */
	public static synchronized AppDataContainer fillAppDataContainer(AppDataContainer oldADC, boolean mandatoryTakeFromServer, boolean isAutoRefresh) {	
		AppPreferences.getInstance().setLastTimeStartFillAppContainer(System.currentTimeMillis());
		
		AppDataContainer newADC = null;
		Intent intent = null;
		LocalBroadcastManager localBroadcastManager = null;
		try {
			// Status moves to PROCESSING here. The failure returns below set ERROR or mark the
			// container as updated, and the finally block sends the "APP_DATA_CONTAINER" local
			// broadcast on every non-refresh call, whatever the outcome.
			AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.PROCESSING);
			// True when there is no previous container or destination, or when a hotel is selected
			// but the previous container has no hotel info. It is passed as mandatoryReturnDoc,
			// which lets getJsonDoc fall back to older local databases even on a periodic refresh.
			boolean overwriteCityIfHotel = (oldADC == null || oldADC.destination == null) || 
					(AppPreferences.getInstance().getHotelId() != null && (oldADC.hotelInfo == null));
			
			JsonDoc jDocHotel = null;
			JsonDoc jDocCity = null;
			JsonDoc jDocCityAds = null;
			// Collects, per database name without timestamp, the timestamp of the copy actually
			// used; after success these go into "latestLiteDbsTS", and older files of each name
			// are deleted.
			Map<String, String> mustBeDeleted = new HashMap<String, String>();
			Map<String, String> timeStampsMap = AppPreferences.getInstance().getMap("latestLiteDbsTS");
			
			String cityName = "city_" + AppPreferences.getInstance().getDestinationId() + "_" + AppPreferences.getInstance().getDestinationLanguage();
			// A name never stored gets the empty string, which getJsonDoc treats as no known
			// version.
			String cityTS = timeStampsMap.get(cityName) != null ? timeStampsMap.get(cityName) : "";
			
			String cityAdsName = "cityads_" + AppPreferences.getInstance().getDestinationId(); 
			String cityAdsTS = timeStampsMap.get(cityAdsName) != null ? timeStampsMap.get(cityAdsName) : "";

			// The hotel name stays empty when no hotel is selected; the hotel loaders below run
			// only when getHotelId is not null.
			String hotelName = "";
			String hotelTS = "";
			
			if (AppPreferences.getInstance().getHotelId() != null) {
				hotelName = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
				hotelTS = timeStampsMap.get(hotelName) != null ? timeStampsMap.get(hotelName) : "";
				
				// On a periodic refresh the hotel is loaded alone on this thread; otherwise hotel,
				// city and ads are loaded in parallel.
				if (isAutoRefresh) {
					jDocHotel = getJsonDoc(hotelTS, hotelName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, overwriteCityIfHotel);
				} else {
					if (mExecutor == null) {
						mExecutor = Executors.newFixedThreadPool(3); 
					}
					
					// City and ads are always asked with mandatoryReturnDoc true, the hotel with
					// overwriteCityIfHotel. Each loader fills its own mustBeDeleted map, merged
					// below, so the worker threads never write to a shared HashMap.
					Future<HotelCallableResult> fHotel = mExecutor.submit(new HotelCallable(hotelTS, hotelName, mandatoryTakeFromServer, isAutoRefresh, overwriteCityIfHotel));
					Future<CityCallableResult> fCity = mExecutor.submit(new CityCallable(cityTS, cityName, mandatoryTakeFromServer, isAutoRefresh, true));
					Future<CityAdsCallableResult> fCityAds = mExecutor.submit(new CityAdsCallable(cityAdsTS, cityAdsName, mandatoryTakeFromServer, isAutoRefresh, true));
					
					// block until all three results return or there is an exception
					HotelCallableResult hotelCallableResult = fHotel.get();
					// An exception inside a loader comes out of get as an ExecutionException,
					// which ends in the outer catch and returns null.
					jDocHotel = hotelCallableResult.hotel;
					mustBeDeleted = hotelCallableResult.mustBeDeleted;
					CityCallableResult cityCallableResult = fCity.get();
					jDocCity = cityCallableResult.city;
					mustBeDeleted.putAll(cityCallableResult.mustBeDeleted);
					CityAdsCallableResult cityAdsCallableResult = fCityAds.get();
					jDocCityAds = cityAdsCallableResult.cityAds;
					mustBeDeleted.putAll(cityAdsCallableResult.mustBeDeleted);
				}
			}
			
			// With a hotel doc, the parallel path already has city and ads; only a refresh still
			// needs them, and then both are forced to return a doc.
			if (jDocHotel != null) {
				if (isAutoRefresh) {
					jDocCity = getJsonDoc(cityTS, cityName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, true);
					jDocCityAds = getJsonDoc(cityAdsTS, cityAdsName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, true);
				}
			} else {
				// jDocHotel is null in this branch, so the test passes on a refresh or when no
				// hotel is selected; a non-refresh whose hotel did not load ends with ERROR.
				if (isAutoRefresh || jDocHotel != null || AppPreferences.getInstance().getHotelId() == null) {
					// Ads are read first and decide the order. If they load, city and hotel are
					// forced to return a doc; if not, the city uses overwriteCityIfHotel, and ads
					// and hotel are tried only when the city loaded.
					jDocCityAds = getJsonDoc(cityAdsTS, cityAdsName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, overwriteCityIfHotel);
					
					if (jDocCityAds != null) {
						jDocCity = getJsonDoc(cityTS, cityName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, true);
						if (AppPreferences.getInstance().getHotelId() != null) {
							jDocHotel = getJsonDoc(hotelTS, hotelName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, true);	
						}
					} else {
						jDocCity = getJsonDoc(cityTS, cityName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh
								, overwriteCityIfHotel);					
						if (jDocCity != null) {
							jDocCityAds = getJsonDoc(cityAdsTS, cityAdsName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, true);
							if (AppPreferences.getInstance().getHotelId() != null) {
								jDocHotel = getJsonDoc(hotelTS, hotelName, mustBeDeleted, mandatoryTakeFromServer, isAutoRefresh, true);
							}
						}
					}
				} else {
					// the hotel could not be loaded
					AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.ERROR);
					return null;
				}
			}
			
			// periodic refresh found nothing new
			if (jDocHotel == null && jDocCity == null && jDocCityAds == null && isAutoRefresh) {
				AppData.getInstance().setWasContainerUpdated(true);
				
				return null;
			}
			
			// An explicit, non-refresh load needs the city, and also the hotel when one is
			// selected.
			if (!isAutoRefresh && ((jDocHotel == null && AppPreferences.getInstance().getHotelId() != null) || jDocCity == null)) {
				AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.ERROR);
				return null;
			}
			
			// Reached on a refresh that loaded a hotel or ads but no city: the fill counts as
			// done, but no container is built.
			if (jDocCity == null) {
				AppData.getInstance().setWasContainerUpdated(true);
				
				return null;
			}
			
			// Cleared first because the sets are static and an earlier run that failed midway may
			// have left entries.
			nodesBlackSet.clear();
			poisBlackSet.clear();
			adsBlackSet.clear();
			nodesFiltersBlackSet.clear();
			// Hidden ids apply only when the hotel belongs to the destination currently selected.
			if (jDocHotel != null && jDocHotel.hotelInfoDoc != null && jDocHotel.hotelInfoDoc.destinationId != null && 
					jDocHotel.hotelInfoDoc.destinationId.equals(AppPreferences.getInstance().getDestinationId())) {
				if (jDocHotel.hotelInfoDoc.hiddenNodes != null) {
					nodesBlackSet.addAll(jDocHotel.hotelInfoDoc.hiddenNodes);
				}
				if (jDocHotel.hotelInfoDoc.allHiddenNodes != null) {
					nodesBlackSet.addAll(jDocHotel.hotelInfoDoc.allHiddenNodes);
				}
				if (jDocHotel.hotelInfoDoc.allHiddenPois != null) {
					poisBlackSet.addAll(jDocHotel.hotelInfoDoc.allHiddenPois);
				}
				if (jDocHotel.hotelInfoDoc.allHiddenAds != null) {
					adsBlackSet.addAll(jDocHotel.hotelInfoDoc.allHiddenAds);
				}
				if (jDocHotel.hotelInfoDoc.nodesFiltersBlackSet != null) {
					nodesFiltersBlackSet.addAll(jDocHotel.hotelInfoDoc.nodesFiltersBlackSet);
				}

				if (!nodesBlackSet.isEmpty() || !poisBlackSet.isEmpty() || !adsBlackSet.isEmpty() || !nodesFiltersBlackSet.isEmpty()) {
					// This changes the city doc in place, so it is then dropped from AppData's lite
					// doc cache and the next read parses the database again.
					if (jDocCity.nodeIndexDoc != null && jDocCity.nodeIndexDoc.nodeIndex != null) {
						// Hidden node ids are removed from the city's node index map.
						if (!nodesBlackSet.isEmpty()) {
							for (String id: nodesBlackSet) {
								jDocCity.nodeIndexDoc.nodeIndex.remove(id);
							}
						}
					}
					
					if (jDocCity.poiTagIndexDoc != null && jDocCity.poiTagIndexDoc.poiTagIndex != null && !poisBlackSet.isEmpty()) {
						for (String id: poisBlackSet) {
							// Hidden POI ids are taken out of the POI tag index.
							jDocCity.poiTagIndexDoc.poiTagIndex.deletePoiId(id);
						}
					}
					AppData.getInstance().getLiteJsonDocs().values().remove(jDocCity);
				}
			}
			
			AdvertisementDAO ad = null;
			if (jDocCityAds != null) {
				ad = new AdvertisementDAO(jDocCityAds);
			}
			
			HotelDAO hotel = null;
			if (jDocHotel != null) {
				hotel = new HotelDAO(jDocHotel);
			} 

			DestinationDAO dao = new DestinationDAO(jDocCity);
			
			// The DAOs get fresh copies because the static sets are cleared again after the
			// container is built.
			if (!nodesBlackSet.isEmpty()) {
				Set<String> str = new HashSet<String>();
				for (String s: nodesBlackSet) {
					str.add(new String(s));
				}
				dao.setNodesBlackSet(str);
			}

			if (!poisBlackSet.isEmpty()) {
				Set<String> str = new HashSet<String>();
				for (String s: poisBlackSet) {
					str.add(new String(s));
				}
				dao.setPoisBlackSet(str);
			}
			
			if (!adsBlackSet.isEmpty()) {
				Set<String> str = new HashSet<String>();
				for (String s: adsBlackSet) {
					str.add(new String(s));
				}
				// The same ads copy is shared by the destination DAO and the advertisement DAO.
				dao.setAdsBlackSet(str);
				
				if (ad != null) {
					ad.setAdsBlackSet(str);
				}
			}

			// Without a hotel, every hotel slot of the container is null; the ads slots are null
			// when no ads doc was found.
			if (hotel == null) {
				newADC = new AppDataContainer(dao,
						
						null, // HotelDAO
						
						ad, // AdvertisementDAO
						
						jDocCity.poiTagIndexDoc,
						jDocCity.destinationInfoDoc, 
						null,  // hotelInfoDoc
						jDocCity.mapArea,
						jDocCity.nodeIndexDoc, 
						jDocCity.attachNameToDocId,
						jDocCity.parentSpecialNodeId,
						null, // hotelImage
						jDocCity.mediaUrls,
						jDocCity.langMediaUrls,   
						null, // hotel mediaUrls
						null, // hotel langMediaUrls
						jDocCity.jsonDbTimestamp,
						null,  
						jDocCityAds == null ? null : jDocCityAds.jsonDbTimestamp,  
						jDocCityAds == null ? null : jDocCityAds.adsSettings, 
						jDocCityAds == null ? null : jDocCityAds.cityadsMediaUrls,   
						jDocCityAds == null ? null : AdsFactory.buildAds(jDocCityAds.adsBannerContentObjects), 
						
						jDocCityAds == null ? null : jDocCityAds.adsNodeTagIndexDoc,  

						jDocCity.meteo,
						jDocCity.crowdInfo,
						jDocCity.mediaAttributes,
						null,
						null
					);
			} else {
				// City and hotel maps are merged, with hotel entries winning on equal keys: city
				// {a:1, b:2} plus hotel {a:3} gives {a:3, b:2}.
				Map<String, String> fullAttachNameToDocId = new HashMap<String, String>(jDocCity.attachNameToDocId);
				fullAttachNameToDocId.putAll(jDocHotel.attachNameToDocId);
				
				Map<String, String> fullMediaAttrs = new HashMap<String, String>(jDocCity.mediaAttributes);
				fullMediaAttrs.putAll(jDocHotel.mediaAttributes);
				
				newADC = new AppDataContainer(dao,
											hotel, 
											
											ad, // AdvertisementDAO
											
											jDocCity.poiTagIndexDoc,
											jDocCity.destinationInfoDoc, 
											jDocHotel.hotelInfoDoc, 
											jDocCity.mapArea,
											jDocCity.nodeIndexDoc, 
											fullAttachNameToDocId,
											jDocCity.parentSpecialNodeId,
											jDocHotel.hotelImage,
											jDocCity.mediaUrls,
											jDocCity.langMediaUrls,   
											jDocHotel.mediaUrls,
											jDocHotel.langMediaUrls,  
											jDocCity.jsonDbTimestamp,
											jDocHotel.jsonDbTimestamp,  
											jDocCityAds == null ? null : jDocCityAds.jsonDbTimestamp,  
											jDocCityAds == null ? null : jDocCityAds.adsSettings, 
											jDocCityAds == null ? null : jDocCityAds.cityadsMediaUrls,   
											jDocCityAds == null ? null : AdsFactory.buildAds(jDocCityAds.adsBannerContentObjects),  
											jDocCityAds == null ? null : jDocCityAds.adsNodeTagIndexDoc,  
											jDocCity.meteo,
											jDocCity.crowdInfo,
											fullMediaAttrs,
											jDocHotel.hotelInfoDoc2,
											jDocHotel.hotelInfoDoc3
										 );
			}
				
			// Cleared again so no hidden ids remain until the next run.
			nodesBlackSet.clear();
			poisBlackSet.clear();
			adsBlackSet.clear();
			nodesFiltersBlackSet.clear();
			
			// Docs are cached under the ids from the preferences; the ads manager is reset before
			// a new ads doc is stored.
			jDocForCitiesMap.put(AppPreferences.getInstance().getDestinationId(), jDocCity);
			if (jDocCityAds != null) {
				AdsManager.reset();
				jDocForCitiesAdsMap.put(AppPreferences.getInstance().getDestinationId(), jDocCityAds);
			}
			if (jDocHotel != null) {
				jDocForHotelsMap.put(AppPreferences.getInstance().getHotelId(), jDocHotel);
			}

			// The map is read afresh. For each database used, its timestamp is stored and older
			// files with that name are removed, keeping the newest other copy; a failing key is
			// logged without stopping the others.
			Map<String, String> storedMap = AppPreferences.getInstance().getMap("latestLiteDbsTS");
			
			for (String key: mustBeDeleted.keySet()) {
				try {
					storedMap.put(key, mustBeDeleted.get(key));
					removeOldLiteDbs(key, mustBeDeleted.get(key));
				} catch (Exception e) {
					AppLog.error(TAG, "Exception!!!", e);
				}
			}
			
			// Databases of the destination and hotel in other languages are then deleted and their
			// keys dropped, before the map is written back once.
			removeLiteDbsForCityButDifferentLanguages(storedMap);
			
			removeLiteDbsForHotelButDifferentLanguages(storedMap);

			AppPreferences.getInstance().storeMap(storedMap, "latestLiteDbsTS");
			
			// sync partners with the server when the start page view type has changed
			if (jDocHotel != null && jDocHotel.hotelInfoDoc != null && jDocHotel.hotelInfoDoc.startpageViewType != null) {
				if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
					if (DeviceUtils.isNetworkAvailable()) {
						// The partner entry is a string split on "@@" whose eighth field holds the
						// start page view type last seen. When the hotel's type differs, the
						// device id is sent to the server and the answer is passed to
						// syncPartners; a shorter entry throws and is only logged.
						String oldData = AppPreferences.getInstance().getMap("partnersData").get(AppPreferences.getInstance().getHotelId());
						if (oldData != null) {
							try {
								String[] oldArray = oldData.split("@@");
								if (!oldArray[7].equals(jDocHotel.hotelInfoDoc.startpageViewType)) {
									try {
										DeviceUtils.getInstance();
										String deviceId = DeviceUtils.getDeviceId();
										if (deviceId != null) {
											HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
											AGActionBarActivity.syncPartners(HttpRequestHelper.sendHttpRequest(
													"https://media-host.example/rest/auth/updateDeviceCode", 
													"{\"deviceCode\":\"" + deviceId + "\"}",
													QRResponseDataHolder.class).getResponse());
										}
									} catch (SecurityException e) {
										AppLog.error("JsonRequestHelper", "Exception!", e);
									}
								}
							} catch (Exception e) {
								AppLog.error("JsonRequestHelper", "Exception!", e);
							}
						}
					}
				}
			}

			// The container is handed to AppData before the updated flag is set.
			AppData.getInstance().setDestinationAndSetFields(newADC);
			AppData.getInstance().setWasContainerUpdated(true);
			
			if (jDocHotel != null && jDocHotel.hotelInfoDoc != null) {
				if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
					// The questionnaire is fetched on a new thread only after an explicit server
					// load with a token, a user id, network and a hotel that has one.
					if (mandatoryTakeFromServer && !isAutoRefresh) {
						if (newADC.hotelInfo.hasQuestionnaire() && DeviceUtils.isNetworkAvailable()) {
							new Thread(() -> {
								QuestionsHelper.loadQuestionnaireFromServer();
							}).start();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception gives null; on a refresh the updated flag is set, as in the other
			// refresh exits.
			AppLog.error(TAG, "Exception!!!", e);
			if (isAutoRefresh) {
				AppData.getInstance().setWasContainerUpdated(true);
			}

			return null;
		} finally {		
			if (!isAutoRefresh) {
				intent = new Intent("APP_DATA_CONTAINER");
				localBroadcastManager = LocalBroadcastManager.getInstance(AGApplication.getAppContext());
				localBroadcastManager.sendBroadcast(intent);
			}
		}
			
		return newADC;
	}

	/**
	 * Finds one database by name without timestamp in up to three steps: the newest local file
	 * (unless mandatoryTakeFromServer), a download of the server's current version, and older
	 * local files. Each doc used records its timestamp in mustBeDeleted; any unexpected exception
	 * is logged and gives null.
	 */
	private static JsonDoc getJsonDoc(String jsonDbTimestamp, String dbName, Map<String, String> mustBeDeleted,
			boolean mandatoryTakeFromServer, boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
		try {
			JsonDoc doc = null;
			String brokenDbName = null;
			if (!mandatoryTakeFromServer) {
				// td[0] is the newest local name with its timestamp and td[1] that timestamp, or
				// the bare name and "0" when no file exists, in which case the file checked here
				// is missing and this step is skipped.
				String[] td = getTrueDbName(dbName, null);
				File f = new File(DeviceUtils.getFilesDirPath(), td[0] + ".sqlite");
				if (f.exists() && f.length() > 0) {
					try {
						doc = readLite(f);
					} catch (Exception e) {
						// the local database cannot be read: drop it and skip it below
						brokenDbName = td[0];
						try {
							SQLiteDatabase.deleteDatabase(f);
							AppData.getInstance().getLiteDbs().remove(td[0] + ".sqlite");
							AppData.getInstance().getLiteJsonDocs().remove(td[0] + ".sqlite");
						} catch (Exception ex) {
						}
						doc = null;
					}
					// The local copy's timestamp is recorded so the later cleanup keeps it.
					if (doc != null && mustBeDeleted != null) {
						mustBeDeleted.put(dbName, td[1]);
					}
				}
			}

			// The server is asked only when no local doc was read and the network is up, with a
			// 10-second timeout; a failed request counts as no timestamp.
			if (doc == null && DeviceUtils.isNetworkAvailable()) {
				String serverTimestamp;
				try {
					serverTimestamp = getJsonDbTimestamp(dbName, 10);
				} catch (Exception e) {
					serverTimestamp = null;
				}
				if (serverTimestamp != null && !serverTimestamp.isEmpty()) {
					boolean isNewTimestamp = !serverTimestamp.equals(jsonDbTimestamp);
					// && binds tighter than ||: the download happens when the local file was
					// broken, or when the server version differs and either a server load is
					// demanded or no version is known. For a known "100" against a server "200"
					// without mandatoryTakeFromServer, nothing is downloaded and the older-files
					// step below decides.
					if (brokenDbName != null || isNewTimestamp && (mandatoryTakeFromServer || jsonDbTimestamp.isEmpty())) {
						try {
							// The timestamp is passed as getDBFullLite's second argument and
							// becomes part of the file name.
							File fullLite = getDBFullLite(dbName, serverTimestamp);
							if (fullLite != null && fullLite.exists() && fullLite.length() > 0) {
								try {
									doc = readLite(fullLite);
									if (mustBeDeleted != null) {
										mustBeDeleted.put(dbName, serverTimestamp);
									}
								} catch (Exception e) {
									// A downloaded file that cannot be parsed is deleted and
									// dropped from both caches, leaving doc null.
									SQLiteDatabase.deleteDatabase(fullLite);
									AppData.getInstance().getLiteDbs().remove(fullLite.getName());
									AppData.getInstance().getLiteJsonDocs().remove(fullLite.getName());
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}

			// fall back to any older database on disk, newest first
			if (doc == null && (!isPeriodicRefresh || mandatoryReturnDoc)) {
				// The fallback runs unless this is a periodic refresh that may return nothing. The
				// list holds the local names newest first, leaving out timestamps that occur in
				// the broken name.
				List<String> namesOnDisk = getTrueDbNamesOnDisk(dbName, brokenDbName);
				if (namesOnDisk != null) {
					for (String name : namesOnDisk) {
						File f = new File(DeviceUtils.getFilesDirPath(), name + ".sqlite");
						if (f.exists() && f.length() > 0) {
							try {
								doc = readLite(f);
								// Without a mustBeDeleted map, the first readable file is returned
								// at once.
								if (mustBeDeleted == null) {
									return doc;
								}
							} catch (Exception e) {
								continue;
							}
							// The timestamp is the last name part: "city_42_en_100" has four parts
							// and "cityads_42_100" three, and parsing then printing the number
							// normalises it. Any other shape returns the doc without recording it.
							String[] splittedName = name.split("_");
							try {
								String timestamp;
								if (splittedName.length == 4) {
									timestamp = String.valueOf(Long.parseLong(splittedName[3]));
								} else if (splittedName.length == 3) {
									timestamp = String.valueOf(Long.parseLong(splittedName[2]));
								} else {
									return doc;
								}
								mustBeDeleted.put(dbName, timestamp);
							} catch (Exception e) {
								AppLog.error(TAG, "Exception!!!", e);
							}
							// The loop ends at the first readable file; unreadable ones are
							// skipped.
							return doc;
						}
					}
				}
			}
			return doc;
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			return null;
		}
	}
	
	/**
	 * Media-only counterpart of getJsonDoc for any city id: it tries the file for the known
	 * timestamp, then the newest local file, then the server's current version, and returns the
	 * first doc that readLite(File, String, String) gives. The last two steps store the timestamp
	 * used in timeStampsMap and write it to preferences; null means nothing was found.
	 */
	private static JsonDoc getJsonDoc2(String cityId, String language, String jsonDbTimestamp, String dbNameWithoutTimestamp, 
			Map<String, String> timeStampsMap) throws Exception {
		try {
			JsonDoc result = null;
			if (!jsonDbTimestamp.isEmpty()) {
				File f = new File(DeviceUtils.getFilesDirPath(), dbNameWithoutTimestamp + "_" + jsonDbTimestamp + ".sqlite");
				if (f.exists() && f.length() > 0) {
					result = readLite(f, cityId, language);
				}
				if (result != null) {
					return result;
				}
			}

			String[] td = getTrueDbName(dbNameWithoutTimestamp, null);
			File f = new File(DeviceUtils.getFilesDirPath(), td[0] + ".sqlite");
			if (f.exists() && f.length() > 0) {
				result = readLite(f, cityId, language);

				if (result != null) {
					//update timestamp in map
					timeStampsMap.put(dbNameWithoutTimestamp, td[1]);
					AppPreferences.getInstance().storeMap(timeStampsMap, "latestLiteDbsTS");
					return result;
				}
			}

			if (DeviceUtils.isNetworkAvailable()) {
				// The parameter is reused for the server's timestamp; a failed or empty answer
				// ends with null.
				jsonDbTimestamp = null;
				try {
					jsonDbTimestamp = JsonRequestHelper.getJsonDbTimestamp(dbNameWithoutTimestamp, 10);
				} catch (Exception e) {
				}
				
				if (jsonDbTimestamp == null || jsonDbTimestamp.isEmpty()) {
					return null;
				}
				File fullLite = getDBFullLite(dbNameWithoutTimestamp, jsonDbTimestamp);
				if (fullLite != null && fullLite.exists() && fullLite.length() > 0) {
					result = readLite(fullLite, cityId, language);

					if (result != null) {
						timeStampsMap.put(dbNameWithoutTimestamp, jsonDbTimestamp);
						AppPreferences.getInstance().storeMap(timeStampsMap, "latestLiteDbsTS");
						return result;
					}
				}
			}
			return result;
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			// Errors are logged and passed on; downloadCityBasesAndFiles catches and logs them
			// again.
			throw e;
		}
	}
	
	/**
	 * Returns the entries of allMediaUrls whose key has no file of that name in the folder, in the
	 * map's iteration order. A null map gives an empty map, and a missing folder gives a copy of
	 * all entries.
	 */
	private static Map<String, String> getMediaURLs4Downloaded(Map<String, String> allMediaUrls, File mediaFolderPath) {
		if (allMediaUrls == null) {
			return Collections.emptyMap();
		}

		if (!mediaFolderPath.exists() && !allMediaUrls.isEmpty()) {
			return new LinkedHashMap<String, String>(allMediaUrls);
		}
		
		// Every file whose name is not a key is deleted, in-progress "_" files and stop.txt
		// included, so preparing a folder again clears its stop marker and puts half-loaded files
		// back on the list.
		File[] arrFiles = mediaFolderPath.listFiles();
		Set<String> filesInFolder = new HashSet<String>();
		if (arrFiles != null && arrFiles.length > 0) {
			for (int i = 0; i < arrFiles.length; i++) {
				String fileName = arrFiles[i].getName();
				if (allMediaUrls.containsKey(fileName)) {
					filesInFolder.add(fileName);
				} else {
					if (!arrFiles[i].delete()) {
						arrFiles[i].deleteOnExit();
					}
				}
			}
		}
		
		Map<String, String> notDownloadedMap = new LinkedHashMap<String, String>(allMediaUrls);
		for (String fName: filesInFolder) {
			notDownloadedMap.remove(fName);
		}
		return notDownloadedMap;
	}
	
	/**
	 * Scans the files folder for ".sqlite" files whose name contains lastDbFileName and picks the
	 * largest trailing timestamp, skipping timestamps whose digits occur in exclude. With
	 * "city_42_en_100.sqlite" and "city_42_en_250.sqlite" it returns ["city_42_en_250", "250"];
	 * with none it returns [lastDbFileName, "0"].
	 */
	private static String[] getTrueDbName(String lastDbFileName, String exclude) {
		long lastTS = 0;
		try {
			File f = new File(DeviceUtils.getFilesDirPath());
			File[] arrFiles = f.listFiles();
			if (arrFiles != null) {
				for (int i = 0, length = arrFiles.length; i < length; i++) {
					String fileName = arrFiles[i].getName();
					if (fileName.endsWith(".sqlite") && fileName.contains(lastDbFileName)) {
						String[] splittedFileName = fileName.split("_");
						try {
							// The last "_" part minus the 7 characters of ".sqlite" is the
							// timestamp, so "250.sqlite" gives 250; a part that is not a number is
							// logged and skipped.
							long timestamp = Long.valueOf(splittedFileName[splittedFileName.length - 1].substring(0, 
									splittedFileName[splittedFileName.length - 1].length() - 7));
							if (exclude == null) {
								if (timestamp > lastTS) {
									lastTS = timestamp;
								}
							} else {
								if (timestamp > lastTS) {
									if (!exclude.contains(timestamp + "")) {
										lastTS = timestamp;
									}
								}
							}
						} catch (Exception e) {
							AppLog.error(TAG, "Exception!!!", e);	
						}
					}
				}
				if (lastTS > 0) {
					lastDbFileName = lastDbFileName + "_" + lastTS;
				}
			}
		} catch (Exception e) {
			
		} 
		return new String[] {lastDbFileName, lastTS + ""};
	}

	/**
	 * Lists prefix_timestamp for every matching ".sqlite" file whose timestamp does not occur in
	 * exclude, newest first, for example ["city_42_en_250", "city_42_en_100"]; an unexpected error
	 * gives null.
	 */
	private static List<String> getTrueDbNamesOnDisk(String dbNamePrefix, String exclude) {
		List<String> result = new ArrayList<String>();
		List<Long> listTSs = new ArrayList<Long>();
		try {
			File f = new File(DeviceUtils.getFilesDirPath());
			File[] arrFiles = f.listFiles();
			if (arrFiles != null) {
				for (File file : arrFiles) {
					String fileName = file.getName();
					if (fileName.endsWith(".sqlite") && fileName.contains(dbNamePrefix)) {
						String[] splittedFileName = fileName.split("_");
						try {
							long timestamp = Long.valueOf(splittedFileName[splittedFileName.length - 1].substring(0, 
									splittedFileName[splittedFileName.length - 1].length() - 7));
							if (exclude == null || !exclude.contains(timestamp + "")) {
								listTSs.add(timestamp);
							}
						} catch (Exception e) {
							AppLog.error(TAG, "Exception!!!", e);
						}
					}
				}
			}
			Collections.sort(listTSs, Collections.reverseOrder());
			for (Long l : listTSs) {
				result.add(dbNamePrefix + "_" + l);
			}
		} catch (Exception e) {
			result = null;
		} 
		return result;
	}

	/**
	 * Routes one media entry into the target maps, prefixing the value with "/": cityads entries
	 * all go to adsCityMediaUrls, other ".mp4" and ".pdf" keys to videoMediaUrls, and the rest to
	 * mediaUrls. A non-video key containing "tablet" also gets a "thumb" key for the same path, so
	 * "x_tablet.jpg" adds "x_thumb.jpg".
	 */
	private static void handleEntry(Map.Entry<String, String> entry, boolean isCityAdsDoc, Map<String, String> adsCityMediaUrls,
			Map<String, String> videoMediaUrls, Map<String, String> mediaUrls, String hotelPoiId, String hotelPoiId2) {
		try {
			String key = entry.getKey();
			String value = entry.getValue();
			if (isCityAdsDoc) {
				if (!key.contains(".mp4") && !key.contains(".pdf")) {
					if (key.contains("tablet")) {
						adsCityMediaUrls.put(key.replaceAll("tablet", "thumb"), "/" + value);
					}
					adsCityMediaUrls.put(key, "/" + value);
					return;
				}
				adsCityMediaUrls.put(key, "/" + value);
				return;
			}
			if (!key.contains(".mp4") && !key.contains(".pdf")) {
				if (key.contains("tablet")) {
					mediaUrls.put(key.replaceAll("tablet", "thumb"), "/" + value);
				}
				mediaUrls.put(key, "/" + value);
				if (value.contains(AppPreferences.getInstance().getDestinationId()) || hotelPoiId != null && value.contains(hotelPoiId)
						|| hotelPoiId2 != null && value.contains(hotelPoiId2)) {
					mediaUrls.put(key, "/" + value);
				}
				return;
			}
			videoMediaUrls.put(key, "/" + value);
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!", e);
		}
	}

	/**
	 * Downloads the compressed database for one timestamp into "<dbName>_<timestamp>.sqlite_",
	 * gunzipping when the server says gzip, and renames it to drop the "_". The finally block
	 * deletes the "_" file when it is still there, which happens when the copy or the rename
	 * failed; errors reach the caller.
	 */
	public static void loadDBFullLite(String dbName, String timestamp) throws Exception {
		File file = null;
		InputStream is = null;
		HttpURLConnection con = null;
		try {
			final String[] splittedBaseName = dbName.split("_");
			final String type = splittedBaseName[0];
			final String idObject = splittedBaseName[1];

			// Cityads databases are served under the city path segment.
			con = (HttpURLConnection) new URL("https://media-host.example/pub/" + (type.equals("cityads") ? "city" : type)
					+ "/1/" + idObject + "/" + dbName + ".sqlitez?p=" + timestamp).openConnection();
			con.setRequestProperty("Content-Type", "application/x-sqlite3; charset=UTF-8");
			con.setRequestProperty("Accept-Encoding", "gzip, deflate");
			con.setDoInput(true);
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);

			final String contentEncoding = con.getHeaderField("Content-Encoding");
			boolean isGzip = (contentEncoding != null) && contentEncoding.toLowerCase().contains("gzip");
			is = con.getInputStream();

			final BufferedInputStream bis = isGzip ? new BufferedInputStream(new GZIPInputStream(is)) : new BufferedInputStream(is);
			// loaded with a trailing "_" that is removed once the copy is complete
			final String fileName = dbName + "_" + timestamp + ".sqlite_";
			final String filePath = DeviceUtils.getFilesDirPath() + File.separator + fileName;
			file = new File(filePath);
			FileUtils.copyInputStreamToFile(bis, file);
			new File(filePath).renameTo(new File(filePath.substring(0, filePath.length() - 1)));
		} finally {
			if (file != null && file.exists() && !file.delete()) {
				file.deleteOnExit();
			}
			if (con != null) {
				con.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Moves every file of the other-language folders of the same object into the current language
	 * folder, creating it, so files downloaded for an earlier language can be reused; files that
	 * do not belong to the new language are deleted later by getMediaURLs4Downloaded.
	 */
	private static void moveFromOtherLanguage(final String fromFolder, final String mediaDbName) {
		String[] splitBySubscrible = mediaDbName.split("_");
		final String objTypeObjId 	= splitBySubscrible[0] + "_" + splitBySubscrible[1];

		File fFolder = new File(fromFolder);
		if (!fFolder.exists()) {
			return;
		}

		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && !file.getName().equals(mediaDbName) 
						&& file.getName().startsWith(objTypeObjId) && !file.getName().equals(objTypeObjId);
			}
		};

		File[] arrFolder = fFolder.listFiles(fileFilter);
		if (arrFolder != null && arrFolder.length > 0) {
			File f = new File(fromFolder + "/" + mediaDbName);
			if (!f.exists()) {
				f.mkdirs();
			}

			for (int i = 0; i < arrFolder.length; i++) {
				File[] arrFiles = arrFolder[i].listFiles();
				if (arrFiles != null && arrFiles.length > 0) {
					for (int j = 0; j < arrFiles.length; j++) {
						arrFiles[j].renameTo(new File(f.getAbsolutePath() + "/" + arrFiles[j].getName()));
					}
				}
			}
		}
	}

	/**
	 * Creates the folder if needed and returns a descriptor with the base domainName + "/pub" and
	 * the missing files, or null when nothing is missing.
	 */
	private static DownloadDescriptor prepareDownloadMedia(Map<String, String> mediaUrls, File mediaFolder, String domainName) {
		if (!mediaFolder.exists()) {
			mediaFolder.mkdirs();
		}
		Map<String, String> notDownloaded = getMediaURLs4Downloaded(mediaUrls, mediaFolder);
		if (!notDownloaded.isEmpty()) {
			return new DownloadDescriptor(domainName + "/pub", notDownloaded, mediaFolder);
		}
		return null;
	}

	/**
	 * Index 0 covers the common folder "type_id"; when language media exist, index 1 covers the
	 * language folder named mediaDbName, so "hotel_9_fr" gives "hotel_9" and "hotel_9_fr". Either
	 * entry is null when its folder is complete.
	 */
	private static DownloadDescriptor[] prepareDownloadMedia(String rootFolder, String mediaDbName, Map<String, String> mediaUrls,
			Map<String, String> langMediaUrls, String domainName) {
		DownloadDescriptor[] descriptors = new DownloadDescriptor[langMediaUrls == null ? 1 : 2];
		File fRoot = new File(rootFolder);
		if (!fRoot.exists()) {
			fRoot.mkdirs();
		}
		String[] splitBySubscrible = mediaDbName.split("_");
		descriptors[0] = prepareDownloadMedia(mediaUrls, new File(fRoot.getAbsolutePath() + "/" + splitBySubscrible[0] + "_" + splitBySubscrible[1]), domainName);
		if (langMediaUrls != null) {
			descriptors[1] = prepareDownloadMedia(langMediaUrls, new File(fRoot.getAbsolutePath() + "/" + mediaDbName), domainName);
		}
		return descriptors;
	}

	/**
	 * Entry point for planning a media download. With language media, files are first moved in
	 * from other-language folders and then those folders are stopped; moving first keeps the
	 * reusable files from being deleted. The returned array is meant for downloadFiles.
	 */
	public static DownloadDescriptor[] prepareMediaDb(String domainName, String rootFolder, String mediaDbName,
			Map<String, String> mediaUrls, Map<String, String> langMediaUrls) {
		if (langMediaUrls != null) {
			moveFromOtherLanguage(rootFolder, mediaDbName);
			deleteOtherLanguage(rootFolder, mediaDbName, false);
		}
		return prepareDownloadMedia(rootFolder, mediaDbName, mediaUrls, langMediaUrls, domainName);
	}

	// !!! Modifies input param storedMap !!!
	private static void removeLiteDbsForCityButDifferentLanguages(Map<String, String> storedMap) {
		Map<Integer, File> map = new HashMap<Integer, File>();
		
		DeviceUtils.getInstance();
		File f = new File(DeviceUtils.getFilesDirPath());
		File[] arrFiles = f.listFiles();
		if (arrFiles != null) {
			int i = 0;
			for (int j = 0; j < arrFiles.length; j++) {
				String fileName = arrFiles[j].getName();
				if (fileName.endsWith(".sqlite") && fileName.contains(AppPreferences.getInstance().getDestinationId()) 
						&& fileName.contains("city_") && !fileName.contains("_" + AppPreferences.getInstance().getDestinationLanguage() + "_")) {
					try {
						map.put(i, arrFiles[j]);
						i++;
					} catch (Exception e) {
					}
				}
			}
			
			for (Integer integ: map.keySet()) {
				File currentFile;
				try {
					currentFile = map.get(integ);
					String currentFileName = currentFile.getName();
					// Before Jelly Bean, only the database file itself is deleted; later releases
					// use SQLiteDatabase.deleteDatabase, which also removes the journal and
					// related files.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						SQLiteDatabase.deleteDatabase(currentFile);
					} else {
						currentFile.delete();
					}
					AppData.getInstance().getLiteDbs().remove(currentFileName);
					AppData.getInstance().getLiteJsonDocs().remove(currentFileName);
					
					String[] splittedCurrentFileName = currentFileName.split("_");
					if (splittedCurrentFileName.length == 4) {
						storedMap.remove("city_" + splittedCurrentFileName[1] + "_" + splittedCurrentFileName[2]); 
					}
				} catch (Exception e) {
					AppLog.error(TAG, "Exception!!!", e);
				}
					
			}
		}
	}

	/**
	 * Deletes every database whose name contains prefix, whatever its timestamp or language, drops
	 * it from the open-database cache, and removes the matching keys from "latestLiteDbsTS",
	 * storing the map only when a key was removed.
	 */
	public static void removeLiteDbsForCityOrHotel(final String prefix) {
		Map<Long, File> map = new HashMap<Long, File>();
		boolean anyDeletion = false;
		File f = new File(DeviceUtils.getFilesDirPath());
		File[] arrFiles = f.listFiles();
		if (arrFiles != null) {
			Map<String, String> storedMap = AppPreferences.getInstance().getMap("latestLiteDbsTS");
			for (int j = 0; j < arrFiles.length; j++) {
				String fileName = arrFiles[j].getName();
				if (fileName.endsWith(".sqlite") && fileName.contains(prefix)) {
					String[] splittedFileName = fileName.split("_");
					try {
						long timestamp = Long.valueOf(splittedFileName[splittedFileName.length - 1].substring(0, 
								splittedFileName[splittedFileName.length - 1].length() - 7));
						map.put(timestamp, arrFiles[j]);
					} catch (Exception e) {
						AppLog.error(TAG, "Exception!!!", e);
					}
				}
			}
			
			for (Long l: map.keySet()) {
				File currentFile;
				try {
					currentFile = map.get(l);
					String currentFileName = currentFile.getName();
					SQLiteDatabase.deleteDatabase(currentFile);
					AppData.getInstance().getLiteDbs().remove(currentFileName);
					try {
						String curNm = null;
						String[] splittedFileName = currentFileName.split("_");
						// The key is rebuilt from the file name: "hotel_9_fr_100.sqlite" gives
						// "hotel_9_fr", and "cityads_42_100.sqlite" gives "cityads_42".
						if (splittedFileName.length == 4) {
							curNm = splittedFileName[0] + "_" + splittedFileName[1]+ "_" + splittedFileName[2];
						} else if (splittedFileName.length == 3) {
							curNm = splittedFileName[0] + "_" + splittedFileName[1];
						}
						
						if (storedMap.containsKey(curNm)) {
							storedMap.remove(curNm);
							anyDeletion = true;
						}
					} catch (Exception e) {
						AppLog.error(TAG, "Exception!!!", e);
					}
				} catch (Exception e) {
					AppLog.error(TAG, "Exception!!!", e);
				}
					
			}
			if (anyDeletion) {
				AppPreferences.getInstance().storeMap(storedMap, "latestLiteDbsTS");
			}
		}
	}	
	
	// !!! Modifies input param storedMap !!!
	private static void removeLiteDbsForHotelButDifferentLanguages(Map<String, String> storedMap) {
		if (AppPreferences.getInstance().getHotelId() == null) {
			return;
		}
		
		Map<Integer, File> map = new HashMap<Integer, File>();
		
		DeviceUtils.getInstance();
		File f = new File(DeviceUtils.getFilesDirPath());
		File[] arrFiles = f.listFiles();
		if (arrFiles != null) {
			int i = 0;
			for (int j = 0; j < arrFiles.length; j++) {
				String fileName = arrFiles[j].getName();
				if (fileName.endsWith(".sqlite") && fileName.contains(AppPreferences.getInstance().getHotelId()) 
						&& fileName.contains("hotel_") && !fileName.contains("_" + AppPreferences.getInstance().getHotelLanguage() + "_")) {
					try {
						map.put(i, arrFiles[j]);
						i++;
					} catch (Exception e) {
					}
				}
			}
			
			for (Integer integ: map.keySet()) {
				File currentFile;
				try {
					currentFile = map.get(integ);
					String currentFileName = currentFile.getName();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						SQLiteDatabase.deleteDatabase(currentFile);
					} else {
						currentFile.delete();
					}
					AppData.getInstance().getLiteDbs().remove(currentFileName);
					AppData.getInstance().getLiteJsonDocs().remove(currentFileName);
					
					String[] splittedCurrentFileName = currentFileName.split("_");
					if (splittedCurrentFileName.length == 4) {
						storedMap.remove("hotel_" + splittedCurrentFileName[1] + "_" + splittedCurrentFileName[2]); 
					}
				} catch (Exception e) {
					AppLog.error(TAG, "Exception!!!", e);
				}
					
			}
		}
	}
	
	/**
	 * Parses a whole database into a full JsonDoc and caches both the open database and the doc
	 * under the file name, returning the cached doc when there is one. Any failure is logged and
	 * rethrown, so getJsonDoc can delete the file.
	 */
	private static JsonDoc readLite(File f) throws Exception {
		try {
			String fileName = f.getName();
			// The cached instance is shared. fillAppDataContainer drops it from the cache after it
			// removes hidden nodes and POIs from it in place, and readLiteForCity and
			// readLiteForHotel also return it when it is present.
			JsonDoc result = AppData.getInstance().getLiteJsonDocs().get(fileName);
			if (result != null) {
				return result;
			}
			
			// The file name prefix gives the type, which decides how info rows and media rows are
			// read.
			boolean isCityDoc = fileName.startsWith("city_");
			boolean isCityAdsDoc = fileName.startsWith("cityads_");
			boolean isHotelDoc = fileName.startsWith("hotel_");
			String cityLang = AppPreferences.getInstance().getDestinationLanguage().toLowerCase();
			
			Gson gson = new Gson();
			Map<String, String> mediaAttributes = new HashMap<String, String>();
			Map<String, Poi> poiMap = new HashMap<String, Poi>();
			Map<String, Poi> hotelPoiMap = new HashMap<String, Poi>();
			Map<String, Node> nodesMap = new HashMap<String, Node>();
			Map<String, Route> routesMap = new HashMap<String, Route>();
			Map<String, String> attachNames2DocId = new HashMap<String, String>(); 
			Map<String, String> mediaUrls = new HashMap<String, String>();
			Map<String, String> videoMediaUrls = new LinkedHashMap<String, String>();
			String poiHotelImage = "";
			String poiHotelImage2 = "";
			Map<String, String> adsCityMediaAllMap = new HashMap<String, String>();
			Map<String, AdsBannerContentDocWrapper> adsBannerContentObjects = new HashMap<String, AdsBannerContentDocWrapper>();
			
			DbMetaDoc dbMetaDoc = null;
			MapClusterListDoc crowdInfo = null;
			Meteo meteo = null;
			PoiTagIndexDoc poiTagIndexDoc = null;
			AdsNodeTagIndexDoc adsNodeTagIndexDoc = null;
			DestinationInfoDoc destinationInfoDoc = null;
			HotelInfoDoc hotelInfoDoc = null;
			HotelInfoDoc hotelInfoDoc2 = null;
			HotelInfoDoc hotelInfoDoc3 = null;
			MapAreaDocWrapper mapArea = null;
			NodeIndexDoc nodeIndexDoc = null;
			AdsSettings settings = null;
			String parentSpecialNodeId = null;
			
			// A database still open from an earlier read is reused; a closed or missing one is
			// opened read-only.
			SQLiteDatabase db = AppData.getInstance().getLiteDbs().get(fileName);
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}

			// AND binds tighter than OR, so rows are taken when they are none of the excluded
			// kinds, plus the destination's own node row. Sorting objid in descending order reads
			// "poi_2" and "poi" before "media_v2" and "media", so the hotel POI ids are known when
			// media entries are routed. Column 0 holds objid and column 3 the JSON body.
			Cursor cursor = db.rawQuery("select * from document where objid not like 'simpleroute-%' and objid not like 'bannerContent%' and objid not like '%node-%' and objid not like 'poi-%' or objid = 'node-"+AppPreferences.getInstance().getDestinationId()+"' order by objid DESC", null);
			try {
			
			String poiHotelPoiId = null;
			String poiHotelPoiId2 = null;
			
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String objId = cursor.getString(0);
						String body = cursor.getString(3);
						
						if (objId != null && body != null) {
							if (objId.startsWith(DB_META_DOC)) {
								dbMetaDoc = gson.fromJson(body, DbMetaDoc.class);
							} else if (objId.equals(CROWD_INFO)) {
								crowdInfo = gson.fromJson(body, MapClusterListDoc.class);
							} else if (objId.equals(METEO)) {
								meteo = gson.fromJson(body, Meteo.class);
							} else if (objId.startsWith(ADS_SETTINGS)) {
								settings = gson.fromJson(body, AdsSettings.class);
							} else if (objId.startsWith(FILTER_ADS_NODE_CACHE)) {
								adsNodeTagIndexDoc = gson.fromJson(body, AdsNodeTagIndexDoc.class);
							} else if (objId.equals("node-"+AppPreferences.getInstance().getDestinationId())) {
								NodeDoc nodeDoc = gson.fromJson(body, NodeDoc.class);
								NodeDocWrapper cityNode = new NodeDocWrapper(nodeDoc);
								cityNode.setId(AppPreferences.getInstance().getDestinationId());
								nodesMap.put(cityNode.getId(), cityNode);
							} else if (objId.startsWith(FILTER_POI_CACHE)) {
								poiTagIndexDoc = gson.fromJson(body, PoiTagIndexDoc.class);
							} else if (objId.startsWith(INFO)) {
								if (isCityDoc) {
									destinationInfoDoc = gson.fromJson(body, DestinationInfoDoc.class);
									parentSpecialNodeId = destinationInfoDoc.parentSpecialNodeId;
								} else if (isHotelDoc) {
									if (!objId.contains("_2")) {
										hotelInfoDoc = gson.fromJson(body, HotelInfoDoc.class);
										// When the hotel has a second condition, the same body is
										// parsed again into a separate hotelInfoDoc2, and the
										// condition is saved under the hotel id;
										// partnersInAlterMode gets "state_0" for the hotel unless
										// it already has an entry. Both preference maps are
										// changed under FirebaseService.lock; without a condition,
										// the hotel's entry is removed.
										if (hotelInfoDoc.showSecondCondition != null) {
											hotelInfoDoc2 = gson.fromJson(body, HotelInfoDoc.class);
											
											synchronized(FirebaseService.lock) {
												Map<String, String> scMap = AppPreferences.getInstance().getMap("secondsConditionsMap");
												scMap.put(AppPreferences.getInstance().getHotelId(), hotelInfoDoc.showSecondCondition);
												AppPreferences.getInstance().storeMap(scMap, "secondsConditionsMap");
												
												Map<String, String> partnersInAlterMode = AppPreferences.getInstance().getMap("partnersInAlterMode");
												if (partnersInAlterMode.get(AppPreferences.getInstance().getHotelId()) == null) {
													partnersInAlterMode.put(AppPreferences.getInstance().getHotelId(), "state_0");
													AppPreferences.getInstance().storeMap(partnersInAlterMode, "partnersInAlterMode");
												}
											}
										} else {
											Map<String, String> scMap = AppPreferences.getInstance().getMap("secondsConditionsMap");
											scMap.remove(AppPreferences.getInstance().getHotelId());
											AppPreferences.getInstance().storeMap(scMap, "secondsConditionsMap");
										}
									} else {
										hotelInfoDoc3 = gson.fromJson(body, HotelInfoDoc.class);
									}
								}
							} else if (objId.equals(MAPINFO)) {
								MapPropertyDoc mapProp = gson.fromJson(body, MapPropertyDoc.class);
								mapArea = new MapAreaDocWrapper(mapProp);
							} else if (objId.startsWith(NODE_INDEX)) {
								nodeIndexDoc = gson.fromJson(body, NodeIndexDoc.class);
							} else if (objId.equals(POI) || objId.equals("poi_2")) {
								if (objId.equals(POI)) {
									PoiDoc poiDoc = gson.fromJson(body, PoiDoc.class);
									PoiDocWrapper poi = new PoiDocWrapper(poiDoc, POI);
									poi.setId(POI);
									poiHotelImage = POI + "/1/" + poiDoc.hotelPoiId + "/" + poiDoc.mainImages[0].toString().replace("thumb", "tablet").replace("mobile", "tablet");
									poiMap.put(poi.getId(), poi);
									poiHotelPoiId = poiDoc.hotelPoiId;
								} else {
									PoiDoc poiDoc = gson.fromJson(body, PoiDoc.class);
									PoiDocWrapper poi = new PoiDocWrapper(poiDoc, POI);
									poi.setId(POI);
									poiHotelImage2 = POI + "/1/" + poiDoc.hotelPoiId + "/" + poiDoc.mainImages[0].toString().replace("thumb", "tablet").replace("mobile", "tablet");
									hotelPoiMap = new HashMap<String, Poi>();
									hotelPoiMap.put(poi.getId(), poi);
									poiHotelPoiId2 = poiDoc.hotelPoiId;
								}
							} else if ((objId.equals(MEDIA) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isCityAdsDoc))
									|| (objId.equals(MEDIA_V2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (isCityDoc || isHotelDoc))) {
								try {
									MediaDoc md = gson.fromJson(body, MediaDoc.class);
									// Attributes are replaced only when the row has them.
									if (md.mediaAttributes != null) {
										mediaAttributes = md.mediaAttributes;
									}
									if (md.mediaFiles != null) {
										String hotelInitLang = AppPreferences.getInstance().getHotelLanguage().toLowerCase();
										Map<String, String> allMedia = md.mediaFiles.get("all");
										// add the media of the object's own language to the common media
										if ((!isCityDoc && !isCityAdsDoc) || md.mediaFiles.get(cityLang) == null) {
											// For a city or ads doc whose city language exists,
											// that language's entries are written over the "all"
											// map; otherwise a hotel adds its hotel-language
											// entries. When neither "all" nor a language map
											// exists, the loop throws, the catch below logs it,
											// and no media are taken from this row.
											if (isHotelDoc && md.mediaFiles.get(hotelInitLang) != null) {
												if (allMedia == null) {
													allMedia = md.mediaFiles.get(hotelInitLang);
												} else {
													allMedia.putAll(md.mediaFiles.get(hotelInitLang));
												}
											}	
										} else {
											if (allMedia == null) {
												allMedia = md.mediaFiles.get(cityLang);
											} else {
												allMedia.putAll(md.mediaFiles.get(cityLang));
											}
										}
										
										for (Map.Entry<String, String> entry : allMedia.entrySet()) {
											handleEntry(entry, isCityAdsDoc, adsCityMediaAllMap, videoMediaUrls, mediaUrls, poiHotelPoiId, poiHotelPoiId2);
										}
									}
								} catch (Exception e) {
									AppLog.error(TAG, "Exception!!!", e);
								}
							}
						}
					} while (cursor.moveToNext());
				}
				
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			
			// The banners of an ads database, left out above, are read on their own, keyed by
			// their objid.
			if (isCityAdsDoc) {
				Cursor banners = db.rawQuery("select * from document where objid like ?", new String[]{BANNERCONTENT + "%"});
				while (banners.moveToNext()) {
					String objId = banners.getString(0);
					AdsBannerContentDoc bannerDoc = gson.fromJson(banners.getString(3), AdsBannerContentDoc.class);
					// Each banner is keyed by its full objid and wrapped with its id, which is the
					// objid after the prefix, and the city language.
					adsBannerContentObjects.put(objId, new AdsBannerContentDocWrapper(bannerDoc, objId.substring(BANNERCONTENT.length()), cityLang));
				}
				banners.close();
			}
			} catch (Exception e) {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				// On failure, the database is closed only when it is not the instance held in the
				// cache, so other users of the cached handle keep it open.
				if (AppData.getInstance().getLiteDbs().get(fileName) != db) {
					db.close();
				}
				throw e;
			}
			
			// After a successful read the database stays open and cached; it is also handed to the
			// JsonDoc.
			if (!AppData.getInstance().getLiteDbs().containsKey(fileName)) {
				AppData.getInstance().getLiteDbs().put(fileName, db);
			}

			// Routes and attach names stay empty maps here.
			JsonDoc doc = new JsonDoc(dbMetaDoc.jsonDbTimestamp, poiMap, nodesMap, routesMap, poiTagIndexDoc, destinationInfoDoc, 
					hotelInfoDoc, mapArea, nodeIndexDoc, attachNames2DocId, parentSpecialNodeId, poiHotelImage, 
					mediaUrls, videoMediaUrls, adsBannerContentObjects, settings, adsCityMediaAllMap,
					adsNodeTagIndexDoc, meteo, crowdInfo, mediaAttributes, db, f.getPath(),
					hotelPoiMap, hotelInfoDoc3, poiHotelImage2, hotelInfoDoc2);

			// An existing cache entry is never replaced; a doc dropped from the cache earlier is
			// stored again by the next read.
			if (!AppData.getInstance().getLiteJsonDocs().containsKey(fileName)) {
				AppData.getInstance().getLiteJsonDocs().put(fileName, doc);
			}
			
			return doc;
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			throw e;
		}
	}

	/**
	 * Dispatches to the hotel or the city media-only reader by whether the name contains "hotel_";
	 * cityads names go to the city reader. Errors give null.
	 */
	private static JsonDoc readLite(File f, String cityId, String language) {
		try {
			String fileName = f.getName();

			if (fileName.contains("hotel_")) {
				return readLiteForHotel(f, cityId, language);
			} else {
				return readLiteForCity(f, cityId, language);
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			return null;
		}
	}

	/**
	 * Reads only mapinfo, poi and media rows and returns a JsonDoc holding the map area, the media
	 * maps and the open database. The result is not put in the doc cache, so a later full readLite
	 * still parses the file, but a cached full doc is returned when present.
	 */
	private static JsonDoc readLiteForCity(File f, String cityId, String language) {
		try {
			String fileName = f.getName();
			JsonDoc result = AppData.getInstance().getLiteJsonDocs().get(fileName);
			if (result != null) {
				return result;
			}

			// An empty city id falls back to the city of the selected hotel, which is used below
			// to match media paths.
			if (cityId.isEmpty()) {
				cityId = AppPreferences.getInstance().getHotelCityId();
			}

			boolean isCityDoc = fileName.startsWith("city_");
			boolean isCityAdsDoc = fileName.startsWith("cityads_");

			MapAreaDocWrapper mapArea = null;
			Gson gson = new Gson();
			Map<String, String> mediaUrls = new HashMap<String, String>();
			Map<String, String> videoMediaUrls = new LinkedHashMap<String, String>();
			Map<String, String> adsCityMediaAllMap = new HashMap<String, String>();

			SQLiteDatabase db = AppData.getInstance().getLiteDbs().get(fileName);
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}

			// Descending objid order puts "poi" before the media rows, so the hotel POI id is
			// known when media are filed.
			Cursor cursor = db.rawQuery( "select * from document where objid like '%media%' or objid = 'poi' or objid like '%mapinfo%' order by objid DESC", null);

			String poiHotelPoiId = null;

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String objId = cursor.getString(0);
						String body = cursor.getString(3);

						if (objId != null && body != null) {

							if (objId.equals(MAPINFO)) {
								MapPropertyDoc mapProp = gson.fromJson(body, MapPropertyDoc.class);
								mapArea = new MapAreaDocWrapper(mapProp);
							} else if (objId.equals(POI)) {
								PoiDoc poiDoc = gson.fromJson(body, PoiDoc.class);
								poiHotelPoiId = poiDoc.hotelPoiId;
							} else if (objId.equals(MEDIA) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isCityAdsDoc)
									|| objId.equals(MEDIA_V2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCityDoc) {
								try {
									MediaDoc md = gson.fromJson(body, MediaDoc.class);
									if (md.mediaFiles != null) {
										// "all" entries are always taken; city and cityads take
										// the language passed in, compared as given, and other
										// types take the hotel language in lower case.
										for (String lang : md.mediaFiles.keySet()) {
											boolean isSaveLang;
											if (lang.equals("all")) {
												isSaveLang = true;
											} else if (!isCityDoc && !isCityAdsDoc) {
												isSaveLang = AppPreferences.getInstance().getHotelLanguage().toLowerCase().equals(lang);
											} else {
												isSaveLang = language.equals(lang);
											}

											if (isSaveLang) {
												for (Map.Entry<String, String> entry : md.mediaFiles.get(lang).entrySet()) {
													try {
														String key = entry.getKey();
														String value = entry.getValue();

														// For cityads, every non-video key is stored under
														// its "thumb" form as well as its own key; video and
														// pdf keys are stored only under their own.
														if (isCityAdsDoc) {
															if (!key.contains(".mp4") && !key.contains(".pdf")) {
																adsCityMediaAllMap.put(key.replaceAll("tablet", "thumb"), "/" + value);
															}
															adsCityMediaAllMap.put(key, "/" + value);
														} else {
															if (!key.contains(".mp4") && !key.contains(".pdf")) {
																if (key.contains("tablet")) {
																	mediaUrls.put(key.replaceAll("tablet", "thumb"), "/" + value);
																}
																mediaUrls.put(key, "/" + value);
																if (value.contains(cityId) || (poiHotelPoiId != null && value.contains(poiHotelPoiId))) {
																	mediaUrls.put(key, "/" + value);
																}
															} else {
																videoMediaUrls.put(key, "/" + value);
															}
														}
													} catch (Exception e) {
														AppLog.error(TAG, "Exception!", e);
													}
												}
											}
										}
									}
								} catch (Exception e) {
									AppLog.error(TAG, "Exception!", e);
								}
							}
						}
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

			if (!AppData.getInstance().getLiteDbs().containsKey(fileName)) {
				AppData.getInstance().getLiteDbs().put(fileName, db);
			}

			return new JsonDoc(null, null, null, null, null, null,
					null, mapArea, null, null, null, null,
					mediaUrls, videoMediaUrls, null, null,
					adsCityMediaAllMap, null, null, null,
					null, db, null, null, null, null, null);
		} catch (Exception e) {
			AppLog.error(TAG, "readLite error", e);
			return null;
		}
	}

	/**
	 * Hotel counterpart of readLiteForCity: there is no ads map, and the media row is chosen by
	 * SDK level alone.
	 */
	private static JsonDoc readLiteForHotel(File f, String cityId, String language) {
		try {
			String fileName = f.getName();
			JsonDoc result = AppData.getInstance().getLiteJsonDocs().get(fileName);
			if (result != null) {
				return result;
			}

			MapAreaDocWrapper mapArea = null;
			Gson gson = new Gson();
			Map<String, String> mediaUrls = new HashMap<String, String>();
			Map<String, String> videoMediaUrls = new LinkedHashMap<String, String>();

			SQLiteDatabase db = AppData.getInstance().getLiteDbs().get(fileName);
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}

			Cursor cursor = db.rawQuery( "select * from document where objid like '%media%' or objid = 'poi' or objid like '%mapinfo%' order by objid DESC", null);

			String poiHotelPoiId = null;

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String objId = cursor.getString(0);
						String body = cursor.getString(3);

						if (objId != null && body != null) {

							if (objId.equals(MAPINFO)) {
								MapPropertyDoc mapProp = gson.fromJson(body, MapPropertyDoc.class);
								mapArea = new MapAreaDocWrapper(mapProp);
							} else if (objId.equals(POI)) {
								PoiDoc poiDoc = gson.fromJson(body, PoiDoc.class);
								poiHotelPoiId = poiDoc.hotelPoiId;
							} else if (objId.equals(MEDIA) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
									|| objId.equals(MEDIA_V2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								try {
									MediaDoc md = gson.fromJson(body, MediaDoc.class);
									if (md.mediaFiles != null) {
										for (String lang : md.mediaFiles.keySet()) {
											// The given language is lower-cased before comparing
											// it with the media language keys.
											boolean isSaveLang = lang.equals("all") || language.toLowerCase().equals(lang);

											if (isSaveLang) {
												for (Map.Entry<String, String> entry : md.mediaFiles.get(lang).entrySet()) {
													try {
														String key = entry.getKey();
														String value = entry.getValue();

														if (!key.contains(".mp4") && !key.contains(".pdf")) {
															if (key.contains("tablet")) {
																mediaUrls.put(key.replaceAll("tablet", "thumb"), "/" + value);
															}
															mediaUrls.put(key, "/" + value);
															if (value.contains(cityId) || (poiHotelPoiId != null && value.contains(poiHotelPoiId))) {
																mediaUrls.put(key, "/" + value);
															}
														} else {
															videoMediaUrls.put(key, "/" + value);
														}
													} catch (Exception e) {
														AppLog.error(TAG, "Exception!", e);
													}
												}
											}
										}
									}
								} catch (Exception e) {
									AppLog.error(TAG, "Exception!", e);
								}
							}
						}
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

			if (!AppData.getInstance().getLiteDbs().containsKey(fileName)) {
				AppData.getInstance().getLiteDbs().put(fileName, db);
			}

			return new JsonDoc(null, null, null, null, null, null,
					null, mapArea, null, null, null, null,
					mediaUrls, videoMediaUrls, null, null,
					null, null, null, null,
					null, db, null, null, null, null, null);
		} catch (Exception e) {
			AppLog.error(TAG, "readLite error", e);
			return null;
		}
	}

	/**
	 * Removes older copies of one database, keeping the copy named by excludeTS and the newest of
	 * the others. With copies 100, 200 and 300 and excludeTS "300", the map holds 100 and 200, so
	 * 100 is deleted and 200 stays; fewer than two other copies means nothing is deleted.
	 */
	private static void removeOldLiteDbs(String dbNamePrefix, String excludeTS) {
		File[] arrFiles;
		Map<Long, File> map = new HashMap<Long, File>();
		File f = new File(DeviceUtils.getFilesDirPath());
		arrFiles = f.listFiles();
		if (arrFiles != null) {
			File currentFile;
			String currentFileName;
			for (int j = 0; j < arrFiles.length; j++) {
				String fileName = arrFiles[j].getName();
				if (fileName.endsWith(".sqlite") && fileName.contains(dbNamePrefix) && !fileName.contains(excludeTS)) {
					String[] splittedFileName = fileName.split("_");
					try {
						long timestamp = Long.valueOf(splittedFileName[splittedFileName.length - 1].substring(0, 
								splittedFileName[splittedFileName.length - 1].length() - 7));
						map.put(timestamp, arrFiles[j]);
					} catch (Exception e) {
					}
				}
			}

			int size = map.size();
			if (size < 2) {
				return;
			}

			// TreeMap sorts the timestamps in ascending order, so the loop deletes from the oldest
			// and stops before the last, newest entry.
			Map<Long, File> treeMap = new TreeMap<Long, File>(map);
			int i = 1; // the newest file is kept
			for (Long l: treeMap.keySet()) {
				if (i < size) {
					try {
						currentFile = treeMap.get(l);
						currentFileName = currentFile.getName();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							SQLiteDatabase.deleteDatabase(currentFile);
						} else {
							currentFile.delete();
						}
						// Deleted files are also removed from both caches, so no stale handle or
						// doc is served.
						AppData.getInstance().getLiteDbs().remove(currentFileName);
						AppData.getInstance().getLiteJsonDocs().remove(currentFileName);
					} catch (Exception e) {
						AppLog.error(TAG, "Exception!!!", e);
					}
					i++;
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Adds up the sizes of all regular files under path; unreadable entries are skipped, and any
	 * other error is logged and returns the sum reached so far.
	 */
	private static long size(Path path) {
		final AtomicLong size = new AtomicLong(0);
		try {
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					size.addAndGet(attrs.size());
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc) {
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		}
		return size.get();
	}
	
	/**
	 * Runs getJsonDoc for the hotel on an executor thread and returns the doc together with its
	 * own mustBeDeleted map.
	 */
	public static class HotelCallable implements Callable<HotelCallableResult> {
		String hotelJsonDbTimestamp;
		String hotelName;
		boolean mandatoryTakeFromServer;
		boolean isPeriodicRefresh;
		boolean mandatoryReturnDoc;
		
		public HotelCallable(String ts, String name, boolean mandatoryTakeFromServer, 
				boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
			this.hotelJsonDbTimestamp = ts;
			this.hotelName = name;
			this.isPeriodicRefresh = isPeriodicRefresh;
			this.mandatoryTakeFromServer = mandatoryTakeFromServer;
			this.mandatoryReturnDoc = mandatoryReturnDoc;
		}

		@Override
		public HotelCallableResult call() {
			Map<String, String> mustBeDeleted = new HashMap<String, String>();
			JsonDoc jsonDoc = getJsonDoc(hotelJsonDbTimestamp, hotelName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
			return new HotelCallableResult(jsonDoc, mustBeDeleted);
		}
		
	}
	
	/**
	 * Same as HotelCallable, for the city database.
	 */
	public static class CityCallable implements Callable<CityCallableResult> {
		String cityJsonDbTimestamp;
		String cityName;
		boolean mandatoryTakeFromServer;
		boolean isPeriodicRefresh;
		boolean mandatoryReturnDoc;
		
		public CityCallable(String ts, String name, boolean mandatoryTakeFromServer, 
				boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
			this.cityJsonDbTimestamp = ts;
			this.cityName = name;
			this.isPeriodicRefresh = isPeriodicRefresh;
			this.mandatoryTakeFromServer = mandatoryTakeFromServer;
			this.mandatoryReturnDoc = mandatoryReturnDoc;
		}

		@Override
		public CityCallableResult call() {
			Map<String, String> mustBeDeleted = new HashMap<String, String>();
			JsonDoc jsonDoc = getJsonDoc(cityJsonDbTimestamp, cityName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
			return new CityCallableResult(jsonDoc, mustBeDeleted);
		}
		
	}
	
	/**
	 * Same as HotelCallable, for the cityads database.
	 */
	public static class CityAdsCallable implements Callable<CityAdsCallableResult> {
		String cityAdsJsonDbTimestamp;
		String cityAdsName;
		boolean mandatoryTakeFromServer;
		boolean isPeriodicRefresh;
		boolean mandatoryReturnDoc;
		
		public CityAdsCallable(String ts, String name, boolean mandatoryTakeFromServer, 
				boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
			this.cityAdsJsonDbTimestamp = ts;
			this.cityAdsName = name;
			this.isPeriodicRefresh = isPeriodicRefresh;
			this.mandatoryTakeFromServer = mandatoryTakeFromServer;
			this.mandatoryReturnDoc = mandatoryReturnDoc;
		}

		@Override
		public CityAdsCallableResult call() {
			Map<String, String> mustBeDeleted = new HashMap<String, String>();
			JsonDoc jsonDoc = getJsonDoc(cityAdsJsonDbTimestamp, cityAdsName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
			return new CityAdsCallableResult(jsonDoc, mustBeDeleted);
		}
		
	}
	
	/**
	 * Result pair that fillAppDataContainer takes apart after Future.get.
	 */
	public static class HotelCallableResult {
		public JsonDoc hotel;
		public Map<String, String> mustBeDeleted;
		
		public HotelCallableResult(JsonDoc jsonDoc, Map<String, String> mustBeDeleted) {
			this.hotel = jsonDoc;
			this.mustBeDeleted = mustBeDeleted;
		}
		
	}
	
	public static class CityCallableResult {
		public JsonDoc city;
		public Map<String, String> mustBeDeleted;
		
		public CityCallableResult(JsonDoc jsonDoc, Map<String, String> mustBeDeleted) {
			this.city = jsonDoc;
			this.mustBeDeleted = mustBeDeleted;
		}
		
	}
	
	public static class CityAdsCallableResult {
		public JsonDoc cityAds;
		public Map<String, String> mustBeDeleted;
		
		public CityAdsCallableResult(JsonDoc jsonDoc, Map<String, String> mustBeDeleted) {
			this.cityAds = jsonDoc;
			this.mustBeDeleted = mustBeDeleted;
		}
	}

	/**
	 * One folder's download plan: domainName is the base URL ending in "/pub", each map entry maps
	 * a local file name to the remote path placed before it, and mediaFolder is where the files
	 * go.
	 */
	public static class DownloadDescriptor {
		public File mediaFolder;
		public String domainName;
		public Map<String, String> mediaFilesToDownload; 
		
		public DownloadDescriptor(String domainName, Map<String, String> mediaFilesToDownload, File mediaFolder) {
			this.domainName 			= domainName;
			this.mediaFilesToDownload 	= mediaFilesToDownload;
			this.mediaFolder 			= mediaFolder;
		}
	}
	
	/**
	 * Mutable holder for a boolean.
	 */
	public static class BooleanWrapper {
		public boolean value;
		public BooleanWrapper(boolean value) {
			this.value = value;
		}
	}
	
	/**
	 * The second argument is the database timestamp. The download always starts with HTTPS and the
	 * compressed ".sqlitez", and errors are logged and rethrown.
	 */
	private static File getDBFullLite(String dbNameIncludingTimestamp, String lang) throws Exception {
		try {
			return getDBFullLite(dbNameIncludingTimestamp, true, lang, true);
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			throw e;
		}
	}

	/**
	 * Loads the .sqlite file of a city, cityads or hotel from the remote server into the folder DeviceUtils.getFilesDirPath(),
	 * gunzipping it when the server sends it gzip encoded.
	 * 
	 * @param baseName					Name of the database (without timestamp and .sqlite extension)
	 * @param secure					Try with HTTPS if this flag is true, otherwise try to connect with HTTP
	 * @param lang						Timestamp of the database, sent as parameter p and appended to the file name
	 * @param mandatorySecondatteempt	Whether the compressed .sqlitez is requested; if it cannot be loaded, the plain .sqlite is tried
	 * @return							Loaded file, or null if loading failed
	 */
	private static File getDBFullLite(String baseName, boolean secure, String lang, boolean mandatorySecondatteempt) throws SSLHandshakeException {
		// When the compressed request gets a not-found answer, which HttpURLConnection reports as
		// FileNotFoundException, or returns bad gzip data, the method calls itself once with the
		// plain ".sqlite" URL; the retry passes false, so it cannot recurse again.
		File result = null;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			String base = !secure ? "http://media-host.example/pub" : "https://media-host.example/pub";
			
			// Allows network and disk work on the calling thread, the main thread included; the
			// relaxed policy stays set on that thread afterwards.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			final String[] splittedBaseName = baseName.split("_");
			final String type = splittedBaseName[0];
			final String idObject = splittedBaseName[1];
			
			// Only the compressed URL carries the timestamp, as parameter p.
			con = (HttpURLConnection) (mandatorySecondatteempt ? new URL(base + "/" + (type.equals("cityads") ? "city" : type) 
					+ "/1/" + idObject + "/" + baseName + ".sqlitez?p=" + lang).openConnection()
					: new URL(base + "/" + (type.equals("cityads") ? "city" : type)
					+ "/1/" + idObject + "/" + baseName + ".sqlite").openConnection());
			con.setRequestProperty("Content-Type", "application/x-sqlite3; charset=UTF-8");
			con.setRequestProperty("Accept-Encoding", "gzip, deflate");
			con.setDoInput(true);
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			
			final String contentEncoding = con.getHeaderField("Content-Encoding");
			boolean isGzip = (contentEncoding != null) && contentEncoding.toLowerCase().contains("gzip");
			is = con.getInputStream();
			
			final BufferedInputStream bis = isGzip ? new BufferedInputStream(new GZIPInputStream(is)) : new BufferedInputStream(is);
			final String fileName = baseName + "_" + lang + ".sqlite";
			// The file is written straight to its final name "<baseName>_<timestamp>.sqlite",
			// without the "_" marker that loadDBFullLite uses.
			File destFile = new File(DeviceUtils.getFilesDirPath() + File.separator + fileName);
			FileUtils.copyInputStreamToFile(bis, destFile);
			
			result = destFile;
		} catch (SSLHandshakeException sslpe) {
			// TLS handshake failures are passed on without a retry.
			throw sslpe;
		} catch (FileNotFoundException fnfe) {
			if (mandatorySecondatteempt) {
				result = getDBFullLite(baseName, secure, lang, false);
			} else {
				AppLog.error(TAG, "getDBFullLite error", fnfe);
			}
		} catch (ZipException e) {
			if (mandatorySecondatteempt) {
				result = getDBFullLite(baseName, secure, lang, false);
			} else {
				AppLog.error(TAG, "getDBFullLite error", e);
			}
		} catch (Exception e) {
			// Any other error is logged, and the result stays null.
			AppLog.error(TAG, "getDBFullLite error", e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					AppLog.error(TAG, "getDBFullLite error", e);
				}
			}
		}

		return result;
	}
	
	/**
	 * Fetches over HTTPS the timestamp of the newest server copy of a database, waiting up to
	 * timeout seconds per connect and read; errors are logged and rethrown.
	 */
	public static String getJsonDbTimestamp(String urlBase, int timeout) throws Exception {
		try {
			return getJsonDbTimestamp(urlBase, true, timeout);
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			throw e;
		}
	}
	
	/**
	 * For "city_42_en", the request goes to the path city/1/42/city_42_en_timestamp.json under the
	 * server's pub folder, with cityads again under the city segment; it returns the parsed
	 * jsonDbTimestamp, which may be null.
	 */
	private static String getJsonDbTimestamp(final String urlBase, final boolean secure, int timeout) throws Exception {
		HttpURLConnection con = null;
		InputStream is = null;
		boolean exception = false;
		try {
			String base = !secure ? "http://media-host.example/pub" : "https://media-host.example/pub";
			final String[] splittedBaseName = urlBase.split("_");
			final String type = splittedBaseName[0];
			final String idObject = splittedBaseName[1];
			
			con = (HttpURLConnection) new URL(base + "/" + (type.equals("cityads") ? "city" : type) + "/1/" + idObject + "/" + urlBase + "_timestamp.json").openConnection();
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			con.setRequestProperty("Accept-Encoding", "gzip, deflate");
			con.setDoInput(true);
			// A timeout of 0 or less leaves the connection's default timeouts.
			if (timeout > 0) {
				int timeoutMillisecond = timeout * 1000; 
				con.setConnectTimeout(timeoutMillisecond);
				con.setReadTimeout(timeoutMillisecond);
			}
			is = con.getInputStream();
			
			final Gson gson = new Gson();
			DbMetaDoc dbMetaDoc = gson.fromJson(new InputStreamReader(is), DbMetaDoc.class);
			
			return dbMetaDoc.jsonDbTimestamp;
		} catch (SSLHandshakeException sslpe) {
			exception = true;
			throw sslpe;
		} catch (Exception e) {
			exception = true;
			throw e;
		} finally {
			// The time of the last check is recorded only when the request succeeded; both catch
			// blocks set the flag before this finally runs.
			if (!exception) {
				AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(System.currentTimeMillis());
			} 
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					AppLog.error(TAG, "Exception!!! On close stream", e);
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
