/*
 * Converts PointInPolygon objects to and from JSON objects for Gson, with property names mapped to
 * integer ids by the injected FieldIdReader and IndexWriter. Reading keeps only the points array,
 * id 627, read through Gson's adapter for Coordinate2 arrays, and discards every other property.
 * Writing emits just that one property. A JSON null in place of the object maps to a null polygon
 * and back.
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
class PolygonAdapter extends TypeAdapter implements FieldIndexedAdapter {

    /**
     * Supplies the Coordinate2 array adapter in both directions.
     */
    private Gson gson;
    /**
     * Maps each property name met while reading to the integer id the switch tests.
     */
    private FieldIdReader  fieldSelector;
    private IndexWriter fieldWriter;

    public PolygonAdapter(Gson gson, FieldIdReader fieldSelector, IndexWriter fieldWriter) {
        this.gson = gson;
        this.fieldSelector = fieldSelector;
        this.fieldWriter = fieldWriter;
    }

    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        // Properties absent from the JSON leave the polygon's points as the no-argument
        // constructor set them.
        PointInPolygon instance = new PointInPolygon();

        PointInPolygon object = instance;
        final Gson gson = this.gson;
        final FieldIdReader fieldSelector = this.fieldSelector;
        reader.beginObject();
        while (reader.hasNext()) {
            final int fieldId = fieldSelector.selectName(reader);
            final boolean isPresent = reader.peek() != JsonToken.NULL;
            switch (fieldId) {
                // Ids 401 and 547 are matched on their own but are skipped just like unknown ids.
                case 401:
                case 547:
                    // these fields are not read
                    reader.skipValue();
                    break;
                case 627:
                    if (isPresent) {
                        object.points = gson.getAdapter(Coordinate2[].class).read(reader);
                        break;
                    }
                    // An explicit null clears the points, and nextNull consumes the token so the
                    // loop can continue.
                    object.points = null;
                    reader.nextNull();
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
        PointInPolygon realValue = (PointInPolygon) object;
        final Gson gson = this.gson;
        final IndexWriter fieldWriter = this.fieldWriter;
        // Only the points are written, so properties skipped on reading are lost on a read and
        // write round trip.
        writer.beginObject();
        if ((Object) realValue != realValue.points) {
            fieldWriter.writeName(writer, 627);
            final Coordinate2[] value = realValue.points;
            final Class<Coordinate2[]> aClass = Coordinate2[].class;
            final TypeAdapter<Coordinate2[]> adapter = AdapterLookup.adapterFor(gson, aClass, value);
            adapter.write(writer, value);
        }
        writer.endObject();
    }

}
