/*
 * Gson adapter that lets Rcond handle its own JSON: read creates an empty Rcond and fills it with
 * fromJson using the FieldIdReader, and write delegates to toJson with the IndexWriter, so both
 * directions share the field ids defined in Rcond. The Gson instance is handed on so Rcond can
 * fetch adapters for its list and enum fields.
 */
package com.cyrotia.model.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedRcondTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedRcondTypeAdapter(final Gson gson, final FieldIdReader reader, final IndexWriter writer) {
        this.gson = gson;
        this.optimizedJsonReader = reader;
        this.optimizedJsonWriter = writer;
    }

    @Override
    public Object read(final JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            // Consuming the null token keeps the stream aligned for the next value.
            jsonReader.skipValue();
            return null;
        }
        Rcond targetObject = new Rcond();
        targetObject.fromJson(gson, jsonReader, optimizedJsonReader);
        return targetObject;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        ((Rcond) obj).toJson(gson, jsonWriter, optimizedJsonWriter);
    }
}
