/*
 * Map from zoom level to OverzoomDescriptor, stored in compact JSON under field id 49 and read and
 * written through the supplied FieldIdReader and IndexWriter. Lookups by zoom can create entries
 * on demand, so the map grows as descriptors are requested and later serialization includes those
 * new entries.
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
import java.util.HashMap;
import java.util.Map;

public class OverzoomDescriptors {

    /**
     * Keys are zoom levels.
     */
    private Map<Integer, OverzoomDescriptor> overzoomDescriptors = new HashMap<>();

    public void fromJson(Gson jsonMgr, JsonReader jsonReader, FieldIdReader optimizedJsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            this.fromJsonField(jsonMgr, jsonReader, optimizedJsonReader.selectName(jsonReader));
        }
        jsonReader.endObject();
    }

    protected void fromJsonField(Gson jsonMgr, JsonReader jsonReader, int id) throws IOException {
        // The null check runs before dispatch so a null value for id 49 is consumed by nextNull.
        // Other ids are skipped unread.
        boolean isPresent = jsonReader.peek() != JsonToken.NULL;
        switch (id) {
            case 49:
                if (isPresent) {
                    // The type token makes Gson supply an adapter for a map from Integer zoom to
                    // OverzoomDescriptor.
                    this.overzoomDescriptors = (Map) jsonMgr.getAdapter(new OverzoomDescriptorsoverzoomDescriptorsTypeToken()).read(jsonReader);
                    return;
                } else {
                    this.overzoomDescriptors = null;
                    jsonReader.nextNull();
                    return;
                }
            default:
                jsonReader.skipValue();
                return;
        }
    }

    /**
     * Never returns null. If only zoom 14 is stored, a call for 15 creates an empty descriptor,
     * stores it under 15 and returns it; its hasCoord is false for every tile.
     */
    public OverzoomDescriptor getOverzoomDescriptor(int zoomLvl) {
        OverzoomDescriptor overzoomDescriptor = this.overzoomDescriptors.get(zoomLvl);
        if (overzoomDescriptor == null) {
            overzoomDescriptor = new OverzoomDescriptor();
            this.overzoomDescriptors.put(zoomLvl, overzoomDescriptor);
        }
        return overzoomDescriptor;
    }

    /**
     * Only checks for a key, so a zoom added by getOverzoomDescriptor counts even though its box
     * list is empty.
     */
    public boolean hasOverzoomDescriptor(int zoomLvl) {
        return this.overzoomDescriptors.containsKey(zoomLvl);
    }

    public void toJson(Gson jsonMgr, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        jsonWriter.beginObject();
        this.toJsonBody(jsonMgr, jsonWriter, optimizedJsonWriter);
        jsonWriter.endObject();
    }

    protected void toJsonBody(Gson jsonMgr, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        // always true: the field is written even when it is null
        if (this != this.overzoomDescriptors) {
            // Id 49 matches the case read in fromJsonField.
            optimizedJsonWriter.writeName(jsonWriter, 49);
            OverzoomDescriptorsoverzoomDescriptorsTypeToken token = new OverzoomDescriptorsoverzoomDescriptorsTypeToken();
            Map<Integer, OverzoomDescriptor> overzoomDescriptors = this.overzoomDescriptors;
            AdapterLookup.adapterFor(jsonMgr, token, overzoomDescriptors).write(jsonWriter, overzoomDescriptors);
        }
    }
}
