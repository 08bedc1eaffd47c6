/*
 * Gson type adapter for Duration. read fills a new instance through fromJson, and write serializes
 * through toJson, each using the Gson, FieldIdReader and IndexWriter given at construction. JSON
 * null becomes a Java null, and a Java null is written as JSON null.
 */
package com.cyrotia.mtg.model.mobile;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes a duration through its field-indexed JSON methods.
 */
public class OptimizedDurationTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    /**
     * Set in the constructor and reused for every read and write made by this adapter.
     */
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedDurationTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            // The null token is consumed here, so the reader is positioned after it.
            reader.skipValue();
            return null;
        }

        com.cyrotia.mtg.model.mobile.Duration ret = new com.cyrotia.mtg.model.mobile.Duration();
        ret.fromJson(gson, reader, optimizedJsonReader);

        return ret;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {

        if (obj == null) {
            writer.nullValue();
        } else {
            // Any non-null object that is not a Duration makes this cast throw ClassCastException.
            com.cyrotia.mtg.model.mobile.Duration ret = (com.cyrotia.mtg.model.mobile.Duration) obj;
            ret.toJson(gson, writer, optimizedJsonWriter);
        }
    }
}
