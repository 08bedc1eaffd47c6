/*
 * Gson adapter that reads and writes AdsAction objects in the id-keyed form, handing the shared
 * FieldIdReader and IndexWriter to AdsAction's own fromJson and toJson.
 */
package com.cyrotia.model.ads;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedAdsActionTypeAdapter extends TypeAdapter implements FieldIndexedAdapter  {
	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;
	public OptimizedAdsActionTypeAdapter(final Gson gson, final FieldIdReader optimizedJsonReader, final IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}
	@Override
	public Object read(final JsonReader reader) throws IOException {
		// A JSON null is consumed and becomes a null result instead of an empty AdsAction.
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return null;
		}
		final AdsAction object = new AdsAction();
		object.fromJson(gson, reader, optimizedJsonReader);
		return object;
	}
	@Override
	public void write(final JsonWriter writer, final Object object) throws IOException {
		// Any non-null value is cast to AdsAction, so passing another type throws
		// ClassCastException.
		if (object == null) {
			writer.nullValue();
		}
		else {
			((AdsAction) object).toJson(gson, writer, optimizedJsonWriter);
		}
	}
}
