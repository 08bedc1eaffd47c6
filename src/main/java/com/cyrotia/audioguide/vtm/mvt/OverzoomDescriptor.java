/*
 * List of tile-coordinate boxes with compact JSON reading and writing, where field names map to
 * integer ids through the supplied FieldIdReader and IndexWriter. Id 348 holds the box list, and
 * any other field is skipped. hasCoord reports whether a tile x, y lies inside any of the boxes.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OverzoomDescriptor {

    /**
     * Starts empty; a JSON null for id 348 sets it to null, which hasCoord treats as no boxes.
     */
    private List<OverzoomDescriptorBox> boxes = new ArrayList<>();

    public void fromJson(Gson jsonMgr, JsonReader jsonReader, FieldIdReader optimizedJsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // selectName turns the next property name into an integer id for fromJsonField.
            this.fromJsonField(jsonMgr, jsonReader, optimizedJsonReader.selectName(jsonReader));
        }
        jsonReader.endObject();
    }

    protected void fromJsonField(Gson jsonMgr, JsonReader jsonReader, int id) throws IOException {
        // Peeked before the switch so a null value is consumed with nextNull. Unknown ids, null or
        // not, are skipped whole.
        boolean isPresent = jsonReader.peek() != JsonToken.NULL;
        switch (id) {
            case 348:
                if (isPresent) {
                    // The type token makes Gson supply a list adapter for OverzoomDescriptorBox
                    // elements.
                    this.boxes = (List) jsonMgr.getAdapter(new OverzoomDescriptorboxesTypeToken()).read(jsonReader);
                    return;
                } else {
                    this.boxes = null;
                    jsonReader.nextNull();
                    return;
                }
            default:
                jsonReader.skipValue();
                return;
        }
    }

    /**
     * Stops at the first box that contains the point. A null or empty list gives false.
     */
    public boolean hasCoord(int x, int y) {
        if (boxes == null)
            return false;
        for (OverzoomDescriptorBox box : boxes) {
            boolean coorFault = box.hasCoord(x, y);
            if (coorFault)
                return coorFault;
        }
        return false;
    }

    public void toJson(Gson jsonMgr, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        jsonWriter.beginObject();
        this.toJsonBody(jsonMgr, jsonWriter, optimizedJsonWriter);
        jsonWriter.endObject();
    }

    protected void toJsonBody(Gson jsonMgr, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        // always true: the field is written even when it is null
        if (this != this.boxes) {
            // Id 348 must match the case in fromJsonField, or written data would be skipped on
            // reading.
            optimizedJsonWriter.writeName(jsonWriter, 348);
            OverzoomDescriptorboxesTypeToken token = new OverzoomDescriptorboxesTypeToken();
            List<OverzoomDescriptorBox> boxes = this.boxes;
            AdapterLookup.adapterFor(jsonMgr, token, boxes).write(jsonWriter, boxes);
        }
    }
}
