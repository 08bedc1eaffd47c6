/*
 * Models one leg of a directions result: an array of steps, distance, duration, start and end
 * coordinates, and start and end addresses. It converts the leg to and from a JSON object whose
 * member names map to integer ids. fromJson opens the object, asks the FieldIdReader for the id of
 * each member name and lets fromJsonField decode the value. toJson wraps toJsonBody, which writes
 * all seven members in a fixed order through the IndexWriter. Nested types are read and written
 * with adapters taken from the Gson instance, and several ids are the same ones DirectionsStep
 * uses for the fields both classes carry.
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

public class DirectionsLeg {

    private DirectionsStep[] steps;
    private Distance distance;
    private Duration duration;

    private LatLng startLocation;
    private LatLng endLocation;

    private String startAddress;
    private String endAddress;

    /**
     * Used before fromJson fills the fields; any member missing from the JSON stays null.
     */
    public DirectionsLeg(){}

    public DirectionsLeg(DirectionsStep[] steps, Distance distance, Duration duration,
                         LatLng startLocation, LatLng endLocation,
                         String startAddress, String endAddress) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;

        this.startLocation = startLocation;
        this.endLocation = endLocation;

        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public DirectionsStep[] getSteps() {
        return steps;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public void setSteps(DirectionsStep[] steps) {
        this.steps = steps;
    }

    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            fromJsonField(gson, reader, fieldIdReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // The next token is peeked once so each case can either hand a real value to an adapter or
        // consume an explicit JSON null, which clears the field. A field that was already set is
        // therefore overwritten by null, not kept.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
        case 279:
            if (notNull) {
                // The array adapter from gson reads the whole JSON array and decodes each element
                // as a DirectionsStep.
                steps = gson.getAdapter(DirectionsStep[].class).read(reader);
            } else {
                steps = null;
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
        case 428:
            if (notNull) {
                startAddress = reader.nextString();
            } else {
                startAddress = null;
                reader.nextNull();
            }
            break;
        case 592:
            if (notNull) {
                endAddress = reader.nextString();
            } else {
                endAddress = null;
                reader.nextNull();
            }
            break;
        default:
            // Members whose id matches no case are skipped along with their whole value, so
            // unknown fields are tolerated.
            reader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    /**
     * Names every member on each call, whether or not its value is null, always in the same order.
     * The reader does not depend on that order because it dispatches on ids.
     */
    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        indexWriter.writeName(writer, 279);
        AdapterLookup.adapterFor(gson, DirectionsStep[].class, steps).write(writer, steps);
        indexWriter.writeName(writer, 451);
        AdapterLookup.adapterFor(gson, Distance.class, distance).write(writer, distance);
        indexWriter.writeName(writer, 122);
        AdapterLookup.adapterFor(gson, Duration.class, duration).write(writer, duration);
        indexWriter.writeName(writer, 460);
        AdapterLookup.adapterFor(gson, LatLng.class, startLocation).write(writer, startLocation);
        indexWriter.writeName(writer, 19);
        AdapterLookup.adapterFor(gson, LatLng.class, endLocation).write(writer, endLocation);
        indexWriter.writeName(writer, 428);
        // Strings go straight to the writer; Gson's JsonWriter writes a null String as a JSON null
        // value.
        writer.value(startAddress);
        indexWriter.writeName(writer, 592);
        writer.value(endAddress);
    }
}
