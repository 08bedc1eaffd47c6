/*
 * Keeps the user's favourites in static memory and mirrors them to a JSON file for each
 * destination. The state is user-created POIs keyed by id, ids of guide POIs, saved routes, a
 * distance reference POI id and a flag. Most getters call loadFavoritesContainer when their
 * collection is empty. Each mutator changes the state and then calls saveFavoritesContainer, which
 * packs all of it into one FavoritesContainer and overwrites the file. Loading replaces the state
 * from the file, or resets it when no file exists. The class also builds share text for a POI and
 * creates user POIs from coordinates.
 */
package com.cyrotia.audioguide.data.favorites;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.CommonUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesHelper {
    private static final String TAG = "FavoritesHelper"; 
	/**
	 * User-created POIs keyed by their id; the values are cast to AGPoi when read.
	 */
	private static HashMap userFavoritePois = new HashMap ();
	/**
	 * Ids of guide POIs, resolved through AppData in getFavoritePois.
	 */
	private static ArrayList<String> favoritePoiIds = new ArrayList<String> ();

	private static HashMap<String, UserRoute> favoriteRoutes = new HashMap<String, UserRoute> ();

	/**
	 * Null means no reference POI is chosen; a null value also makes the getter and setter reload
	 * from the file first.
	 */
	private static String distancePoiId = null; 

	private static boolean calcFromDistancePoi;

	public static AGPoi getDistancePoi() {
		if (distancePoiId == null) {
			loadFavoritesContainer();
		}

		// Looks the id up in the merged map, so it works for user POIs and guide POIs alike; a
		// null or unknown id gives null.
		return getFavoritePois().get(distancePoiId);
	}

	public static List<String> getFavoritePoiIds() {
		// An empty list triggers a reload on every call, so a user with no favourites causes a
		// file read each time.
		if (favoritePoiIds.isEmpty()) {
			loadFavoritesContainer();
		}
		return favoritePoiIds;
	}

	public static Map<String, AGPoi> getFavoritePois() {
		HashMap<String, AGPoi> result = new HashMap<String, AGPoi>();

		// User POIs go in first, so a guide POI with the same id overwrites the user entry in the
		// result.
		result.putAll(getUserFavoritePois());

		for (String id : getFavoritePoiIds()) {
			result.put(id, AppData.getInstance().getPoiById(id));
		}
		return result;
	}

	public static Point getPointById(String pointId, UserRoute favoriteRoute) {
		if (favoriteRoute == null) return null;

		for (Point point : favoriteRoute.getPoints()) {
			if (point.getId().equals(pointId)) {
				return point;
			}
		}

		return null;
	}

	public static void setDistancePoi(AGPoi favorite) {
		// Loading first keeps the save below from writing empty collections over favourites still
		// on disk.
		if (distancePoiId == null) loadFavoritesContainer();
		if (favorite == null) {
			if (distancePoiId != null) {
				distancePoiId = null;
				saveFavoritesContainer();
			}
		} else {
			// Saving the same POI again is a no-op and causes no file write.
			if (!favorite.getId().equals(distancePoiId)) {
				distancePoiId = favorite.getId();
				saveFavoritesContainer();
			}
		}

	}

	public static AGPoi getUserFavorite(String id) {
		return (AGPoi) userFavoritePois.get(id);
	}

	public static Map<String, AGPoi> getUserFavoritePois() {
		if (userFavoritePois.isEmpty()) {
			loadFavoritesContainer();
		}
		return userFavoritePois;
	}

	private static void saveFavoritesContainer() {
		FavoritesContainer fc = new FavoritesContainer();
		// The file stores plain lists; loadFavoritesContainer rebuilds the maps keyed by id.
		fc.setUserFavoritePois(new ArrayList<AGPoi>(userFavoritePois.values()));
		fc.setFavoriteRoutes(new ArrayList<UserRoute>(favoriteRoutes.values()));
		fc.setFavoritePoiIds(favoritePoiIds);
		fc.setDistancePoiId(distancePoiId);
		fc.setCalcFromDistancePoi(calcFromDistancePoi);

		String json = new Gson().toJson(fc, FavoritesContainer.class);
		Log.d(TAG, "saveFavoritesContainer: json="+json);

		DeviceUtils.getInstance();
		// One file per destination, e.g. destination id "12" gives "<storage>/12favorites.json".
		String fullPath = DeviceUtils.getStoragePath()  
				+ File.separator
				+ AppPreferences.getInstance().getDestinationId() + "favorites.json";
		File file = new File(fullPath);

		BufferedWriter bw = null;
		try {
			// FileWriter truncates the file; a write failure is only logged and the in-memory
			// state is kept.
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(json);
		} catch (IOException e) {
			Log.e(TAG, "saveFavoritesContainer: could not write to file", e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					Log.e(TAG, "saveFavoritesContainer: could not close file", e);
				}
			}
		}
	}

	public static void saveFavoritePoi(AGPoi poi) {
		if (userFavoritePois.isEmpty()) loadFavoritesContainer();
		// Remove then put replaces any stored POI with the same id.
		userFavoritePois.remove(poi.getId());
		userFavoritePois.put(poi.getId(), poi);

		saveFavoritesContainer();
	}

	public static void removeFavoritePoi(AGPoi poi) {
		userFavoritePois.remove(poi.getId());

		saveFavoritesContainer();
	}

	public static void loadFavoritesContainer() {
		DeviceUtils.getInstance();

		String fullPath = DeviceUtils.getStoragePath()  
				+ File.separator
				+ AppPreferences.getInstance().getDestinationId() + "favorites.json";

		File file = new File (fullPath);
		if (file.exists()) {

			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				// If parsing throws, the in-memory state is left as it was; a failure during the
				// loops below leaves it partly replaced.
				FavoritesContainer fcWithId = ResourceProvider.getInstance().parseJson(inputStream, FavoritesContainer.class);
				userFavoritePois.clear();
				for (AGPoi favorite : fcWithId.getUserFavoritePois()) {
					userFavoritePois.put(favorite.getId(), favorite);
				}

				favoriteRoutes.clear();
				for (UserRoute route : fcWithId.getFavoriteRoutes()) {
					favoriteRoutes.put(route.getId(), route);
				}

				// The list is swapped for the parsed instance, so a list handed out earlier by
				// getFavoritePoiIds no longer follows later changes.
				favoritePoiIds = fcWithId.getFavoritePoiIds();
				distancePoiId = fcWithId.getDistancePoiId();
				calcFromDistancePoi = fcWithId.isCalcFromDistancePoi();
			} catch (Exception e) {
			    Log.e(TAG, "loadFavoritesContainer: could not read from file", e);
			}
		} else {
			userFavoritePois.clear();
			favoritePoiIds.clear();
			favoriteRoutes.clear();
			distancePoiId = null;
			// Without a file, distances are calculated from the reference POI by default.
			calcFromDistancePoi = true;
		}
	}

	public static ArrayList<UserRoute>  getFavoriteRoutes() {
		if (favoriteRoutes.isEmpty()) {
			loadFavoritesContainer();
		}
		// Returns a copy; changes must go through addFavoriteRoute and removeFavoriteRoute to be
		// saved.
		return new ArrayList<UserRoute>(favoriteRoutes.values());

	}

	public static void addFavoriteRoute(UserRoute route) {
		// Routes whose id contains "plusRoute" are never stored.
		if (route.getId().contains("plusRoute")) {
			return;
		}
		if (favoriteRoutes.isEmpty()) loadFavoritesContainer();
		favoriteRoutes.put(route.getId(), route);
		saveFavoritesContainer();
	}

	public static void removeFavoriteRoute(UserRoute route) 
	{
		if (favoriteRoutes.containsKey(route.getId())) {
			favoriteRoutes.remove(route.getId()) ;
			saveFavoritesContainer();
		}

	}

	public static boolean isUserRoute(String favoriteId) {
		return getFavoriteRoute(favoriteId) != null;
	}

	public static boolean isUserFavorite(String favoriteId) {
		return getUserFavoritePois().containsKey(favoriteId);
	}

	public static boolean isFavorite(String favoriteId) {
		if (getUserFavoritePois().containsKey(favoriteId)) {
			return true;
		}
		return getFavoritePoiIds().contains(favoriteId);
	}

	public static void addFavorite(String poiId) {
		if (!getFavoritePoiIds().contains(poiId)) {
			// getFavoritePoiIds has already loaded the list, so the field can be used directly;
			// duplicates are skipped.
			favoritePoiIds.add(poiId);
			saveFavoritesContainer();
		} 
	}

	public static void removeFavorite(String poiId) {
		if (getFavoritePoiIds().contains(poiId)) {
			favoritePoiIds.remove(poiId);
			saveFavoritesContainer();
		} 
	}

	public static UserRoute getFavoriteRoute(String favoriteId) {
		// Reads the map without loading, so isUserRoute only sees routes loaded by an earlier
		// call.
		return favoriteRoutes.get(favoriteId); 
	}

	public static void shareFavoritePoi(AGPoi favorite, Activity context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_point));
		// Format is "point_" + destination id + base64 name (with "_" written as "underscore") +
		// longitude + latitude, joined by "_"; then every "-" becomes "dash", e.g. longitude -8.5
		// is sent as "dash8.5".
		String shareString = "https://share.example/mobileapp?point_"
				+AppPreferences.getInstance().getDestinationId()+"_"
				+CommonUtils.base64Encode(favorite.getName()).replace("_", "underscore")
				+"_"+favorite.location.getLng()+"_"+favorite.location.getLat();
		shareString = shareString.replace("-", "dash");

		sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.user_shared_point)+"\n\n"+shareString);
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_point)));
	}

	public static AGPoi createAGPoi(double lng, double lat) {
		// The name falls back to the app's default label resource.
		return new AGPoi(new FavoritePoi(lng, lat, AGApplication.getAppContext().getResources().getString(R.string.user_poi_default_label)));
	}

	public static AGPoi createAGPoi(double lng, double lat, String name) {
		return new AGPoi(new FavoritePoi(lng, lat, name));
	}

	public static boolean isCalcFromDistancePoi() {
		// Unlike the other getters, this always rereads the file.
		loadFavoritesContainer();
		return calcFromDistancePoi;
	}

	public static void setCalcFromDistancePoi(Boolean b) {
		// Reloads first so the save keeps all other favourites from the file.
		loadFavoritesContainer();
		calcFromDistancePoi = b;
		saveFavoritesContainer();
	}

}
