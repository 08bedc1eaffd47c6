/*
 * Models one step inside a directions leg (HTML instructions, distance, duration, start and end
 * coordinates, and the polyline path) and reads and writes it as a JSON object keyed by integer
 * field ids. fromJson iterates over the members, using the FieldIdReader to turn each name into an
 * id that fromJsonField dispatches on. toJson wraps toJsonBody, which names all six members
 * through the IndexWriter and writes nested values with adapters from the Gson instance. Distance,
 * duration and the two locations use the same ids as in DirectionsLeg, so the two classes agree on
 * those members.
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

public class DirectionsStep {

    /**
     * May be null after construction or after a JSON null. getHtmlInstructions replaces null with
     * a fresh empty instance, but toJsonBody reads the field directly.
     */
    private HtmlInstructions htmlInstructions;

    private Distance distance;
    private Duration duration;

    private LatLng startLocation;
    private LatLng endLocation;

    private LatLng[] path;

    public DirectionsStep() {}

    public DirectionsStep(HtmlInstructions htmlInstructions,
                          Distance distance, Duration duration,
                          LatLng startLocation, LatLng endLocation, LatLng[] path) {
        this.htmlInstructions = htmlInstructions;

        this.distance = distance;
        this.duration = duration;

        this.startLocation = startLocation;
        this.endLocation = endLocation;

        this.path = path;
    }

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    /**
     * Creates an empty HtmlInstructions on first access, so callers always get an object. As a
     * result, a step read with null instructions gains an empty object, and toJsonBody then writes
     * that object instead of null if this getter was called first.
     */
    public HtmlInstructions getHtmlInstructions() {
        if (htmlInstructions == null)
            htmlInstructions = new HtmlInstructions();
        return htmlInstructions;
    }

    public LatLng[] getPath() {
        return path;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public void setHtmlInstructions(HtmlInstructions htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    public void setPath(LatLng[] path) {
        this.path = path;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            fromJsonField(gson, reader, fieldIdReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // Peeked once per member: a JSON null is consumed and sets the field to null, and any
        // other token is passed to the matching adapter.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
        case 93:
            if (notNull) {
                htmlInstructions = gson.getAdapter(HtmlInstructions.class).read(reader);
            } else {
                htmlInstructions = null;
                reader.nextNull();
            }
            break;
        case 451:
            if (notNull) {
                distance = gson.getAdapter(Distance.class).read(reader);
            } else {
                distance = null;
                reader.nextNull();
            }
            break;
        case 122:
            if (notNull) {
                duration = gson.getAdapter(Duration.class).read(reader);
            } else {
                duration = null;
                reader.nextNull();
            }
            break;
        case 460:
            if (notNull) {
                startLocation = gson.getAdapter(LatLng.class).read(reader);
            } else {
                startLocation = null;
                reader.nextNull();
            }
            break;
        case 19:
            if (notNull) {
                endLocation = gson.getAdapter(LatLng.class).read(reader);
            } else {
                endLocation = null;
                reader.nextNull();
            }
            break;
        case 12:
            if (notNull) {
                // The array adapter reads the whole JSON array of points in order and decodes each
                // one as a LatLng.
                path = gson.getAdapter(LatLng[].class).read(reader);
            } else {
                path = null;
                reader.nextNull();
            }
            break;
        default:
            // Unrecognised ids are skipped along with any nested content, which leaves the reader
            // positioned at the next member.
            reader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        indexWriter.writeName(writer, 93);
        AdapterLookup.adapterFor(gson, HtmlInstructions.class, htmlInstructions).write(writer, htmlInstructions);
        indexWriter.writeName(writer, 451);
        AdapterLookup.adapterFor(gson, Distance.class, distance).write(writer, distance);
        indexWriter.writeName(writer, 122);
        AdapterLookup.adapterFor(gson, Duration.class, duration).write(writer, duration);
        indexWriter.writeName(writer, 460);
        AdapterLookup.adapterFor(gson, LatLng.class, startLocation).write(writer, startLocation);
        indexWriter.writeName(writer, 19);
        AdapterLookup.adapterFor(gson, LatLng.class, endLocation).write(writer, endLocation);
        indexWriter.writeName(writer, 12);
        // The path is written last with the LatLng array adapter, matching id 12 in fromJsonField,
        // so the points read back in the same order.
        AdapterLookup.adapterFor(gson, LatLng[].class, path).write(writer, path);
    }
}
