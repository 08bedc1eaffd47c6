/*
 * Presents a MapPropertyDoc as a MapArea: every getter and setter reads or writes the wrapped doc
 * directly, so the wrapper holds no map values of its own. JSON is read and written by numeric
 * field ids. Id 283 carries the wrapped doc, and every other id is handed to MapArea's own field
 * reader or body writer. With the no-arg constructor the doc stays null until fromJson reads field
 * 283, and the accessors dereference it before then.
 */
package com.cyrotia.audioguide.json;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.json.MapPropertyDoc;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.MapArea;

import java.io.IOException;
import java.util.Map;

/* Exposes a MapPropertyDoc through the MapArea accessors */
public class MapAreaDocWrapper extends MapArea {

    /**
     * Single backing store shared by all accessors; null after the no-arg constructor until set by
     * the other constructor or by fromJson.
     */
    MapPropertyDoc mapDoc;

    public MapAreaDocWrapper() {}
    public MapAreaDocWrapper(MapPropertyDoc mapDoc) {
        this.mapDoc = mapDoc;
    }

    /**
     * Expects the reader to be positioned at an object start; each name is mapped to an int id by
     * fieldIdReader and dispatched, then the closing brace is consumed.
     */
    public void fromJson(Gson gson, JsonReader jr, FieldIdReader fieldIdReader) throws IOException {
        jr.beginObject();
        while (jr.hasNext()) {
            int fieldId = fieldIdReader.selectName(jr);
            fromJsonField(gson, jr, fieldId);
        }
        jr.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader jr, int fieldId) throws IOException {
        // Peeked before the switch because a JSON null must be consumed with nextNull rather than
        // handed to the adapter.
        boolean val = jr.peek() != JsonToken.NULL;
        switch (fieldId) {
        case 283: // field id of mapDoc
            if (val) {
                mapDoc = (MapPropertyDoc) gson.getAdapter(MapPropertyDoc.class).read(jr);
            } else {
                mapDoc = null;
                jr.nextNull();
            }
            break;
        // Any id other than 283 is left to the MapArea field reader, which also has to consume
        // that field's value.
        default:
            fromJsonFieldMapArea(gson, jr, fieldId);
            break;
        }
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Each double edge is narrowed to float and passed in the order north, south, east, west.
        return new BoundingBox((float)mapDoc.north, (float)mapDoc.south, (float)mapDoc.east, (float)mapDoc.west);
    }
    @Override
    public double getCenterLat() {
        return mapDoc.centerLat;
    }
    @Override
    public double getCenterLng() {
        return mapDoc.centerLng;
    }
    @Override
    public int getDefaultOverzoom() {
        return mapDoc.defaultOverzoom;
    }
    @Override
    public String getFile() {
        return mapDoc.name;
    }
    @Override
    public Integer getMaxZoom() {
        // Boxed, so this returns null when the doc holds no max zoom; getMinZoom behaves the same
        // way.
        return mapDoc.maxzoom;
    }
    @Override
    public Integer getMinZoom() {
        return mapDoc.minzoom;
    }
    @Override
    public int getRadius() {
        return mapDoc.radius;
    }
    @Override
    public Map<String, BoundingBox> getRouteFindingAreas() {
        return mapDoc.routeFindingAreas;
    }
    @Override
    public boolean isGzip() {
        return mapDoc.gzip;
    }
    @Override
    public boolean isInverted() {
        return mapDoc.inverted;
    }
    @Override
    public boolean isOfflineTransport() {
        return mapDoc.offlineTransport;
    }
    @Override
    public boolean isOnlineTransport() {
        return mapDoc.onlineTransport;
    }
    @Override
    public void setBoundingBox(BoundingBox boundingBox) {
        // Copies the four edges into the doc rather than keeping the box, so later changes to the
        // box are not seen here.
        mapDoc.north = boundingBox.getNorth();
        mapDoc.south = boundingBox.getSouth();
        mapDoc.east = boundingBox.getEast();
        mapDoc.west = boundingBox.getWest();
    }
    @Override
    public void setCenterLat(double centerLat) {
        mapDoc.centerLat = centerLat;
    }
    @Override
    public void setCenterLng(double centerLng) {
        mapDoc.centerLng = centerLng;
    }
    @Override
    public void setDefaultOverzoom(int defaultOverzoom) {
        mapDoc.defaultOverzoom = defaultOverzoom;
    }
    @Override
    public void setFile(String file) {
        mapDoc.name = file;
    }
    @Override
    public void setGzip(boolean gzip) {
        mapDoc.gzip = gzip;
    }
    @Override
    public void setInverted(boolean inverted) {
        mapDoc.inverted = inverted;
    }
    @Override
    public void setMaxZoom(Integer maxZoom) {
        mapDoc.maxzoom = maxZoom;
    }
    @Override
    public void setMinZoom(Integer minZoom) {
        mapDoc.minzoom = minZoom;
    }
    @Override
    public void setOfflineTransport(boolean offlineTransport) {
        mapDoc.offlineTransport = offlineTransport;
    }
    @Override
    public void setOnlineTransport(boolean onlineTransport) {
        mapDoc.onlineTransport = onlineTransport;
    }
    @Override
    public void setRadius(int radius) {
        mapDoc.radius = radius;
    }
    @Override
    public void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas) {
        // Stores the caller's map reference itself, so the caller and the doc share one map.
        mapDoc.routeFindingAreas = routeFindingAreas;
    }

    public void toJson(Gson gson, JsonWriter jw, IndexWriter nw) throws IOException {
        jw.beginObject();
        toJsonBody(gson, jw, nw);
        jw.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter jw, IndexWriter nw) throws IOException {
        // Identity comparison, with the Object cast letting the compiler compare the wrapper with
        // a MapPropertyDoc reference. A null mapDoc passes the test, so field 283 is still
        // written.
        if ((Object) this != this.mapDoc) {
            nw.writeName(jw, 283); // field id of mapDoc
            Class<MapPropertyDoc> docClass = MapPropertyDoc.class;
            MapPropertyDoc mapDoc = this.mapDoc;
            // The adapter is chosen from both the declared class and the runtime value before
            // writing.
            AdapterLookup.adapterFor(gson, docClass, mapDoc).write(jw, mapDoc);
        }

        // MapArea's own fields follow field 283 inside the same JSON object.
        toJsonBodyMapArea(gson, jw, nw);
    }

}
