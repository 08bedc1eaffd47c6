package com.cyrotia.audioguide.data.favorites;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the favourites file of a destination holds: the user's own points, the favourite routes,
 * the ids of favourite POIs and the POI distances are measured from.
 */
public class FavoritesContainer {

	private List<AGPoi> userFavoritePois = new ArrayList<AGPoi>();
	private List<UserRoute> favoriteRoutes = new ArrayList<UserRoute>();
	private ArrayList<String> favoritePoiIds = new ArrayList<String>();
	private String distancePoiId;
	private boolean calcFromDistancePoi;

	public List<AGPoi> getUserFavoritePois() {
		return userFavoritePois;
	}

	public void setUserFavoritePois(List<AGPoi> userFavoritePois) {
		this.userFavoritePois = userFavoritePois;
	}

	public List<UserRoute> getFavoriteRoutes() {
		return favoriteRoutes;
	}

	public void setFavoriteRoutes(List<UserRoute> favoriteRoutes) {
		this.favoriteRoutes = favoriteRoutes;
	}

	public ArrayList<String> getFavoritePoiIds() {
		return favoritePoiIds;
	}

	public void setFavoritePoiIds(ArrayList<String> favoritePoiIds) {
		this.favoritePoiIds = favoritePoiIds;
	}

	public String getDistancePoiId() {
		return distancePoiId;
	}

	public void setDistancePoiId(String distancePoiId) {
		this.distancePoiId = distancePoiId;
	}

	public boolean isCalcFromDistancePoi() {
		return calcFromDistancePoi;
	}

	public void setCalcFromDistancePoi(boolean calcFromDistancePoi) {
		this.calcFromDistancePoi = calcFromDistancePoi;
	}

	public void fromJson(final Gson gson, final JsonReader jsonReader, FieldIdReader jsonIndexReader) throws IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			int fieldIndex = jsonIndexReader.selectName(jsonReader);
			if (jsonReader.peek() == JsonToken.NULL) {
				jsonReader.nextNull();
				continue;
			}
			switch (fieldIndex) {
				case 567:
					userFavoritePois = gson.getAdapter(new TypeToken<List<AGPoi>>() {}).read(jsonReader);
					break;
				case 143:
					favoriteRoutes = gson.getAdapter(new TypeToken<List<UserRoute>>() {}).read(jsonReader);
					break;
				case 197:
					favoritePoiIds = gson.getAdapter(new TypeToken<ArrayList<String>>() {}).read(jsonReader);
					break;
				case 579:
					distancePoiId = jsonReader.nextString();
					break;
				case 533:
					calcFromDistancePoi = jsonReader.nextBoolean();
					break;
				default:
					jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
	}

	public void toJson(final Gson gson, final JsonWriter jsonWriter, IndexWriter jsonIndexWriter) throws IOException {
		jsonWriter.beginObject();
		if (userFavoritePois != null) {
			jsonIndexWriter.writeName(jsonWriter, 567);
			gson.getAdapter(new TypeToken<List<AGPoi>>() {}).write(jsonWriter, userFavoritePois);
		}
		if (favoriteRoutes != null) {
			jsonIndexWriter.writeName(jsonWriter, 143);
			gson.getAdapter(new TypeToken<List<UserRoute>>() {}).write(jsonWriter, favoriteRoutes);
		}
		if (favoritePoiIds != null) {
			jsonIndexWriter.writeName(jsonWriter, 197);
			gson.getAdapter(new TypeToken<ArrayList<String>>() {}).write(jsonWriter, favoritePoiIds);
		}
		if (distancePoiId != null) {
			jsonIndexWriter.writeName(jsonWriter, 579);
			jsonWriter.value(distancePoiId);
		}
		jsonIndexWriter.writeName(jsonWriter, 533);
		jsonWriter.value(calcFromDistancePoi);
		jsonWriter.endObject();
	}
}
