/*
 * Gson TypeAdapter that reads and writes FavoritesContainer by handing the stream to the
 * container's own fromJson and toJson. It passes along the Gson instance and the field-id reader
 * or index writer given to the constructor. The adapter itself only maps JSON null to and from a
 * null value.
 */
package com.cyrotia.audioguide.data.favorites;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedFavoritesContainerTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedFavoritesContainerTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        super();
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader jsReader) throws IOException {
        // The null token is consumed with skipValue so the reader moves past it before null is
        // returned.
        if (jsReader.peek() == JsonToken.NULL) {
            jsReader.skipValue();
            return null;
        }

        FavoritesContainer object = new FavoritesContainer();
        object.fromJson(gson, jsReader, optimizedJsonReader);
        return object;
    }

    @Override
    public void write(JsonWriter jsWriter, Object value) throws IOException {
        if (value == null) {
            jsWriter.nullValue();
            return;
        }

        // Any value that is not a FavoritesContainer fails here with ClassCastException.
        FavoritesContainer object = (FavoritesContainer) value;
        object.toJson(gson, jsWriter, optimizedJsonWriter);
    }

}
