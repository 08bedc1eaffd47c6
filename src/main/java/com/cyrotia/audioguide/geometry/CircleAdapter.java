/*
 * Converts Circle objects to and from JSON objects for Gson, with property names mapped to integer
 * ids by the injected FieldIdReader and IndexWriter. Reading fills a new Circle property by
 * property, handing the radius to Gson's Double adapter and the center to Gson's Coordinate2
 * adapter. Writing emits radius first, then center, each through an adapter from AdapterLookup. A
 * JSON null in place of the object reads as a null Circle, and a null Circle is written as JSON
 * null.
 */
package com.cyrotia.audioguide.geometry;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final
class CircleAdapter extends TypeAdapter implements FieldIndexedAdapter {

    /**
     * Supplies the nested adapters for Double and Coordinate2 values in both directions.
     */
    private Gson gson;
    /**
     * Maps each property name met while reading to the integer id the switch tests.
     */
    private FieldIdReader  fieldSelector;
    /**
     * Writes a property name given its integer id; it uses the same ids, 89 and 469, that the
     * reader switches on.
     */
    private IndexWriter fieldWriter;

    public CircleAdapter(Gson gson, FieldIdReader fieldSelector, IndexWriter fieldWriter) {
        this.gson = gson;
        this.fieldSelector = fieldSelector;
        this.fieldWriter = fieldWriter;
    }

    public final Object read(JsonReader reader) throws IOException {
        // The null token is consumed before returning, so the enclosing reader is left past this
        // value.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        // Properties absent from the JSON keep the defaults of the no-argument constructor, so a
        // missing radius or center stays null.
        Circle instance = new Circle();

        Circle object = instance;
        final Gson gson = this.gson;
        final FieldIdReader fieldSelector = this.fieldSelector;
        reader.beginObject();
        while (reader.hasNext()) {
            final int fieldId = fieldSelector.selectName(reader);
            // Tells whether the value about to be read is a JSON null, which the nested adapters
            // are not asked to handle.
            final boolean isPresent = reader.peek() != JsonToken.NULL;
            switch (fieldId) {
                case 89:
                    if (isPresent) {
                        object.radius = gson.getAdapter(Double.class).read(reader);
                        break;
                    }
                    // An explicit null clears the field, and nextNull consumes the token so the
                    // loop moves on to the next name.
                    object.radius = null;
                    reader.nextNull();
                    break;
                case 469:
                    if (isPresent) {
                        object.center = gson.getAdapter(Coordinate2.class).read(reader);
                        break;
                    }
                    object.center = null;
                    reader.nextNull();
                    break;
                // Unknown ids are skipped along with their whole value, nested or not, so extra
                // properties do not stop the read.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return object;
    }

    @Override
    public final void write(JsonWriter writer, Object object) throws IOException {
        if (object == null) {
            writer.nullValue();
            return;
        }
        Circle realValue = (Circle) object;
        final Gson gson = this.gson;
        final IndexWriter fieldWriter = this.fieldWriter;
        // Radius is written before center; the read loop dispatches on ids, so it accepts the
        // properties in either order.
        writer.beginObject();
        if ((Object) realValue != realValue.radius) {
            fieldWriter.writeName(writer, 89);
            final Double value = realValue.radius;
            final Class<Double> aClass = Double.class;
            final TypeAdapter<Double> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        if ((Object) realValue != realValue.center) {
            fieldWriter.writeName(writer, 469);
            final Coordinate2 value = realValue.center;
            final Class<Coordinate2> aClass = Coordinate2.class;
            final TypeAdapter<Coordinate2> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        writer.endObject();
    }

}
