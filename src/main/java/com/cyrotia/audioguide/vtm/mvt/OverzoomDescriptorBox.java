/*
 * Inclusive rectangle of tile coordinates with compact JSON reading and writing, where each field
 * name is an integer id: 66 minX, 65 minY, 525 maxX, 524 maxY. hasCoord tests a tile x, y against
 * the rectangle.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OverzoomDescriptorBox {

    /**
     * All four bounds default to 0, so a box read from {} covers only tile (0, 0).
     */
    private int maxX;

    private int maxY;

    private int minX;

    private int minY;

    public void fromJson(Gson jsonMgr, JsonReader jsonReader, FieldIdReader optimizedJsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            this.fromJsonField(jsonMgr, jsonReader, optimizedJsonReader.selectName(jsonReader));
        }
        jsonReader.endObject();
    }

    protected void fromJsonField(Gson jsonMgr, JsonReader jsonReader, int id) throws IOException {
        // A null value is consumed and leaves the field unchanged. An id seen twice keeps the last
        // value.
        boolean isPresent = jsonReader.peek() != JsonToken.NULL;
        switch (id) {
            case 65:
                if (isPresent) {
                    try {
                        // nextInt throws NumberFormatException for values such as 1.5. It is
                        // rethrown as JsonSyntaxException so callers see Gson's usual parse error.
                        this.minY = jsonReader.nextInt();
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 66:
                if (isPresent) {
                    try {
                        this.minX = jsonReader.nextInt();
                    } catch (NumberFormatException e2) {
                        throw new JsonSyntaxException(e2);
                    }
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 524:
                if (isPresent) {
                    try {
                        this.maxY = jsonReader.nextInt();
                    } catch (NumberFormatException e22) {
                        throw new JsonSyntaxException(e22);
                    }
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 525:
                if (isPresent) {
                    try {
                        this.maxX = jsonReader.nextInt();
                    } catch (NumberFormatException e222) {
                        throw new JsonSyntaxException(e222);
                    }
                } else {
                    jsonReader.nextNull();
                }
                return;
            default:
                jsonReader.skipValue();
                return;
        }
    }

    public boolean hasCoord(int x, int y) {
        // Both ends are included. With minX 2 and maxX 4, x = 2, 3 and 4 match; if min exceeds
        // max, nothing matches.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public void toJson(Gson jsonMgr, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        jsonWriter.beginObject();
        this.toJsonBody(jsonMgr, jsonWriter, optimizedJsonWriter);
        jsonWriter.endObject();
    }

    protected void toJsonBody(Gson jsonMgr, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        // All four bounds are always written, in this order. Reading matches each id separately,
        // so order does not matter on the way back.
        optimizedJsonWriter.writeName(jsonWriter, 66);
        jsonWriter.value(Integer.valueOf(this.minX));
        optimizedJsonWriter.writeName(jsonWriter, 65);
        jsonWriter.value(Integer.valueOf(this.minY));
        optimizedJsonWriter.writeName(jsonWriter, 525);
        jsonWriter.value(Integer.valueOf(this.maxX));
        optimizedJsonWriter.writeName(jsonWriter, 524);
        jsonWriter.value(Integer.valueOf(this.maxY));
    }
}
