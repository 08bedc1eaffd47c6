/*
 * Models one sort entry, a name plus an asc or desc direction, and converts it to and from a JSON
 * object keyed by numeric ids. fromJson maps each key to an id through the FieldIdReader, and
 * fromJsonField stores the value. toJsonBody writes name under 437 and order under 167 through the
 * IndexWriter, fetching the ORDER adapter from the shared Gson instance.
 */
package com.cyrotia.model.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class Rorder {

    private ORDER order;
    private String name;

    public enum ORDER {
        asc,
        desc
    }

    /**
     * Direction defaults to asc, so an entry without an order key reads as asc.
     */
    public Rorder() {
        order = ORDER.asc;
    }

    /**
     * Builds an entry for the given name with the asc default.
     */
    public Rorder(final String str) {
        order = ORDER.asc;
        name = str;
    }

    public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader jsonReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            fromJsonField(gson, reader, jsonReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(final Gson gson, final JsonReader reader, final int id) throws IOException {
        boolean valueIsNotNull;
        if (reader.peek() != JsonToken.NULL) {
            valueIsNotNull = true;
        } else {
            valueIsNotNull = false;
        }
        switch (id) {
            case 167:
                if (valueIsNotNull) {
                    order = (ORDER) gson.getAdapter(ORDER.class).read(reader);
                    return;
                }
                // An explicit null replaces the asc default with null rather than keeping it.
                order = null;
                reader.nextNull();
                return;
            case 437:
                if (valueIsNotNull) {
                    // Booleans are kept as their text, "true" or "false".
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        name = reader.nextString();
                        return;
                    }
                    name = Boolean.toString(reader.nextBoolean());
                    return;
                }
                name = null;
                reader.nextNull();
                return;
            default:
                // Other ids are skipped, so extra keys do not break parsing.
                reader.skipValue();
                return;
        }
    }

    public String getName() {
        return name;
    }

    public ORDER getOrder() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(ORDER order) {
        this.order = order;
    }

    public void toJson(final Gson gson, final JsonWriter jsonWriter, final IndexWriter writer) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson, jsonWriter, writer);
        jsonWriter.endObject();
    }

    // The identity checks are always true, so every field is written, nulls included.
    protected void toJsonBody(final Gson gson, final JsonWriter jsonWriter, final IndexWriter writer) throws IOException {
        if ((Object) this != name) {
            writer.writeName(jsonWriter, 437);
            jsonWriter.value(name);
        }
        if ((Object) this == order) {
            return;
        }
        // order goes out after name, through the adapter Gson holds for ORDER.
        writer.writeName(jsonWriter, 167);
        TypeAdapter typeAdapter2 = AdapterLookup.adapterFor(gson, ORDER.class, order);
        typeAdapter2.write(jsonWriter, order);
    }
}
