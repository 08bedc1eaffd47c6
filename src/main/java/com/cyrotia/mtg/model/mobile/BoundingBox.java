/*
 * Holds four float edges of a box (north, south, east, west) and converts it to and from a JSON
 * object whose members are keyed by integer field ids instead of names. fromJson opens the object
 * and passes each member to fromJsonField, which switches on the id that the FieldIdReader gives
 * for the member name. toJson wraps toJsonBody, which writes the same four ids through the
 * IndexWriter. The ids in the switch and in toJsonBody must stay identical, or a written box will
 * not read back.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class BoundingBox {

    private float north;
    private float south;
    private float east;
    private float west;

    /**
     * The no-arg constructor leaves every edge at 0.0f, which is also what an edge keeps if its
     * member is missing from the JSON.
     */
    public BoundingBox() {}

    public BoundingBox(float n, float s, float e, float w) {
        north = n;
        south = s;
        east  = e;
        west  = w;
    }

    public float getEast() {
        return east;
    }

    public float getNorth() {
        return north;
    }

    public float getSouth() {
        return south;
    }

    public float getWest() {
        return west;
    }

    public void setEast(float east) {
        this.east = east;
    }

    public void setNorth(float north) {
        this.north = north;
    }

    public void setSouth(float south) {
        this.south = south;
    }

    public void setWest(float west) {
        this.west = west;
    }

    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            fromJsonField(gson, reader, fieldIdReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // The token is peeked once before the switch so each case can tell a JSON null from a
        // number. A null is consumed but leaves the current float unchanged, because a primitive
        // cannot hold null.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
        case 526:
            if (notNull) {
                // The value is read as a double and narrowed, so 12.3456789 comes back as the
                // nearest float, about 12.345679.
                north = (float) reader.nextDouble();
            } else {
                reader.nextNull();
            }
            break;
        case 523:
            if (notNull) {
                south = (float) reader.nextDouble();
            } else {
                reader.nextNull();
            }
            break;
        case 605:
            if (notNull) {
                east = (float) reader.nextDouble();
            } else {
                reader.nextNull();
            }
            break;
        case 260:
            if (notNull) {
                west = (float) reader.nextDouble();
            } else {
                reader.nextNull();
            }
            break;
        // Unknown ids are skipped whole, including nested objects or arrays, so extra members do
        // not break reading.
        default:
            reader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        indexWriter.writeName(writer, 526);
        writer.value(north);
        indexWriter.writeName(writer, 523);
        writer.value(south);
        indexWriter.writeName(writer, 605);
        writer.value(east);
        indexWriter.writeName(writer, 260);
        writer.value(west);
    }
}
