/*
 * Holds one point of a route: a LatLng location, a list of strings named pois, and two RouteStop
 * values, routeStop and routeStopReverse, with JSON reading and writing keyed by numeric field id.
 * fromJson$65 walks the members of one object and dispatches each id to fromJsonField$65.
 * toJson$65 wraps toJsonBody$65, which writes location, pois, routeStop and routeStopReverse in
 * that order. Nested RouteStop values go through Gson's RouteStop adapter, and pois goes through
 * WaypointpoisTypeToken.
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
import java.util.List;

public class Waypoint {

    private RouteStop routeStop;
    private RouteStop routeStopReverse;
    private LatLng location;
    private List<String> pois;

    public Waypoint() {
    }

    /**
     * routeStopReverse is left null; only setRouteStopReverse or reading JSON fills it.
     */
    public Waypoint(LatLng location, List<String> pois, RouteStop routeStop) {
        this.location = location;
        this.pois = pois;
        this.routeStop = routeStop;

    }

    public LatLng getLocation() {
        return location;
    }

    public List<String> getPois() {
        return pois;
    }

    public RouteStop getRouteStop() {
        return routeStop;
    }

    public RouteStop getRouteStopReverse() {
        return routeStopReverse;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setPois(List<String> pois) {
        this.pois = pois;
    }

    public void setRouteStop(RouteStop routeStop) {
        this.routeStop = routeStop;
    }

    public void setRouteStopReverse(RouteStop routeStopReverse) {
        this.routeStopReverse = routeStopReverse;
    }


    /**
     * Expects BEGIN_OBJECT next. Members the JSON leaves out keep their existing values, and
     * members may arrive in any order.
     */
    public void fromJson$65(Gson gson, JsonReader reader, FieldIdReader idReader)
            throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldId = idReader.selectName(reader);
            fromJsonField$65(gson, reader, fieldId);
        }
        reader.endObject();
    }

    public void fromJsonField$65(Gson gson, JsonReader reader, int fieldId)
            throws IOException {
        // Peeking leaves the token in place, so each branch must consume exactly one value for the
        // next selectName to line up.
        boolean assigned = false;
        if (reader.peek() != JsonToken.NULL) {
            assigned = true;
        }
        switch (fieldId) {
            case FieldInfo.GSON_FIELD_LOCATION:
                if (assigned) {
                    this.location = gson.getAdapter(LatLng.class).read(reader);
                } else {
                    this.location = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_POIS:
                if (assigned) {
                    this.pois = gson.getAdapter(new WaypointpoisTypeToken()).read(reader);
                } else {
                    this.pois = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_ROUTE_STOP:
                if (assigned) {
                    this.routeStop = gson.getAdapter(RouteStop.class).read(reader);
                } else {
                    this.routeStop = null;
                    reader.nextNull();
                }
                break;
            // Read with the same RouteStop adapter as routeStop, so only the field id tells the
            // two apart.
            case FieldInfo.GSON_FIELD_ROUTE_STOP_REVERSE:
                if (assigned) {
                    this.routeStopReverse = gson.getAdapter(RouteStop.class).read(reader);
                } else {
                    this.routeStopReverse = null;
                    reader.nextNull();
                }
                break;
            default:
                reader.skipValue();
        }
    }

    public void toJson$65(Gson gson, JsonWriter writer,
            IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody$65(gson, writer, indexWriter);
        writer.endObject();
    }

    /**
     * Each field is written by an adapter AdapterLookup picks from its declared type and current
     * value. pois needs a WaypointpoisTypeToken to carry its List<String> type.
     */
    public void toJsonBody$65(Gson gson, JsonWriter writer,
            IndexWriter indexWriter) throws IOException {
        // A field is never identical to this, so every field is written, null included.
        if (this != (Object) this.location) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_LOCATION);
            AdapterLookup.adapterFor(gson, LatLng.class, this.location).write(writer, this.location);
        }
        if (this != (Object) this.pois) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_POIS);
            AdapterLookup.adapterFor(gson, new WaypointpoisTypeToken(), this.pois).write(writer,
                    this.pois);
        }
        if (this != (Object) this.routeStop) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_ROUTE_STOP);
            AdapterLookup.adapterFor(gson, RouteStop.class, this.routeStop).write(writer,
                    this.routeStop);
        }
        if (this != (Object) this.routeStopReverse) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_ROUTE_STOP_REVERSE);
            AdapterLookup.adapterFor(gson, RouteStop.class, this.routeStopReverse).write(writer,
                    this.routeStopReverse);
        }
    }

    /**
     * Shows only the location and the pois size, so three pois give "pois.count=3" and a null list
     * gives "pois.count=null". The two RouteStop fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("location=");
        sb.append(location);
        sb.append(" pois.count=");
        sb.append(pois == null ? "null" : pois.size());
        return sb.toString();
    }

    // ----------[CONSTANTS]----------
    public static class FieldInfo {

        /**
         * 481 matches RouteStop's location id. That is allowed because each class reads its own
         * ids through its own switch.
         */
        public static final int GSON_FIELD_LOCATION = 481;
        public static final int GSON_FIELD_POIS = 534;
        public static final int GSON_FIELD_ROUTE_STOP = 13;
        public static final int GSON_FIELD_ROUTE_STOP_REVERSE = 359;
    }
}
