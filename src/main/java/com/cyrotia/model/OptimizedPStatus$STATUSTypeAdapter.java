/*
 * Reads and writes PStatus.STATUS as integer ids. Read takes the id the FieldIdReader selects for
 * the next value and returns the matching constant. Write looks up the id for the constant and
 * sends it through the IndexWriter. The read switch and the write chain hold the same four pairs
 * (inactive 161, ready 610, active 22, deleted 64) and must be changed together.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedPStatus$STATUSTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedPStatus$STATUSTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 161:
                return PStatus.STATUS.inactive;
            case 610:
                return PStatus.STATUS.ready;
            case 22:
                return PStatus.STATUS.active;
            case 64:
                return PStatus.STATUS.deleted;
            // Unlisted ids read as null.
            default:
                return null;
        }
    }
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        else {
            Object obj = value;
            // The -1 case covers any value that is none of the four constants.
            this.optimizedJsonWriter.writeValue(out, obj == PStatus.STATUS.inactive ? 161 : obj == PStatus.STATUS.ready ? 610 : obj == PStatus.STATUS.active ? 22 : obj == PStatus.STATUS.deleted ? 64 : -1);
        }
    }
}
