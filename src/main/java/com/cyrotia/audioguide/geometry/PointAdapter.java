/*
 * Converts Point2 objects to and from JSON objects for Gson, with property names mapped to integer
 * ids by the injected FieldIdReader and IndexWriter. Reading creates an empty Point2 and assigns x
 * for id 68 and y for id 69, each read through Gson's Double adapter. Writing emits x, then y,
 * under those ids, each through an adapter from AdapterLookup. A JSON null in place of the object
 * reads as a null point, and a null point is written as JSON null.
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
class PointAdapter extends TypeAdapter implements FieldIndexedAdapter {

    /**
     * Supplies the Double adapters used for both coordinates when reading and writing.
     */
    private Gson gson;
    /**
     * Maps each property name met while reading to the integer id the switch tests.
     */
    private FieldIdReader  fieldSelector;
    /**
     * Writes a property name given its integer id, the same ids 68 and 69 that the reader uses.
     */
    private IndexWriter fieldWriter;

    public PointAdapter(Gson gson, FieldIdReader fieldSelector, IndexWriter fieldWriter) {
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
        // The adapter sits in Point2's package, so it can set the package-private x and y fields
        // directly.
        Point2 instance = new Point2();

        Point2 object = instance;
        final Gson gson = this.gson;
        final FieldIdReader fieldSelector = this.fieldSelector;
        reader.beginObject();
        while (reader.hasNext()) {
            final int fieldId = fieldSelector.selectName(reader);
            // Tells whether the coming value is a JSON null, so that case is handled here rather
            // than by the Double adapter.
            final boolean isPresent = reader.peek() != JsonToken.NULL;
            switch (fieldId) {
                case 68:
                    if (isPresent) {
                        object.x = gson.getAdapter(Double.class).read(reader);
                        break;
                    }
                    // An explicit null clears the coordinate, and nextNull consumes the token so
                    // the next name can be read.
                    object.x = null;
                    reader.nextNull();
                    break;
                case 69:
                    if (isPresent) {
                        object.y = gson.getAdapter(Double.class).read(reader);
                        break;
                    }
                    object.y = null;
                    reader.nextNull();
                    break;
                // Unknown ids are skipped with their whole value, so extra properties do not stop
                // the read.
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
        Point2 realValue = (Point2) object;
        final Gson gson = this.gson;
        final IndexWriter fieldWriter = this.fieldWriter;
        // X is written before Y; the reader dispatches on ids, so it accepts either order.
        writer.beginObject();
        if ((Object) realValue != realValue.x) {
            fieldWriter.writeName(writer, 68);
            final Double value = realValue.x;
            final Class<Double> aClass = Double.class;
            final TypeAdapter<Double> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        if ((Object) realValue != realValue.y) {
            fieldWriter.writeName(writer, 69);
            final Double value = realValue.y;
            final Class<Double> aClass = Double.class;
            final TypeAdapter<Double> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        writer.endObject();
    }

}
