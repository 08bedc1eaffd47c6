/*
 * Converts RegionLocation values to and from JSON as a raw-typed Gson adapter. It stores the Gson
 * instance, a field-id reader and an index writer from its constructor, and passes them unchanged
 * to the value's own fromJsonRegionLocation and toJsonRegionLocation methods, which do the
 * per-field work. A JSON null reads back as a null reference, and a null value writes as JSON
 * null.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedRegionLocationTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedRegionLocationTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        // A null token is consumed, not just peeked, so the reader sits on the next token when
        // null is returned instead of an empty RegionLocation.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        RegionLocation toReturn = new RegionLocation();
        toReturn.fromJsonRegionLocation(gson, jsonReader, optimizedJsonReader);
        return toReturn;
    }

    @Override
    public void write(JsonWriter jsonWriter, Object value0) throws IOException {
        if (value0 == null) {
            jsonWriter.nullValue();
            return;
        }
        // Because the adapter is raw-typed, any value that is not a RegionLocation fails here with
        // a ClassCastException.
        RegionLocation value = (RegionLocation) value0;
        value.toJsonRegionLocation(gson, jsonWriter, optimizedJsonWriter);
    }
}
