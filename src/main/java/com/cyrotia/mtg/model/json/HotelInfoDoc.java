/*
 * Holds a hotel's display and visibility settings and converts them to and from a JSON object with
 * Gson's streaming API. fromJson loops over the object's keys and turns each into an integer id
 * with the FieldIdReader; fromJsonField then assigns the matching field. toJsonBody writes the
 * fields back under the same ids through the IndexWriter. The fields shared with
 * DestinationInfoDoc use the same ids there: name 437, logo 261, logoDimensions 44, pushEnabled
 * 307 and languages 391. HotelInfo and RegionLocation values go to Gson adapters looked up by
 * class. Generic collections use the TypeToken subclasses in this package.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.misc.RegionLocation;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotelInfoDoc {
	public String destinationId;
	public String name;
	public HotelInfo hotelInfo; 
	public Object[] logo;
	public Map<String, int[]> logoDimensions;
	/**
	 * routeIds is a List and keeps JSON order and duplicates. The Set fields below store a
	 * repeated string once, e.g. ["a","a"] reads as one element.
	 */
	public List<String> routeIds;
	public Set<String> hiddenNodes;
	public Set<String> allHiddenNodes;
	public Set<String> allHiddenPois;
	public Set<String> allHiddenAds;
	public Set<String> nodesFiltersBlackSet;

	public boolean pushEnabled;
	public String showSecondCondition;
	public List<String> languages;
	public String mapNodeImage;
	/**
	 * Defaults to true and keeps it when the key is missing or null, since only a non-null value
	 * is assigned.
	 */
	public boolean overwriteDestinationColor = true;
	public String startpageViewType;
	public Map<String, Object> params;
	public RegionLocation region;
	
	public HotelInfoDoc() {
	}
	/**
	 * Expects the reader at an object's opening brace and fills only the fields whose keys appear.
	 * Others keep their current values, so reading into a reused instance can carry old values
	 * over.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader adapterLookup) throws IOException {
		reader.beginObject();
		// Keys may come in any order; a duplicate key reassigns the field, so the last one wins.
		while(reader.hasNext()) {
			fromJsonField(gson, reader, adapterLookup.selectName(reader));
		}
		reader.endObject();
	}
	
	/**
	 * Must consume exactly one JSON value for every id, known or not, or fromJson would lose its
	 * place between keys.
	 */
	protected void fromJsonField(Gson gson, JsonReader reader, int fieldId)
			throws IOException {
		// Null is decided once before the switch. Each null branch still calls nextNull, because
		// leaving the token unread would make the next selectName fail.
		boolean b = reader.peek() != JsonToken.NULL;
		switch (fieldId) {
		case 437:
			if(b) {
				// A boolean token becomes the text true or false. Other scalars are taken by
				// nextString, which gives numbers as their literal text, so 3 becomes "3".
				if (reader.peek() != JsonToken.BOOLEAN){
					this.name = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.name = Boolean.toString(nextBoolean);
				}
			} else {
				this.name = null;
				reader.nextNull();
			}
			return;
		case 280:
			if(b) {
				// The HotelInfo adapter comes from the Gson instance passed in, so any adapters
				// registered there apply to the nested object.
				TypeAdapter<HotelInfo> adapter = gson.getAdapter(HotelInfo.class);
				this.hotelInfo = adapter.read(reader);
			} else {
				this.hotelInfo = null;
				reader.nextNull();
			}
			return;
		case 261:
			if(b) {
				TypeAdapter<Object[]> adapter = gson.getAdapter(Object[].class);
				this.logo = adapter.read(reader);
			} else {
				this.logo = null;
				reader.nextNull();
			}
			return;
		case 44:
			if(b) {
				TypeAdapter<Map<String, int[]>> adapter = gson.getAdapter(new HotelInfoDoclogoDimensionsTypeToken());
				this.logoDimensions = adapter.read(reader);
			} else {
				this.logoDimensions = null;
				reader.nextNull();
			}
			return;
		case 630:
			if(b) {
				TypeAdapter<List<String>> adapter = gson.getAdapter(new HotelInfoDocrouteIdsTypeToken());
				this.routeIds = adapter.read(reader);
			} else {
				this.routeIds = null;
				reader.nextNull();
			}
			return;
		case 620:
			if(b) {
				// Gson builds a Set for this declared type, so duplicate strings in the JSON array
				// collapse into one entry.
				TypeAdapter<Set<String>> adapter = gson.getAdapter(new HotelInfoDochiddenNodesTypeToken());
				this.hiddenNodes = adapter.read(reader);
			} else {
				this.hiddenNodes = null;
				reader.nextNull();
			}
			return;
		case 273:
			if(b) {
				TypeAdapter<Set<String>> adapter = gson.getAdapter(new HotelInfoDocallHiddenNodesTypeToken());
				this.allHiddenNodes = adapter.read(reader);
			} else {
				this.allHiddenNodes = null;
				reader.nextNull();
			}
			return;
		case 76:
			if(b) {
				TypeAdapter<Set<String>> adapter = gson.getAdapter(new HotelInfoDocallHiddenPoisTypeToken());
				this.allHiddenPois = adapter.read(reader);
			} else {
				this.allHiddenPois = null;
				reader.nextNull();
			}
			return;
		case 104:
			if(b) {
				TypeAdapter<Set<String>> adapter = gson.getAdapter(new HotelInfoDocallHiddenAdsTypeToken());
				this.allHiddenAds = adapter.read(reader);
			} else {
				this.allHiddenAds = null;
				reader.nextNull();
			}
			return;
		case 438:
			if(b) {
				TypeAdapter<Set<String>> adapter = gson.getAdapter(new HotelInfoDocnodesFiltersBlackSetTypeToken());
				this.nodesFiltersBlackSet = adapter.read(reader);
			} else {
				this.nodesFiltersBlackSet = null;
				reader.nextNull();
			}
			return;
		case 307:
			if(b) {
				TypeAdapter<Boolean> adapter = gson.getAdapter(Boolean.class);
				// Gson's Boolean adapter also accepts a quoted "true" or "false". The non-null
				// result is unboxed into the primitive.
				this.pushEnabled = adapter.read(reader);
			} else {
				// A null leaves pushEnabled as it was, false for a fresh instance.
				reader.nextNull();
			}
			return;
		case 315:
			if(b) {
				if (reader.peek() != JsonToken.BOOLEAN){
					this.showSecondCondition = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.showSecondCondition = Boolean.toString(nextBoolean);
				}
			} else {
				this.showSecondCondition = null;
				reader.nextNull();
			}
			return;
		case 391:
			if(b) {
				TypeAdapter<List<String>> adapter = gson.getAdapter(new HotelInfoDoclanguagesTypeToken());
				this.languages = adapter.read(reader);
			} else {
				this.languages = null;
				reader.nextNull();
			}
			return;
		case 162:
			if(b) {
				if (reader.peek() != JsonToken.BOOLEAN){
					this.mapNodeImage = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.mapNodeImage = Boolean.toString(nextBoolean);
				}
			} else {
				this.mapNodeImage = null;
				reader.nextNull();
			}
			return;
		case 270:
			if(b) {
				TypeAdapter<Boolean> adapter = gson.getAdapter(Boolean.class);
				this.overwriteDestinationColor = adapter.read(reader);
			} else {
				reader.nextNull();
			}
			return;
		case 354:
			if(b) {
				if (reader.peek() != JsonToken.BOOLEAN){
					this.startpageViewType = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.startpageViewType = Boolean.toString(nextBoolean);
				}
			} else {
				this.startpageViewType = null;
				reader.nextNull();
			}
			return;
		case 177:
			if(b) {
				// Values in params are untyped, so Gson's Object handling picks their Java types;
				// nested objects and arrays come back as maps and lists.
				TypeAdapter<Map<String, Object>> adapter = gson.getAdapter(new HotelInfoDocparamsTypeToken());
				this.params = adapter.read(reader);
			} else {
				this.params = null;
				reader.nextNull();
			}
			return;
		case 443:
			if(b) {
				TypeAdapter<RegionLocation> adapter = gson.getAdapter(RegionLocation.class);
				this.region = adapter.read(reader);
			} else {
				this.region = null;
				reader.nextNull();
			}
			return;
		case 555:
			if(b) {
				if (reader.peek() != JsonToken.BOOLEAN){
					this.destinationId = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.destinationId = Boolean.toString(nextBoolean);
				}
			} else {
				this.destinationId = null;
				reader.nextNull();
			}
			return;
		default:
			// Ids with no case here have their value passed to skipValue, which skips nested
			// arrays and objects whole so the loop stays aligned.
			reader.skipValue();
		}
	}
	
	/**
	 * Wraps toJsonBody in braces; toJsonBody alone writes bare name/value pairs and needs an
	 * object already open on the writer.
	 */
	public void toJson(Gson gson, JsonWriter writer, IndexWriter adapterLookup) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, adapterLookup);
		writer.endObject();
	}
	
	// The identity checks below are always true, so every field is written, null or not.
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter adapterLookup) throws IOException {
		if ((Object) this != this.name) {
			// Each writeName precedes its value with the id that fromJsonField switches on. Output
			// order is fixed here, so destinationId always follows name whatever order the input
			// had.
			adapterLookup.writeName(writer, 437);
			writer.value(this.name);
		}
		if ((Object) this != this.destinationId) {
			adapterLookup.writeName(writer, 555);
			writer.value(this.destinationId);
		}
		if ((Object) this != this.hotelInfo) {
			adapterLookup.writeName(writer, 280);
			// adapterFor is handed the declared class and the live value, which may be null.
			AdapterLookup.adapterFor(gson, HotelInfo.class, this.hotelInfo).write(writer, this.hotelInfo);
		}
		if ((Object) this != this.logo) {
			adapterLookup.writeName(writer, 261);
			AdapterLookup.adapterFor(gson, Object[].class, this.logo).write(writer, this.logo);
		}
		if (this != this.logoDimensions) {
			adapterLookup.writeName(writer, 44);
			AdapterLookup.adapterFor(gson, new HotelInfoDoclogoDimensionsTypeToken(), this.logoDimensions).write(writer, this.logoDimensions);
		}
		if (this != this.routeIds) {
			adapterLookup.writeName(writer, 630);
			AdapterLookup.adapterFor(gson, new HotelInfoDocrouteIdsTypeToken(), this.routeIds).write(writer, this.routeIds);
		}
		if (this != this.hiddenNodes) {
			adapterLookup.writeName(writer, 620);
			AdapterLookup.adapterFor(gson, new HotelInfoDochiddenNodesTypeToken(), this.hiddenNodes).write(writer, this.hiddenNodes);
		}
		if (this != this.allHiddenNodes) {
			adapterLookup.writeName(writer, 273);
			AdapterLookup.adapterFor(gson, new HotelInfoDocallHiddenNodesTypeToken(), this.allHiddenNodes).write(writer, this.allHiddenNodes);
		}
		if (this != this.allHiddenPois) {
			adapterLookup.writeName(writer, 76);
			AdapterLookup.adapterFor(gson, new HotelInfoDocallHiddenPoisTypeToken(), this.allHiddenPois).write(writer, this.allHiddenPois);
		}
		if (this != this.allHiddenAds) {
			adapterLookup.writeName(writer, 104);
			AdapterLookup.adapterFor(gson, new HotelInfoDocallHiddenAdsTypeToken(), this.allHiddenAds).write(writer, this.allHiddenAds);
		}
		if (this != this.nodesFiltersBlackSet) {
			adapterLookup.writeName(writer, 438);
			AdapterLookup.adapterFor(gson, new HotelInfoDocnodesFiltersBlackSetTypeToken(), this.nodesFiltersBlackSet).write(writer, this.nodesFiltersBlackSet);
		}
		// Primitives cannot be null and are written unconditionally, whatever their value.
		adapterLookup.writeName(writer, 307);
		writer.value(this.pushEnabled);
		if ((Object) this != this.showSecondCondition) {
			adapterLookup.writeName(writer, 315);
			writer.value(this.showSecondCondition);
		}
		if (this != this.languages) {
			adapterLookup.writeName(writer, 391);
			AdapterLookup.adapterFor(gson, new HotelInfoDoclanguagesTypeToken(), this.languages).write(writer, this.languages);
		}
		if ((Object) this != this.mapNodeImage) {
			adapterLookup.writeName(writer, 162);
			writer.value(this.mapNodeImage);
		}
		adapterLookup.writeName(writer, 270);
		// Written even when it still holds its default true, so the output always carries an
		// explicit value for this key.
		writer.value(this.overwriteDestinationColor);
		if ((Object) this != this.startpageViewType) {
			adapterLookup.writeName(writer, 354);
			writer.value(this.startpageViewType);
		}
		if (this != this.params) {
			adapterLookup.writeName(writer, 177);
			// The same token type as on the read side is used, so params is written as Map<String,
			// Object>.
			AdapterLookup.adapterFor(gson, new HotelInfoDocparamsTypeToken(), this.params).write(writer, this.params);
		}
		if ((Object) this != this.region) {
			adapterLookup.writeName(writer, 443);
			AdapterLookup.adapterFor(gson, RegionLocation.class, this.region).write(writer, this.region);
		}
	}
	
}
