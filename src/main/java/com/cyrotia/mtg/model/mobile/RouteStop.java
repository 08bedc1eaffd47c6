/*
 * Holds one stop: an address, a LatLng location and a DirectionsLeg, and reads or writes them as
 * JSON keyed by numeric field id. fromJson loops over the members, turning each name into an id
 * with the FieldIdReader and passing it to fromJsonField. toJson wraps the object around
 * toJsonBody, which writes leg, location and address in that order.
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

public class RouteStop {

    private String address;
    private LatLng location;
    private DirectionsLeg leg;

    public RouteStop() {
    }

    /**
     * Arguments come as leg, location, address, unlike the field order, and none is checked for
     * null.
     */
    public RouteStop(DirectionsLeg leg, LatLng location, String address) {
        this.leg = leg;
        this.location = location;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public DirectionsLeg getLeg() {
        return leg;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLeg(DirectionsLeg leg) {
        this.leg = leg;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }


    /**
     * Needs the reader at BEGIN_OBJECT. Members missing from the JSON keep whatever values the
     * object already had.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader)
            throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldId = idReader.selectName(reader);
            fromJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    /**
     * Being protected, it can be overridden by a subclass that handles extra ids. A JSON null
     * clears the field and is consumed with nextNull, and an unknown id has its whole value
     * skipped.
     */
    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId)
            throws IOException {
        boolean assigned = false;
        if (reader.peek() != JsonToken.NULL) {
            assigned = true;
        }
        switch (fieldId) {
            case FieldInfo.GSON_FIELD_LEG:
                if (assigned) {
                    this.leg = gson.getAdapter(DirectionsLeg.class).read(reader);
                } else {
                    this.leg = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_LOCATION:
                if (assigned) {
                    this.location = gson.getAdapter(LatLng.class).read(reader);
                } else {
                    this.location = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_ADDRESS:
                if (assigned) {
                    // true or false becomes "true" or "false", and a number such as 12 comes back
                    // from nextString as "12".
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.address = reader.nextString();
                    } else {
                        this.address = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.address = null;
                    reader.nextNull();
                }
                break;
            default:
                reader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter writer,
            IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    /**
     * leg and location are written by adapters that AdapterLookup finds from their declared class
     * and current value, while address is written as a plain string value.
     */
    protected void toJsonBody(Gson gson, JsonWriter writer,
            IndexWriter indexWriter) throws IOException {
        // A field is never identical to this, so every field is written, null included.
        if (this != (Object) this.leg) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_LEG);
            AdapterLookup.adapterFor(gson, DirectionsLeg.class, this.leg).write(writer, this.leg);
        }
        if (this != (Object) this.location) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_LOCATION);
            AdapterLookup.adapterFor(gson, LatLng.class, this.location).write(writer, this.location);
        }
        if (this != (Object) this.address) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_ADDRESS);
            writer.value(this.address);
        }
    }

    // ----------[CONSTANTS]----------
    public static class FieldInfo {

        /**
         * Ids must be distinct within this class to serve as switch labels.
         */
        public static final int GSON_FIELD_LEG = 339;
        public static final int GSON_FIELD_LOCATION = 481;
        public static final int GSON_FIELD_ADDRESS = 54;
    }
}
