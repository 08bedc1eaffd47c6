/*
 * Gson adapter for plain LocatedBase objects. It reads with readJson and writes with writeJson,
 * using the Gson instance and the name-to-number reader and writer given at construction.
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

public final class LocatedBaseTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;

	private FieldIdReader fieldReader;

	private IndexWriter fieldWriter;

	public LocatedBaseTypeAdapter(Gson gson, FieldIdReader fieldReader, IndexWriter fieldWriter) {
		this.gson = gson;
		this.fieldReader = fieldReader;
		this.fieldWriter = fieldWriter;
	}

	@Override
	public final Object read(JsonReader in) throws IOException {
		// A null token is consumed and gives null.
		if (in.peek() == JsonToken.NULL) {
			in.skipValue();
			return null;
		} else {
			// Starts with a null location that stays null if the JSON has no field 243.
			final LocatedBase located = new LocatedBase();
			located.readJson(gson, in, fieldReader);
			return located;
		}
	}

	@Override
	public final void write(JsonWriter out, Object src) throws IOException {
		if (src == null) {
			// A null object is written as JSON null; anything else is cast to LocatedBase.
			out.nullValue();
		} else {
			((LocatedBase) src).writeJson(gson, out, fieldWriter);
		}
	}

}
