/*
 * Gson TypeAdapter that turns JSON into CircleArea objects and back by delegating to CircleArea's
 * own indexed read and write methods. The Gson instance, FieldIdReader and IndexWriter given at
 * construction are kept and passed on every call.
 */
package com.cyrotia.mtg.model.mobile.geometry;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedCircleAreaTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedCircleAreaTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        super();
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // A JSON null is consumed and yields null; otherwise a fresh CircleArea is filled field by
        // field from the object.
        if (reader.peek() == JsonToken.NULL) {
        	reader.skipValue();
            return null;
        }
        CircleArea result = new CircleArea();
        result.fromJson$78(this.gson, reader, this.optimizedJsonReader);
        return result;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        // Null becomes a JSON null; any other value must be a CircleArea, or the cast throws
        // ClassCastException.
        if (obj == null) {
        	writer.nullValue();
            return;
        }
        ((CircleArea)obj).toJson$78(this.gson, writer, this.optimizedJsonWriter);
    }

}
