/*
 * Gson TypeAdapter for AdsBannerContentDocWrapper that hands reading and writing to the wrapper's
 * indexed-field fromJson and toJson. It passes along the Gson, field-id reader and index writer
 * given at construction. JSON null and Java null map to each other in both directions.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedAdsBannerContentDocWrapperTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedAdsBannerContentDocWrapperTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // Consumes the null token so the stream advances past it.
            in.skipValue();
            return null;
        }
        // A fresh wrapper is filled field by field from the open object.
        AdsBannerContentDocWrapper instantiated = new AdsBannerContentDocWrapper();
        instantiated.fromJson(gson, in, optimizedJsonReader);
        return instantiated;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        ((AdsBannerContentDocWrapper)value).toJson(gson, out, optimizedJsonWriter);

    }
}
