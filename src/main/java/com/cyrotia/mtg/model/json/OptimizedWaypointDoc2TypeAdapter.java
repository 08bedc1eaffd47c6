/*
 * Gson type adapter for WaypointDoc2 that keeps the shared Gson, FieldIdReader and IndexWriter it
 * is built with. It passes them to the document's own fromJson$122 and toJson$122 methods. A JSON
 * null maps to a Java null in both directions, and any other value is handed to the document.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedWaypointDoc2TypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;

    public OptimizedWaypointDoc2TypeAdapter(final Gson paramGson, final FieldIdReader paramFieldIdReader, final IndexWriter paramIndexWriter) {
        this.gson = paramGson;
        this.optimizedJsonReader = paramFieldIdReader;
        this.optimizedJsonWriter = paramIndexWriter;
    }

    @Override public Object read(final JsonReader in) throws IOException {
        // The null token is consumed with skipValue before returning, so the reader moves past it
        // and the enclosing object or array can continue.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return null;
        } else {
            // A fresh WaypointDoc2 is filled per read, so its defaults hold for any field the
            // input leaves out.
            final WaypointDoc2 result = new WaypointDoc2();
            result.fromJson$122(gson, in, optimizedJsonReader);
            return result;
        }
    }

    @Override public void write(final JsonWriter out, final Object value) throws IOException {
        if (null == value) {
            out.nullValue();
        } else {
            ((WaypointDoc2)value).toJson$122(gson, out, optimizedJsonWriter);
        }
    }
}
