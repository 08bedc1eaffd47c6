/*
 * Maps Rcond.OPERATIONS constants to numeric value ids and back through the FieldIdReader and
 * IndexWriter given at construction. read turns the current JSON value into an id and picks the
 * matching constant. write compares the object by identity with each constant and passes its id to
 * the writer. Both directions use the same five ids, so a written constant reads back unchanged.
 */
package com.cyrotia.model.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedRcondOperationsTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedRcondOperationsTypeAdapter(final Gson gson, final FieldIdReader reader, final IndexWriter writer) {
        this.gson = gson;
        this.optimizedJsonReader = reader;
        this.optimizedJsonWriter = writer;
    }

    // Enum constants are encoded as numeric ids.
    @Override
    public Object read(final JsonReader jsonReader) throws IOException {
        switch (optimizedJsonReader.selectValue(jsonReader)) {
            case 101:
                return Rcond.OPERATIONS.eq;
            case 172:
                return Rcond.OPERATIONS.in;
            default:
                return null;
            case 304:
                return Rcond.OPERATIONS.and;
            case 314:
                return Rcond.OPERATIONS.or;
            case 571:
                // 571 breaks out of the switch to the final return and so yields like; any id not
                // listed hits default and returns null.
                break;
        }
        return Rcond.OPERATIONS.like;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
        } else {
            // An object that is none of the five constants gets -1, which read maps to no
            // constant.
            optimizedJsonWriter.writeValue(jsonWriter, obj == Rcond.OPERATIONS.or ? 314 : obj == Rcond.OPERATIONS.like ? 571 : obj == Rcond.OPERATIONS.in ? 172 : obj == Rcond.OPERATIONS.and ? 304 : obj == Rcond.OPERATIONS.eq ? 101 : -1);
        }
    }
}
