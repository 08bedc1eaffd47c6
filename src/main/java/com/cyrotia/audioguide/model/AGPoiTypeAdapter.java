/*
 * Gson adapter that reads and writes AGPoi objects through the numbered-field methods
 * readJsonFields and writeJsonFields. It holds the Gson instance and the name-to-number reader and
 * writer given at construction.
 */
package com.cyrotia.audioguide.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public final class AGPoiTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;

	private FieldIdReader fieldReader;

	private IndexWriter fieldWriter;

	public AGPoiTypeAdapter(Gson gson, FieldIdReader fieldReader, IndexWriter fieldWriter) {
		this.gson = gson;
		this.fieldReader = fieldReader;
		this.fieldWriter = fieldWriter;
	}

	@Override
	public final Object read(JsonReader in) throws IOException {
		// A null token is consumed and gives null, so the caller's reader moves on.
		if (in.peek() == JsonToken.NULL) {
			in.skipValue();
			return null;
		} else {
			// The no-argument constructor leaves every field that the JSON does not name at its
			// Java default.
			final AGPoi poi = new AGPoi();
			poi.readJsonFields(gson, in, fieldReader);
			return poi;
		}
	}

	@Override
	public final void write(JsonWriter out, Object src) throws IOException {
		if (src == null) {
			// A null object is written as JSON null; anything else is cast to AGPoi.
			out.nullValue();
		} else {
			((AGPoi) src).writeJsonFields(gson, out, fieldWriter);
		}
	}

}
