/*
 * Gson adapter that reads and writes City objects by passing the JSON reader or writer, the Gson
 * instance and the injected FieldIdReader or IndexWriter to City's own fromJson and toJson. A JSON
 * null maps to a null City, and a null City is written as a JSON null.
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

public class OptimizedCityTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedCityTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // The null token is consumed before returning, so the reader moves past it and the next
        // read does not see the same token again.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        City city = new City();
        city.fromJson(gson, reader, optimizedJsonReader);

        return city;
    }

    @Override
    public void write(JsonWriter jsonWriter, Object f) throws IOException {
        if (f == null) {
            jsonWriter.nullValue();
            return;
        }

        // Any non-null value that is not a City fails here with a ClassCastException.
        City city = (City) f;
        city.toJson(gson, jsonWriter, optimizedJsonWriter);
    }
}
