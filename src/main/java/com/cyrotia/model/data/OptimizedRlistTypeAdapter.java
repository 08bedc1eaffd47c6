/*
 * Connects Gson to Rlist: read returns null for a JSON null and otherwise builds a new Rlist whose
 * fromJson parses the object through the FieldIdReader. write emits null or calls toJson with the
 * IndexWriter. Passing the Gson instance along lets Rlist obtain adapters for its filter, order
 * and fields values.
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

public class OptimizedRlistTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedRlistTypeAdapter(final Gson gson, final FieldIdReader reader, final IndexWriter writer) {
        this.gson = gson;
        this.optimizedJsonReader = reader;
        this.optimizedJsonWriter = writer;
    }

    @Override
    public Object read(final JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // A fresh Rlist starts with limit, offset and total at 0 and its references null, so keys
        // absent from the JSON keep those values.
        Rlist targetObject = new Rlist();
        targetObject.fromJson(gson, jsonReader, optimizedJsonReader);
        return targetObject;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        ((Rlist) obj).toJson(gson, jsonWriter, optimizedJsonWriter);
    }
}
