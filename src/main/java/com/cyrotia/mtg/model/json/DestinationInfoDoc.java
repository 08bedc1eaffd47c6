/*
 * Holds destination settings and moves them to and from a JSON object by hand with Gson's
 * streaming reader and writer. fromJson opens the object and asks the FieldIdReader for an integer
 * id for each key. fromJsonField switches on that id to fill one field. toJson writes every field
 * back under the same ids through the IndexWriter. Each id pairs with one field in both
 * directions, so changing it on one side alone breaks round trips. Generic collection fields get
 * their Gson adapters from the TypeToken subclasses in this package.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinationInfoDoc {
	public String name;
	public String appPrimarycolor;
	public Object[] logo;
	public Map<String, int[]> logoDimensions;
	public boolean pushEnabled;
	public String parentSpecialNodeId;
	public List<String> languages;
	public boolean usePhotos0ForPresentation;
	/**
	 * Stays 5 when the key is missing or its value is null, since only a non-null token is
	 * assigned.
	 */
	public int imageInterval = 5;
	public List<String> checkedWebSites;
	/**
	 * These three start empty, but a JSON null for images, imageNodeIds or imageNodeTitles
	 * replaces them with null, so callers cannot count on a non-null collection after a read.
	 */
	public List<String> images = new ArrayList<>();
	public Map<String, String> imageNodeIds = new HashMap<>();
	public Map<String, String> imageNodeTitles = new HashMap<>();
	
	public DestinationInfoDoc() {
	}
	/**
	 * Expects the reader at an object's opening brace. It fills only the fields whose keys appear,
	 * so the others keep their current values.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader adapterLookup) throws IOException {
		reader.beginObject();
		while(reader.hasNext()) {
			// Keys may come in any order; a repeated key just reassigns the field, so the last
			// occurrence wins.
			fromJsonField(gson, reader, adapterLookup.selectName(reader));
		}
		reader.endObject();
	}
	
	/**
	 * Must consume exactly one JSON value per call, known id or not, or the loop in fromJson would
	 * lose its place between keys.
	 */
	protected void fromJsonField(Gson gson, JsonReader reader, int fieldId)
			throws IOException {
		// Null is checked once up front. Each null branch still calls nextNull, because an unread
		// null token would make the next selectName fail.
		boolean b = reader.peek() != JsonToken.NULL;
		switch (fieldId) {
		case 437:
			if(b) {
				// String fields also accept a boolean token and store its text. Other scalars go
				// through nextString, which returns a number as its literal text, e.g. 42 becomes
				// "42".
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
		case 232:
			if(b) {
				if (reader.peek() != JsonToken.BOOLEAN){
					this.appPrimarycolor = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.appPrimarycolor = Boolean.toString(nextBoolean);
				}
			} else {
				this.appPrimarycolor = null;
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
				// A fresh token per call still finds the cached adapter, because Gson compares
				// tokens by the type they carry.
				TypeAdapter<Map<String, int[]>> adapter = gson.getAdapter(new DestinationInfoDoclogoDimensionsTypeToken());
				this.logoDimensions = adapter.read(reader);
			} else {
				this.logoDimensions = null;
				reader.nextNull();
			}
			return;
		case 450:
			if(b) {
				if (reader.peek() != JsonToken.BOOLEAN){
					this.parentSpecialNodeId = reader.nextString();
				} else {
					boolean nextBoolean = reader.nextBoolean();
					this.parentSpecialNodeId = Boolean.toString(nextBoolean);
				}
			} else {
				this.parentSpecialNodeId = null;
				reader.nextNull();
			}
			return;
		case 307:
			if(b) {
				TypeAdapter<Boolean> adapter = gson.getAdapter(Boolean.class);
				this.pushEnabled = adapter.read(reader);
			} else {
				// A null leaves the primitive unchanged, false for a fresh instance, instead of
				// resetting it.
				reader.nextNull();
			}
			return;
		case 391:
			if(b) {
				TypeAdapter<List<String>> adapter = gson.getAdapter(new DestinationInfoDoclanguagesTypeToken());
				this.languages = adapter.read(reader);
			} else {
				this.languages = null;
				reader.nextNull();
			}
			return;
		case 544:
			if(b) {
				TypeAdapter<Boolean> adapter = gson.getAdapter(Boolean.class);
				this.usePhotos0ForPresentation = adapter.read(reader);
			} else {
				reader.nextNull();
			}
			return;
		case 506:
			if(b) {
				TypeAdapter<List<String>> adapter = gson.getAdapter(new DestinationInfoDoccheckedWebSitesTypeToken());
				this.checkedWebSites = adapter.read(reader);
			} else {
				this.checkedWebSites = null;
				reader.nextNull();
			}
			return;
		case 505:
			if(b) {
				TypeAdapter<List<String>> adapter = gson.getAdapter(new DestinationInfoDocimagesTypeToken());
				this.images = adapter.read(reader);
			} else {
				this.images = null;
				reader.nextNull();
			}
			return;
		case 29:
			if(b) {
				// Report malformed numbers as JSON syntax errors
				try {
					// Gson's nextInt also accepts a quoted integer such as "7" and a whole double
					// such as 7.0, but 7.5 throws NumberFormatException.
					this.imageInterval = reader.nextInt();
				} catch (NumberFormatException e) {
					throw new JsonSyntaxException(e);
				}
			} else {
				reader.nextNull();
			}
			return;
		case 455:
			if(b) {
				TypeAdapter<Map<String, String>> adapter = gson.getAdapter(new DestinationInfoDocimageNodeIdsTypeToken());
				this.imageNodeIds = adapter.read(reader);
			} else {
				this.imageNodeIds = null;
				reader.nextNull();
			}
			return;
		case 247:
			if(b) {
				TypeAdapter<Map<String, String>> adapter = gson.getAdapter(new DestinationInfoDocimageNodeTitlesTypeToken());
				this.imageNodeTitles = adapter.read(reader);
			} else {
				this.imageNodeTitles = null;
				reader.nextNull();
			}
			return;
		default:
			// Ids with no case here have their value passed to skipValue, which skips nested
			// arrays and objects whole.
			reader.skipValue();
		}
	}
	
	/**
	 * toJsonBody writes bare name/value pairs, so it has to run between beginObject and endObject
	 * as it does here.
	 */
	public void toJson(Gson gson, JsonWriter writer, IndexWriter adapterLookup) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, adapterLookup);
		writer.endObject();
	}
	
	// The identity checks below are always true, so every field is written, null or not.
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter adapterLookup) throws IOException {
		if ((Object) this != this.name) {
			// Each writeName must come directly before its value and uses the same id that
			// fromJsonField switches on, e.g. 437 for name.
			adapterLookup.writeName(writer, 437);
			writer.value(this.name);
		}
		if ((Object) this != this.appPrimarycolor) {
			adapterLookup.writeName(writer, 232);
			writer.value(this.appPrimarycolor);
		}
		if ((Object) this != this.logo) {
			adapterLookup.writeName(writer, 261);
			// adapterFor gets both the declared type and the current value, which may be null.
			AdapterLookup.adapterFor(gson, Object[].class, this.logo).write(writer, this.logo);
		}
		if (this != this.logoDimensions) {
			adapterLookup.writeName(writer, 44);
			AdapterLookup.adapterFor(gson, new DestinationInfoDoclogoDimensionsTypeToken(), this.logoDimensions).write(writer, this.logoDimensions);
		}
		if ((Object) this != this.parentSpecialNodeId) {
			adapterLookup.writeName(writer, 450);
			writer.value(this.parentSpecialNodeId);
		}
		// Primitive fields have no null state and are written without a guard.
		adapterLookup.writeName(writer, 307);
		writer.value(this.pushEnabled);
		if (this != this.languages) {
			adapterLookup.writeName(writer, 391);
			AdapterLookup.adapterFor(gson, new DestinationInfoDoclanguagesTypeToken(), this.languages).write(writer, this.languages);
		}
		adapterLookup.writeName(writer, 544);
		writer.value(this.usePhotos0ForPresentation);
		if (this != this.checkedWebSites) {
			adapterLookup.writeName(writer, 506);
			AdapterLookup.adapterFor(gson, new DestinationInfoDoccheckedWebSitesTypeToken(), this.checkedWebSites).write(writer, this.checkedWebSites);
		}
		adapterLookup.writeName(writer, 29);
		writer.value(Integer.valueOf(this.imageInterval));
		if (this != this.images) {
			adapterLookup.writeName(writer, 505);
			AdapterLookup.adapterFor(gson, new DestinationInfoDocimagesTypeToken(), this.images).write(writer, this.images);
		}
		if (this != this.imageNodeIds) {
			adapterLookup.writeName(writer, 455);
			AdapterLookup.adapterFor(gson, new DestinationInfoDocimageNodeIdsTypeToken(), this.imageNodeIds).write(writer, this.imageNodeIds);
		}
		if (this != this.imageNodeTitles) {
			adapterLookup.writeName(writer, 247);
			AdapterLookup.adapterFor(gson, new DestinationInfoDocimageNodeTitlesTypeToken(), this.imageNodeTitles).write(writer, this.imageNodeTitles);
		}
	}
	
}
