/*
 * Gson type adapter that reads and writes OverzoomDescriptorBox by delegating to the box's own
 * fromJson and toJson. It passes along the Gson instance and the field-id reader and index writer
 * it was built with, so box fields use compact numeric names.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedOverzoomDescriptorBoxTypeAdapter extends TypeAdapter
        implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedOverzoomDescriptorBoxTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        // The null token is consumed here so the reader moves past it. Otherwise the box's
        // beginObject would hit the null and fail.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        OverzoomDescriptorBox result = new OverzoomDescriptorBox();
        result.fromJson(this.gson, jsonReader, this.optimizedJsonReader);
        return result;
    }

    @Override
    public void write(JsonWriter jsonWriter, Object obj) throws IOException {
        // A null box is written as JSON null, which read turns back into null.
        if (obj == null) {
            jsonWriter.nullValue();
        } else {
            ((OverzoomDescriptorBox) obj).toJson(this.gson, jsonWriter, this.optimizedJsonWriter);
        }
    }
}
