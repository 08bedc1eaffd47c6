package com.cyrotia.audioguide.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.storage.local.objects.ObjectStorage;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import crash.log.AppLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentMap;

public class AppData {

	//Cache for PIO photos
	private static final Map<AGPoi, Drawable> photosCache = new HashMap<AGPoi, Drawable>();

	//Cache for icons
	private static final Map<String, Drawable> iconsCache = new HashMap<String, Drawable>();

	//Cache for images
	private static final Map<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	private boolean crowdsHelpShown = false;

	//Start code; equals 451 after a normal start of the application
	private int startCode = 0;

	//Favorites
	private boolean favoritesMode = false;

	//Flag which indicates whether the user already saw one of the dialogs asking for permissions or not
	private boolean askedForVitalPermissions = false;

	//Flag indicating whether the background music is currently playing or not
	private boolean isBackroundMusicPlaying = false;

	//Flag indicating whether the video or back audio stopped with user`s finger or not
	private boolean isStoppedByFinger = false;

	//Beacons
	private boolean isBeaconsGridActivityRunning = false;
	private boolean isSingleBeaconActivityRunning = false;
	private boolean isBeaconsChildActive = false;
	private boolean beaconMaintenanceEnabled = false;
	private boolean isSplashForMainPage = false;
	private boolean beaconNotificationsShow = false;
	private boolean skipAskingAfterScan = false;

	/**
	 * This is volatile, so a change to it is seen by other threads.
	 */
	private volatile DestinationDAO destination = null;
	public Map<String, Node> nodesCity = new HashMap<>();

	//Whether at least one general room has a keys pair
	private boolean atLeastOneGeneralRoomHasKeysPair;
	//Flag indicating whether filter on the map was turned on to special state
	private boolean isMapFilterInSpecialMode;
	//True once the user has confirmed a city
	private boolean cityConfirmed;

	//Some functionality is enabled or disabled depending on screen size
	private boolean isSmallDevice;

	//The flag of the current status of initial userDB synchronization
	private volatile boolean isUserPushPullViaRestRunning;

	//The flag of the current status of the periodic lite bases refresh
	private volatile boolean isLiteBasesFiveMinutesRefreshing;


	//The flag of the current status of the general trackers refresh
	private volatile boolean isGeneralTrackersRefreshing;

	//Download check timers per city
	private final ConcurrentMap<String, Timer> checkDlsTimerForMap2;
	private final ConcurrentMap<String, Timer> checkDlsTimer2;

	//Whether a route is being set
	private boolean isSettingRoute;

	//Whether the transport selection is being shown
	private boolean settingTransport;

	//boolean that shows if the transport details are open right now
	private boolean transportDetailsOpen;

	//boolean that shows if the transport route is open right now
	private boolean transportRouteOpen;

	//Bit flags; all but the lowest bit are set by default
	private int transportFlags = 254;

	private boolean registerMode = false;

	//Flag indicating whether the user is in journal playback mode
	private boolean isJournalPlaybackMode = false;

	private boolean recordingJournal;

	private boolean showPlay = false;

	//Temporarily added user POIs
	private final List < AGPoi > userPOIsPlusTemporal = new ArrayList < AGPoi > ();

	//Ids of temporarily removed user POIs
	private final List < String > userPOIsMinusTemporal = new ArrayList < String > ();

	private boolean clearSearch;

	private boolean routeHelpShown;
	private boolean forceOnlineMap;

	private boolean wasContainerUpdated;
	private boolean wasJournalHelpLoaded;

	public List < AGPoi > getUserDestinationsAGPois() {
		List < AGPoi > agPois = new ArrayList < > ();
		LinkedList < AGPoi > userDstAGPois = new LinkedList < > ();
		UserDb.getInstance(null);
		List < String > userDueDiligencies = UserDb.getInstance(null).getUserDestinationIds(true);

		// An empty id list returns an empty list.
		if (!userDueDiligencies.isEmpty()) {

			for (String userDueDiligenceId: userDueDiligencies) {
				Poi poi = new Poi();
				poi.setLocation(new LatLng());
				poi.setAreas(new ArrayList < String > ());
				poi.setId(userDueDiligenceId);

				// If the id is not in the loaded city info, placesCache.json is parsed once more
				// and the lookup retried. Ids still unknown after that are left out of the result.
				City city = getCityInfoById(userDueDiligenceId);

				if (city == null) {
					String placesCacheFilePath = DeviceUtils.getStoragePath() + File.separator + "placesCache.json";
					File placesCacheFile = new File(placesCacheFilePath);
					if (placesCacheFile.exists()) {
						try {
							InputStream cityInfoFileIS = new FileInputStream(placesCacheFile);
							this.setCitiesInfo(ResourceProvider.getInstance().parseJson(cityInfoFileIS, CitiesContainer.class));
							// try again after reloading cache
							city = getCityInfoById(userDueDiligenceId);
						} catch (Exception e) {
							AppLog.error("AppData", "Exception!!!", e);
						}
					}
				}

				if (city != null) {
					String title;
					// The all-zero id gets the localized unknown-place title instead of a country
					// and city name.
					if (city.getId().equals("000000000000")) {
						title = ResourceProvider.getStringForCurrentLocale(R.string.unknown_place);
					} else {
						title = city.getCountryName() + " - " + city.getName() + " " + ResourceProvider.getStringForCurrentLocale(R.string.and_vicinty);
					}
					poi.setTitle(title);
					if (city.getLogo() != null) {
						List < String[] > photos = new ArrayList < String[] > ();
						String[] logoFiles = {
							city.getLogo()
						};
						photos.add(logoFiles);
						poi.setPhotos(photos);
					}
					poi.setUserDefined(true);
					AGPoi agPoi = new AGPoi(poi);
					agPois.add(agPoi);
				}
			}


			// Non-placeholder destinations are pushed to the front, which reverses their order,
			// while placeholder ones keep theirs at the end. Example: A, B, U, C with U as the
			// placeholder gives C, B, A, U.
			for (AGPoi agPoiTmp: agPois) {
				if (agPoiTmp.getId().equals("000000000000")) {
					userDstAGPois.addLast(agPoiTmp);
				} else {
					userDstAGPois.addFirst(agPoiTmp);

				}
			}

		}
		return userDstAGPois;
	}

	private TrackingMode userLocationTrackingMode;


	public TrackingMode getUserLocationTrackingMode() {
		if (userLocationTrackingMode == null) {
			try {
				// Any failure to turn the stored string into a TrackingMode, such as an unknown
				// name, falls back to NONE. The result is cached in the field, so later preference
				// changes are not read while it is set.
				userLocationTrackingMode = TrackingMode.valueOf(AppPreferences.getInstance().getStringByKey("userLocationTrackingMode"));
			} catch (Exception e) {
				userLocationTrackingMode = TrackingMode.NONE;
			}
		}

		return userLocationTrackingMode;
	}

	public List < AGPoi > getUserMonthsAGPois(String deviceId, int year, boolean forYear) {
		List < AGPoi > agPois = new ArrayList < > ();
		List < Long > userPOIsDates = UserDb.getInstance(null).getAllDatesForAllDevices(deviceId, forYear);

		Collections.sort(userPOIsDates);

		//group the dates by month
		SortedMap < Integer, List < Long >> datesByMonthMap = new TreeMap < > ();
		List < Long > list;

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long dayOfStart = cal.getTimeInMillis();
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DATE, 31);
		// With the Calendar's default lenient handling, hour 24 on December 31 rolls over to
		// January 1 of the next year at 00:00 UTC. The strict comparisons below therefore drop a
		// timestamp lying exactly on either year boundary.
		cal.set(Calendar.HOUR_OF_DAY, 24);
		long dayOfEnd = cal.getTimeInMillis();

		for (Long date: userPOIsDates) {
			if (date > dayOfStart && date < dayOfEnd) {
				Calendar userDate = Calendar.getInstance();
				userDate.setTimeInMillis(date);
				list = new ArrayList < Long > ();

				// The month key is 0 to 11 and comes from a Calendar in the device's default zone,
				// while the year bounds above are in UTC.
				if (datesByMonthMap.containsKey(userDate.get(Calendar.MONTH))) {
					list.addAll(datesByMonthMap.get(userDate.get(Calendar.MONTH)));
				}

				list.add(date);
				datesByMonthMap.put(userDate.get(Calendar.MONTH), list);
			}
		}
		if (!datesByMonthMap.isEmpty()) {
			for (Integer month: datesByMonthMap.keySet()) {
				Poi poi = new Poi();
				poi.setLocation(new LatLng());
				poi.setAreas(new ArrayList < String > ());
				// The id is the month index, so January becomes "0".
				poi.setId(month.toString());

				// The dates were sorted earlier, so element 0 is the earliest date of the month
				// and sets the title's month and year.
				Date userDate = new Date(datesByMonthMap.get(month).get(0));
				SimpleDateFormat formatForMonth = new SimpleDateFormat("LLLL yyyy");
				poi.setTitle(formatForMonth.format(userDate));
				poi.setUserDefined(true);

				List < String[] > photos = UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).getFirstPhotosForMonthOrYear(datesByMonthMap.get(month), null, deviceId);

				// Preview precedence is photos, then video, then audio. The empty VideoFile or
				// AudioFile only marks that such media exists. A month with none of these still
				// gets a POI, just without media.
				if (photos != null && !photos.isEmpty()) {
					poi.setPhotos(photos);
				} else {
					if (UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).isVideoAvailableForMonthOrYear(datesByMonthMap.get(month), null, deviceId)) {
						poi.setVideoFiles(new ArrayList < VideoFile > ());
						poi.getVideoFiles().add(new VideoFile());
					} else {
						// the order: foto,video,voice.
						if (UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).isAudioAvailableForMonthOrYear(datesByMonthMap.get(month), null, deviceId)) {
							poi.setAudioFiles(new ArrayList < com.cyrotia.model.AudioFile > ());
							poi.getAudioFiles().add(new com.cyrotia.model.AudioFile());
						}

					}
				}

				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}
		}
		return agPois;
	}

	public List < AGPoi > getUserPOIByDate(long date, String deviceId) {
		List < AGPoi > agPois = new ArrayList < > ();
		// If there is no UserDb instance, an empty list is returned.
		if (UserDb.getInstance(AGApplication.getInstance().getApplicationContext()) == null) {
			return agPois;
		}
		// A null deviceId falls back to the current destination id.
		if (deviceId == null) {
			deviceId = AppPreferences.getInstance().getDestinationId();
		}
		List < Poi > userPOIs = UserDb.getInstance(AGApplication.getInstance().getApplicationContext()).getCommentByDateFromLiteBase(date, deviceId);
		if (!userPOIs.isEmpty()) {
			for (Poi poi: userPOIs) {
				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}

		}
		return agPois;
	}

	public List < AGPoi > getUserPOIByDateAndDeviceId(long date, String destinationId, String deviceId) {
		List < AGPoi > agPois = new ArrayList < > ();
		// If there is no UserDb instance, an empty list is returned.
		if (UserDb.getInstance(null) == null) {
			return agPois;
		}

		List < Poi > userPOIs = UserDb.getInstance(null).getCommentByDateAndDeviceFromLiteBase(date, destinationId, deviceId);
		if (!userPOIs.isEmpty()) {
			for (Poi poi: userPOIs) {
				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}

		}
		return agPois;
	}

	/**
	 * Returns the live list, so changes by the caller are shared with every other user of it.
	 */
	public List < String > getUserPOIsMinusTemporal() {
		return userPOIsMinusTemporal;
	}

	/**
	 * Returns the live list, so changes by the caller are shared with every other user of it.
	 */
	public List < AGPoi > getUserPOIsPlusTemporal() {
		return userPOIsPlusTemporal;
	}

	public List < AGPoi > getUserYearsAGPois(String deviceId, boolean isPlannedOrTracker) {
		List < AGPoi > agPois = new ArrayList < > ();
		UserDb.getInstance(null);
		List < Long > userPOIsDates = UserDb.getInstance(null).getAllDatesForAllDevices(deviceId, isPlannedOrTracker);

		Collections.sort(userPOIsDates);
		//group the dates by year

		SortedMap < Integer, List < Long >> datesByYearMap = new TreeMap < > ();
		for (Long date: userPOIsDates) {
			Calendar userDate = Calendar.getInstance();
			userDate.setTimeInMillis(date);
			List < Long > list = new ArrayList < Long > ();
			// Years come from a Calendar in the device's default zone. Every date is kept, because
			// there is no year range filter here.
			if (datesByYearMap.containsKey(userDate.get(Calendar.YEAR))) {
				List < Long > previous = datesByYearMap.get(userDate.get(Calendar.YEAR));
				if (previous != null) {
					list.addAll(previous);
				}
			}
			list.add(date);
			datesByYearMap.put(userDate.get(Calendar.YEAR), list);
		}
		if (!datesByYearMap.isEmpty()) {
			for (Integer year: datesByYearMap.keySet()) {
				Poi poi = new Poi();
				poi.setLocation(new LatLng());
				poi.setAreas(new ArrayList < String > ());
				poi.setId(year.toString());
				poi.setTitle(year.toString());
				poi.setUserDefined(true);

				List < String[] > photos = UserDb.getInstance(null).getFirstPhotosForMonthOrYear(datesByYearMap.get(year), null, deviceId);

				if (photos != null && !photos.isEmpty()) {
					poi.setPhotos(photos);
				} else {
					if (UserDb.getInstance(null).isVideoAvailableForMonthOrYear(datesByYearMap.get(year), null, deviceId)) {
						poi.setVideoFiles(new ArrayList < VideoFile > ());
						poi.getVideoFiles().add(new VideoFile());
					} else {
						// the order: foto,video,voice.
						if (UserDb.getInstance(null).isAudioAvailableForMonthOrYear(datesByYearMap.get(year), null, deviceId)) {
							poi.setAudioFiles(new ArrayList < com.cyrotia.model.AudioFile > ());
							poi.getAudioFiles().add(new com.cyrotia.model.AudioFile());
						}

					}
				}
				AGPoi agPoi = new AGPoi(poi);
				agPois.add(agPoi);
			}

		}
		return agPois;
	}


	/**
	 * Get video file from resources.
	 */
	public InputStream getVideoResourceInputStream(String name) {
		return ResourceProvider.getInstance().getVideoResourceInputStream(name);
	}

	public InputStream getVideoResourceInputStreamFromGallery(String name) {
		return ResourceProvider.getInstance().getVideoResourceInputStreamFromGallery(name);
	}

	/* thumbnail for a video resource, or the default video icon if there is none
	 */
	public Drawable getVideoThumbnail(String name) {

		// The default icon is loaded on every call, even when a thumbnail is found. A null or
		// empty name always gets the default.
		Drawable defaultVideoIcon = AGApplication.getContext().getResources().getDrawable(R.drawable.videocam_144_blue);
		if (name != null && !name.isEmpty()) {
			Drawable thumbnail = ResourceProvider.getInstance().getDrawableVideoResourceByName(name);

			if (thumbnail != null) {
				return thumbnail;
			} else {
				return defaultVideoIcon; // hard-coded resource
			}

		} else {
			return defaultVideoIcon; // hard-coded resource
		}
	}

	public boolean getWasContainerUpdated() {
		return wasContainerUpdated;
	}

	public boolean getWasJournalHelpLoaded() {
		return wasJournalHelpLoaded;
	}

	public int howManyMatch(String needle, Collection < String > ids) {
		// A null or blank needle returns 0 without calling getDestination().
		if (needle != null && !needle.trim().isEmpty()) {
			return this.getDestination().howManyMatch(needle, ids);
		} else {
			return 0;
		}
	}

	public boolean isAskedForVitalPermissions() {
		return askedForVitalPermissions;
	}

	public boolean isAtLeastOneGeneralRoomHasKeysPair() {
		return atLeastOneGeneralRoomHasKeysPair;
	}

	public boolean isBackroundMusicPlaying() {
		return isBackroundMusicPlaying;
	}

	public boolean isBeaconMaintenanceEnabled() {
		return beaconMaintenanceEnabled;
	}

	public boolean isBeaconNotificationsShow() {
		return beaconNotificationsShow;
	}

	public boolean isBeaconsChildActive() {
		return isBeaconsChildActive;
	}

	public boolean isBeaconsGridActivityRunning() {
		return isBeaconsGridActivityRunning;
	}

	public boolean isCalcFromDistancePoi() {
		return FavoritesHelper.isCalcFromDistancePoi();
	}

	public boolean isCityConfirmed() {
		return cityConfirmed;
	}

	public boolean isCityNode(String nodeId) {
		// The null check keeps a reassigned public map from throwing here.
		return nodesCity != null && nodesCity.containsKey(nodeId);
	}

	public boolean isClearSearch() {
		return clearSearch;
	}

	public boolean isCrowdsHelpShown() {
		return crowdsHelpShown;
	}

	public boolean isDestinationNull() {
		return destination == null;
	}

	public boolean isFavoritesMode() {
		return favoritesMode;
	}

	public boolean isForceOnlineMap() {
		return forceOnlineMap;
	}

	public boolean isGeneralTrackersRefreshing() {
		return isGeneralTrackersRefreshing;
	}

	public boolean isHotelConfirmed() {
		return AppPreferences.getInstance().preferences.getBoolean("hotelConfirmed", false);
	}

	public boolean isJournalPlaybackMode() {
		return isJournalPlaybackMode;
	}

	public boolean isLiteBasesFiveMinutesRefreshing() {
		return isLiteBasesFiveMinutesRefreshing;
	}

	public boolean isMapFilterInSpecialMode() {
		return isMapFilterInSpecialMode;
	}

	public boolean isNormalStart() {
		return startCode == 451;
	}

	public boolean isPlanningPointsEnabled() {
		// This is a constant: planning points are never enabled.
		return false;
	}

	public boolean isRecordingJournal() {
		return recordingJournal;
	}

	public boolean isRegisterMode() {
		return registerMode;
	}

	public boolean isRouteHelpShown() {
		return routeHelpShown;
	}

	public boolean isSettingRoute() {
		return isSettingRoute;
	}

	public boolean isSettingTransport() {
		return settingTransport;
	}

	public boolean isShowPlay() {
		return showPlay;
	}

	public boolean isSingleBeaconActivityRunning() {
		return isSingleBeaconActivityRunning;
	}

	public boolean isSkipAskingAfterScan() {
		return skipAskingAfterScan;
	}

	public boolean isSmallDevice() {
		return isSmallDevice;
	}

	public boolean isSplashForMainPage() {
		return isSplashForMainPage;
	}

	public boolean isStoppedByFinger() {
		return isStoppedByFinger;
	}

	public boolean isTransportDetailsOpen() {
		return transportDetailsOpen;
	}

	public boolean isTransportRouteOpen() {
		return transportRouteOpen;
	}

	public boolean isUserPushPullViaRestRunning() {
		return isUserPushPullViaRestRunning;
	}

	public void launchHandlerThreads(JsonRequestHelper.DownloadDescriptor[] descriptors, String poiId, String THREAD_TAG, int THREADS_COUNT) {
		// With null descriptors no threads are started.
		if (descriptors != null) {

			ArrayList < JsonRequestHelper.DownloadDescriptor[] > descriptorsSplitted = splitDescriptors(descriptors, THREADS_COUNT);

			// This uses descriptorsSplitted.get(tcount) for every index below THREADS_COUNT, so
			// splitDescriptors must return at least that many chunks. Each chunk gets its own
			// started HandlerThread, which is passed to its downloader.
			for (int tcount = 0; tcount < THREADS_COUNT; tcount++) {
				HandlerThread thread_j = new HandlerThread(THREAD_TAG + "_" + tcount);
				thread_j.start();
				Handler handler = new Handler(thread_j.getLooper());
				JsonMediaDownloader downloader = new JsonMediaDownloader(thread_j, descriptorsSplitted.get(tcount), poiId);
				// the first downloader is the main one
				if (tcount == 0) {
					downloader.setMain();
				}
				handler.post(downloader);
			}
		}
	}

	public boolean markToDeleteMarker(String pluginTag) {
		// The entry is only given the delete status and stays in the map. The method returns false
		// when the tag has no entry.
		if (getDisplayMarkerMapData().get(pluginTag) != null) {
			getDisplayMarkerMapData().get(pluginTag).setStatus(MarkerMapData.STAT_DEL);
			return true;
		} else {
			return false;
		}
	}

	public boolean markToDeleteRoute(String transportNumber) {
		// The entry is only given the delete status and stays in the map. The method returns false
		// when the number has no entry.
		if (getDisplayRouteMapData().get(transportNumber) != null) {
			getDisplayRouteMapData().get(transportNumber).setStatus(RouteMapData.STAT_DEL);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The caches are static, so all AppData instances share them, and nothing here ever evicts
	 * entries. This returns the previous value for the key, or null.
	 */
	public Drawable putIconToCache(String poiId, Drawable drawable) {
		return iconsCache.put(poiId, drawable);
	}

	public Bitmap putImageToCache(String owner, Bitmap bitmap) {
		return imagesCache.put(owner, bitmap);
	}

	public Drawable putPhotoToCache(AGPoi poi, Drawable drawable) {
		return photosCache.put(poi, drawable);
	}

	public void removeDisplayMarkerMapData(List < String > names) {
		if (names != null && names.size() > 0) {
			for (String pluginTag: names) {
				getDisplayMarkerMapData().remove(pluginTag);
			}
		}
		// The map is saved even when names is null or empty, so the stored copy is always
		// rewritten from the current map.
		ObjectStorage.saveObject("displayMarkerMapData", getDisplayMarkerMapData());
	}

	public void removeDisplayRouteMapData(List < String > names) {
		if (names != null && names.size() > 0) {
			for (String number: names) {
				getDisplayRouteMapData().remove(number);
			}
		}
		// The map is saved even when names is null or empty, so the stored copy is always
		// rewritten from the current map.
		ObjectStorage.saveObject("displayRouteMapData", getDisplayRouteMapData());
	}
	public void resetTransportFlags() {
		// Restores the initial value 254, which is binary 11111110: bit 0 clear and bits 1 to 7
		// set.
		this.transportFlags = 254;
	}

	public void resumeCurrentCityDownloadIfLoading() {
		final String currentCityId = AppPreferences.getInstance().getDestinationId();
		Map < String, String > citiesViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
		String currentCityViewMode = citiesViewMode.get(currentCityId);
		if (currentCityViewMode != null) {
			// The stored view mode is read as a download percentage. Only values from 1 to 99
			// count as an unfinished download. A missing entry, a non-number, 0 or 100 leaves
			// everything as it is.
			int downloadProgress = -1;
			try {
				downloadProgress = Integer.parseInt(citiesViewMode.get(currentCityId));
			} catch (Exception e) {
				//not a number: treated as not loading
			}
			if (downloadProgress > 0 && downloadProgress < 100) {
				// The city's timer entries are taken out of both maps and its lite-load flag is
				// reset to false before the download is posted again.
				checkDlsTimerForMap2.remove(currentCityId);
				checkDlsTimer2.remove(currentCityId);
				JsonRequestHelper.isLoadLiteCompleted.put(currentCityId, false);
				final String HOTEL = "6013cb190c0ab3a3829adfdc";
				Runnable r = () -> {
					// The language is read when the task runs, not when it is posted. The hotel id
					// uses the hotel language and every other city uses the destination language.
					final String language = currentCityId.equals(HOTEL) ? AppPreferences.getInstance().getHotelLanguage() : AppPreferences.getInstance().getDestinationLanguage();
					JsonRequestHelper.downloadCityBasesAndFiles(currentCityId, language);
				};
				// The download runs on its own new HandlerThread, named with a random string.
				HandlerThread thread = new HandlerThread(getRandomString());
				thread.start();
				Handler handler = new Handler(thread.getLooper());
				handler.post(r);
			}
		}
	}

	public void setAskedForVitalPermissions(boolean askedForVitalPermissions) {
		this.askedForVitalPermissions = askedForVitalPermissions;
	}

	public void setAtLeastOneGeneralRoomHasKeysPair(boolean atLeastOneGeneralRoomHasKeysPair) {
		this.atLeastOneGeneralRoomHasKeysPair = atLeastOneGeneralRoomHasKeysPair;
	}

	public void setBackroundMusicPlaying(boolean isBackroundMusicPlaying) {
		this.isBackroundMusicPlaying = isBackroundMusicPlaying;
	}

	public void setBeaconMaintenanceEnabled(boolean beaconMaintenanceEnabled) {
		this.beaconMaintenanceEnabled = beaconMaintenanceEnabled;
	}

	public void setBeaconNotificationsShow(boolean beaconNotificationsShow) {
		this.beaconNotificationsShow = beaconNotificationsShow;
	}

	public void setBeaconsChildActive(boolean beaconsChildActive) {
		isBeaconsChildActive = beaconsChildActive;
	}

	public void setBeaconsGridActivityRunning(boolean beaconsGridActivityRunning) {
		isBeaconsGridActivityRunning = beaconsGridActivityRunning;
	}

}
