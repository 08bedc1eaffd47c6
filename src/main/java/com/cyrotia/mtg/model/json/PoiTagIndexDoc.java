/*
 * Wrapper document holding a single PoiTagIndex and converting it to and from the compact JSON
 * form in which names are integer ids. fromJson reads names through the FieldIdReader and hands
 * each id to fromJsonField, which fills poiTagIndex for id 123 and skips every other id. toJson
 * writes the braces and lets toJsonBody emit the same id 123 through the IndexWriter, so both
 * directions use one id.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class PoiTagIndexDoc {
    public PoiTagIndex poiTagIndex;

    public void fromJson(final Gson gson, final JsonReader jsonReader, final FieldIdReader idReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Each selectName call consumes one name. fromJsonField must then consume exactly one
            // value so the loop stays aligned.
            final int fieldId = idReader.selectName(jsonReader);
            fromJsonField(gson, jsonReader, fieldId);
        }
        jsonReader.endObject();
    }

    protected void fromJsonField(final Gson gson, final JsonReader jsonReader, final int fieldId) throws IOException {
        // The token is peeked first so that a null can be consumed explicitly and can clear the
        // field.
        boolean isNonNil = jsonReader.peek()!=JsonToken.NULL;
        switch(fieldId) {
            case 123:
                if(isNonNil) {
                    this.poiTagIndex = (PoiTagIndex)gson.getAdapter(PoiTagIndex.class).read(jsonReader);
                } else {
                    this.poiTagIndex = null;
                    jsonReader.nextNull();
                }
                return;
            default:
                // An unknown id's value is skipped whole, including a nested object or array.
                // There is no return, because the switch ends here.
                jsonReader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter jsonWriter, IndexWriter jsonIndexWriter) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson, jsonWriter, jsonIndexWriter);
        jsonWriter.endObject();
    }
    protected void toJsonBody(final Gson gson, final JsonWriter jsonWriter, final IndexWriter jsonIndexWriter) throws IOException {
        // The field is written even when null, and the adapter from AdapterLookup receives that
        // null value.
        if((Object) this != this.poiTagIndex) {
            jsonIndexWriter.writeName(jsonWriter, 123);
            AdapterLookup.adapterFor(gson, PoiTagIndex.class, this.poiTagIndex).write(jsonWriter, this.poiTagIndex);
        }
    }
}
