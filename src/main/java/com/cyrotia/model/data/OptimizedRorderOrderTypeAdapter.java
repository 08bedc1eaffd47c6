/*
 * Converts Rorder.ORDER constants to and from numeric value ids with the FieldIdReader and
 * IndexWriter given at construction. read maps the id of the current JSON value to asc or desc,
 * and write checks the object by identity and hands the matching id to the writer.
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

public class OptimizedRorderOrderTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedRorderOrderTypeAdapter(final Gson gson, final FieldIdReader reader, final IndexWriter writer) {
        this.gson = gson;
        this.optimizedJsonReader = reader;
        this.optimizedJsonWriter = writer;
    }

    // Enum constants are encoded as numeric ids.
    @Override
    public Object read(final JsonReader jsonReader) throws IOException {
        switch (optimizedJsonReader.selectValue(jsonReader)) {
            case 397:
                return com.cyrotia.model.data.Rorder.ORDER.asc;
            case 447:
                // 447 leaves the switch and falls through to the desc return; every id other than
                // 397 and 447 returns null.
                break;
            default:
                return null;
        }
        return com.cyrotia.model.data.Rorder.ORDER.desc;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
        } else {
            // A value that is neither constant is written as -1, which read does not map to a
            // constant.
            optimizedJsonWriter.writeValue(jsonWriter, obj == com.cyrotia.model.data.Rorder.ORDER.asc ? 397 : obj == com.cyrotia.model.data.Rorder.ORDER.desc ? 447 : -1);
        }
    }
}
