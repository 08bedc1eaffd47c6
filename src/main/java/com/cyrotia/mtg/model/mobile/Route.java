/*
 * Holds a route (an id, a name, a summary, photo URLs with their dimensions and a list of
 * waypoints) and reads and writes it as JSON keyed by numeric field id. fromJson$130 opens the
 * object, asks the FieldIdReader for each member's id and hands it to fromJsonField$130, which
 * fills one field or skips the value. toJson$130 wraps the object around toJsonBody$130, which
 * emits each field through the IndexWriter and Gson adapters, using the two Route type tokens for
 * the generic collections.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Route {

    private String id;
    private String[] photo;
    private String name;
    private String summary;
    /**
     * Starts as an empty map so callers can put entries without a null check. A JSON null or
     * setPhotoDimensions(null) still leaves it null, and since the field is public, outside code
     * can also replace it.
     */
    public Map<String, int[]> photoDimensions = new HashMap<>();
    private List<Waypoint> waypoints;


    public Route() {
    }

    /**
     * Leaves id, summary and photo null, and photoDimensions keeps its empty map.
     */
    public Route(String name, List<Waypoint> waypoints) {
        super();
        this.name = name;
        this.waypoints = waypoints;
    }

    /**
     * Copies only name, summary and waypoints, so id and photo stay null and photoDimensions is a
     * new empty map. The waypoints list is shared rather than copied, so adding to it through one
     * Route changes the other.
     */
    public Route(Route route) {
        super();
        this.name = route.name;
        this.summary = route.summary;
        this.waypoints = route.waypoints;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores an empty array in place of null, so after this call toJsonBody$130 writes [] for
     * photo rather than null.
     */
    public String[] getPhoto() {
        if (photo == null) {
            photo = new String[0];
        }
        return photo;
    }

    public Map<String, int[]> getPhotoDimensions() {
        return photoDimensions;
    }

    public String getSummary() {
        return summary;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String[] photoURLs) {
        this.photo = photoURLs;
    }

    public void setPhotoDimensions(Map<String, int[]> photoDimensions) {
        this.photoDimensions = photoDimensions;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWaypoints(List<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }


    /**
     * Expects the reader to sit on BEGIN_OBJECT. Members absent from the JSON keep their current
     * values, so a fresh Route keeps its empty photoDimensions map. Members may come in any order
     * because each is dispatched by id.
     */
    public void fromJson$130(Gson gson, JsonReader reader, FieldIdReader idReader)
            throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldId = idReader.selectName(reader);
            fromJsonField$130(gson, reader, fieldId);
        }
        reader.endObject();
    }

    public void fromJsonField$130(Gson gson, JsonReader reader, int fieldId)
            throws IOException {
        // Peeking does not consume the token, so each branch below must consume exactly one value
        // (the value itself, the null via nextNull, or the whole value via skipValue), or the next
        // selectName would meet the wrong token.
        boolean assigned = false;
        if (reader.peek() != JsonToken.NULL) {
            assigned = true;
        }
        switch (fieldId) {
            case FieldInfo.GSON_FIELD_PHOTO:
                if (assigned) {
                    this.photo = gson.getAdapter(String[].class).read(reader);
                } else {
                    this.photo = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_NAME:
                if (assigned) {
                    // A JSON boolean becomes its text, so true gives "true". A number goes through
                    // nextString, which returns its text, so 42 gives "42".
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.name = reader.nextString();
                    } else {
                        this.name = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.name = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_SUMMARY:
                if (assigned) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.summary = reader.nextString();
                    } else {
                        this.summary = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.summary = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_WAYPOINTS:
                if (assigned) {
                    this.waypoints = gson.getAdapter(new RoutewaypointsTypeToken()).read(reader);
                } else {
                    this.waypoints = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_ID:
                if (assigned) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.id = reader.nextString();
                    } else {
                        this.id = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.id = null;
                    reader.nextNull();
                }
                break;
            case FieldInfo.GSON_FIELD_PHOTO_DIMENSIONS:
                if (assigned) {
                    this.photoDimensions = gson.getAdapter(new RoutephotoDimensionsTypeToken()).read(reader);
                } else {
                    this.photoDimensions = null;
                    reader.nextNull();
                }
                break;
            // Ids with no case here have their whole value skipped, nested contents included.
            default:
                reader.skipValue();
        }
    }

    public void toJson$130(Gson gson, JsonWriter writer,
            IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody$130(gson, writer, indexWriter);
        writer.endObject();
    }

    /**
     * Fields go out as id, name, summary, waypoints, photo, photoDimensions; that order need not
     * match the input, since reading is keyed by id.
     */
    public void toJsonBody$130(Gson gson, JsonWriter writer,
            IndexWriter indexWriter) throws IOException {
        // A field is never identical to this, so every field is written, null included.
        if (this != (Object) this.id) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_ID);
            writer.value(this.id);
        }
        if (this != (Object) this.name) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_NAME);
            writer.value(this.name);
        }
        if (this != (Object) this.summary) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_SUMMARY);
            writer.value(this.summary);
        }
        if (this != (Object) this.waypoints) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_WAYPOINTS);
            AdapterLookup.adapterFor(gson, new RoutewaypointsTypeToken(), this.waypoints).write(writer,
                    this.waypoints);
        }
        if (this != (Object) this.photo) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_PHOTO);
            AdapterLookup.adapterFor(gson, String[].class, this.photo).write(writer, this.photo);
        }
        if (this != (Object) this.photoDimensions) {
            indexWriter.writeName(writer, FieldInfo.GSON_FIELD_PHOTO_DIMENSIONS);
            AdapterLookup.adapterFor(gson, new RoutephotoDimensionsTypeToken(), this.photoDimensions).write(writer,
                    this.photoDimensions);
        }
    }

    // ----------[CONSTANTS]----------
    public static class FieldInfo {

        /**
         * Ids must differ within this class because they are case labels in one switch, and
         * duplicates would not compile. Another class may reuse a number, as 481 is location in
         * both RouteStop and Waypoint.
         */
        public static final int GSON_FIELD_PHOTO = 57;
        public static final int GSON_FIELD_NAME = 437;
        public static final int GSON_FIELD_SUMMARY = 466;
        public static final int GSON_FIELD_WAYPOINTS = 457;
        public static final int GSON_FIELD_ID = 164;
        public static final int GSON_FIELD_PHOTO_DIMENSIONS = 554;
    }
}
