/*
 * Plugs TransferFile into Gson by handing the stream and the FieldIdReader or IndexWriter to the
 * object's own fromJson and toJson methods, which do the field-level work. A JSON null maps to a
 * null reference in both directions.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedTransferFileTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedTransferFileTypeAdapter(final Gson gson, final FieldIdReader optimizedJsonReader, final IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // Peeking first lets a JSON null be consumed and returned as null before any TransferFile
        // is built.
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.skipValue();
            return null;
        }
        // The new instance is filled in place by fromJson, which consumes the rest of the value
        // from the reader.
        TransferFile o = new TransferFile();
        o.fromJson(gson, in, optimizedJsonReader);
        return o;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Anything that is not null is cast straight to TransferFile, so passing any other type
        // throws ClassCastException.
        if (value == null) {
            out.nullValue();
            return;
        }
        ((TransferFile) value).toJson(gson, out, optimizedJsonWriter);
    }

}
