/*
 * Gson type adapter that reads a DirectionsLeg by creating an empty instance and calling its
 * fromJson, and writes one by calling its toJson. The Gson instance and the id reader or writer
 * given to the constructor are passed through each time. JSON null reads as null, and a null
 * object writes as JSON null.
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
 * Reads and writes a route leg through its field-indexed JSON methods.
 */
public class OptimizedDirectionsLegTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    /**
     * Kept for the adapter's lifetime and handed to the model on every read and write.
     */
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedDirectionsLegTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            // The null token is consumed before returning, so the reader is left on the next
            // value.
            reader.skipValue();
            return null;
        }

        com.cyrotia.mtg.model.mobile.DirectionsLeg ret = new com.cyrotia.mtg.model.mobile.DirectionsLeg();
        ret.fromJson(gson, reader, optimizedJsonReader);

        return ret;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {

        if (obj == null) {
            writer.nullValue();
        } else {
            // Any non-null argument that is not a DirectionsLeg fails this cast with a
            // ClassCastException.
            com.cyrotia.mtg.model.mobile.DirectionsLeg ret = (com.cyrotia.mtg.model.mobile.DirectionsLeg) obj;
            ret.toJson(gson, writer, optimizedJsonWriter);
        }
    }
}
