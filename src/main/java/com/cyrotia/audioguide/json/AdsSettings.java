/*
 * Ad timing settings made of three integers, read from and written to a JSON object whose field
 * names map to numeric ids: 216 frequency, 351 moratorium and 461 view time. fromJson loops over
 * the object and sends each field to fromJsonField. toJson always writes all three as numbers.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class AdsSettings {

    /**
     * Stays 0 when the field is missing or null in the JSON; the same holds for the two fields
     * below.
     */
    public int adsFrequency;

    public int adsMoratorium;

    public int adsViewTime;

    public AdsSettings() {
    }

    public void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader) throws IOException
    {
        reader.beginObject();
        while (reader.hasNext()) {
            // idReader maps the field name to its numeric id; names without a case below are
            // skipped.
            int fieldId = idReader.selectName(reader);
            fromJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException
    {
        // Checked before the switch so a JSON null is consumed instead of read as a number.
        boolean valueNotNull = reader.peek() != JsonToken.NULL;
        switch (fieldId)
        {
            case 216:
                if (valueNotNull)
                {
                    try {
                        // nextInt also accepts a quoted whole number, for example "5"; a value
                        // like 2.5 fails, and the NumberFormatException is rethrown as
                        // JsonSyntaxException so callers catch one exception type for bad data.
                        adsFrequency = reader.nextInt();
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                } else {
                    // A null leaves the current value as it is instead of resetting it to 0.
                    reader.nextNull();
                }
            break;
            case 351:
                if (valueNotNull)
                {
                    try {
                        adsMoratorium = reader.nextInt();
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                } else {
                    reader.nextNull();
                }
            break;
            case 461:
                if (valueNotNull)
                {
                    try {
                        adsViewTime = reader.nextInt();
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                } else {
                    reader.nextNull();
                }
            break;
            default:
                // Skipping the value of an unknown field keeps the reader at the next name.
                reader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter idWriter) throws IOException
    {
        writer.beginObject();
        toJsonBody(gson, writer, idWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter idWriter) throws IOException
    {
        // Written in the fixed order 216, 351, 461, using the current values, including 0
        // defaults.
        idWriter.writeName(writer, 216);
        writer.value(Integer.valueOf(this.adsFrequency));
        idWriter.writeName(writer, 351);
        writer.value(Integer.valueOf(this.adsMoratorium));
        idWriter.writeName(writer, 461);
        writer.value(Integer.valueOf(this.adsViewTime));
    }
}
