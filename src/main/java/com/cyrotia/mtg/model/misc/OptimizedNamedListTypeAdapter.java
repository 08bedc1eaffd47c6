/*
 * Gson TypeAdapter that turns JSON objects into NamedList instances and back through
 * NamedList.fromJson and NamedList.toJson. It keeps the Gson instance, FieldIdReader and
 * IndexWriter given at construction and passes them along on every call, so the list's field ids
 * read and write with the same setup.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedNamedListTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private Gson gson;
        private FieldIdReader optimizedJsonReader;
        private IndexWriter optimizedJsonWriter;
        public OptimizedNamedListTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
            this.gson = gson;
            this.optimizedJsonReader = optimizedJsonReader;
            this.optimizedJsonWriter = optimizedJsonWriter;
        }
        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            // A JSON null is consumed and gives null instead of an empty NamedList; skipping it
            // keeps the reader positioned for the next value.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                return null;
            }
            Object object =new NamedList();
            ((NamedList) object).fromJson(gson, jsonReader, optimizedJsonReader);
            return object;
        }
        @Override
        public void write(JsonWriter jsonWriter, Object object)
                throws IOException {
            // A null object is written as a JSON null, the form that read turns back into null.
            if (object == null) {
                jsonWriter.nullValue();
            } else {
                ((NamedList) object).toJson(gson, jsonWriter, optimizedJsonWriter);
            }
        }
}
