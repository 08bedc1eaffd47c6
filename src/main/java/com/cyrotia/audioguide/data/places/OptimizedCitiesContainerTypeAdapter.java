/*
 * Plugs CitiesContainer into Gson as a type adapter, delegating to the container's own field-id
 * based fromJson and toJson with the FieldIdReader and IndexWriter given at construction.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedCitiesContainerTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedCitiesContainerTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(final JsonReader jsonReader) throws IOException {
		// A JSON null is consumed and yields null rather than an empty container.
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.skipValue();
			return null;
		}
		final CitiesContainer result = new CitiesContainer();
		result.fromJson(gson, jsonReader, this.optimizedJsonReader);
		return result;
	}



	@Override
	public void write(final JsonWriter jsonWriter, final Object value) throws IOException {
		// Null becomes a JSON null; any other value must be a CitiesContainer, since it is cast
		// without a check and anything else throws ClassCastException.
		if (value == null) {
			jsonWriter.nullValue();
			return;
		}
		((CitiesContainer)value).toJson(gson, jsonWriter, optimizedJsonWriter);
	}

}
