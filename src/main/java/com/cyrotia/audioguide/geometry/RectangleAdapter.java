/*
 * Converts BoundingBox2 objects to and from JSON objects for Gson, with property names mapped to
 * integer ids by the injected FieldIdReader and IndexWriter. Reading creates an empty box and
 * fills minCorner from id 477 and maxCorner from id 41, each read through Gson's Coordinate2
 * adapter; id 547 and unknown ids are skipped. Writing emits minCorner, then maxCorner, under the
 * same ids, each through an adapter from AdapterLookup. A JSON null in place of the object maps to
 * a null box and back.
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
class RectangleAdapter extends TypeAdapter implements FieldIndexedAdapter {

    /**
     * Supplies the Coordinate2 adapters for both corners in both directions.
     */
    private Gson gson;
    /**
     * Maps each property name met while reading to the integer id the switch tests.
     */
    private FieldIdReader  fieldSelector;
    /**
     * Writes a property name given its integer id, the same ids 477 and 41 that the reader
     * switches on.
     */
    private IndexWriter fieldWriter;

    public RectangleAdapter(Gson gson, FieldIdReader fieldSelector, IndexWriter fieldWriter) {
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
        // A corner absent from the JSON keeps whatever the no-argument constructor gave it.
        BoundingBox2 instance = new BoundingBox2();

        BoundingBox2 object = instance;
        final Gson gson = this.gson;
        final FieldIdReader fieldSelector = this.fieldSelector;
        reader.beginObject();
        while (reader.hasNext()) {
            final int fieldId = fieldSelector.selectName(reader);
            // Tells whether the coming value is a JSON null, so that case is handled here rather
            // than by the Coordinate2 adapter.
            final boolean isPresent = reader.peek() != JsonToken.NULL;
            switch (fieldId) {
                case 41:
                    if (isPresent) {
                        object.maxCorner = gson.getAdapter(Coordinate2.class).read(reader);
                        break;
                    }
                    // An explicit null clears the corner, and nextNull consumes the token so the
                    // loop moves on.
                    object.maxCorner = null;
                    reader.nextNull();
                    break;
                case 477:
                    if (isPresent) {
                        object.minCorner = gson.getAdapter(Coordinate2.class).read(reader);
                        break;
                    }
                    object.minCorner = null;
                    reader.nextNull();
                    break;
                // Id 547 is matched on its own but is skipped just like unknown ids, so it is not
                // kept across a round trip.
                case 547:
                    // this field is not read
                    reader.skipValue();
                    break;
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
        BoundingBox2 realValue = (BoundingBox2) object;
        final Gson gson = this.gson;
        final IndexWriter fieldWriter = this.fieldWriter;
        // minCorner is written before maxCorner; the reader dispatches on ids, so it accepts
        // either order.
        writer.beginObject();
        if ((Object) realValue != realValue.minCorner) {
            fieldWriter.writeName(writer, 477);
            final Coordinate2 value = realValue.minCorner;
            final Class<Coordinate2> aClass = Coordinate2.class;
            final TypeAdapter<Coordinate2> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        if ((Object) realValue != realValue.maxCorner) {
            fieldWriter.writeName(writer, 41);
            final Coordinate2 value = realValue.maxCorner;
            final Class<Coordinate2> aClass = Coordinate2.class;
            final TypeAdapter<Coordinate2> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        writer.endObject();
    }

}
