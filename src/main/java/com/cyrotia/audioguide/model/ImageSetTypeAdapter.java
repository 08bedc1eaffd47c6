/*
 * Converts ImageSet to and from a JSON object whose keys are numeric field ids. The injected
 * FieldIdReader maps incoming names to ids, and IndexWriter writes ids back as names. read fills a
 * fresh ImageSet field by field as the object streams by. write emits the three URL strings under
 * the same ids, so an object written here reads back with the same values.
 */
package com.cyrotia.audioguide.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public final class ImageSetTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private Gson gson;
    private FieldIdReader fieldIndexReader;
    private IndexWriter fieldNameWriter;

    public ImageSetTypeAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter) {
        this.gson = gson;
        this.fieldIndexReader = fieldIdReader;
        this.fieldNameWriter = indexWriter;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // A JSON null becomes a null ImageSet, and the token is consumed so the caller's reader
        // moves past it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        ImageSet imageSet = new ImageSet();
        FieldIdReader fieldIndexReader = this.fieldIndexReader;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // fields are matched by numeric id: 169 = mobile, 215 = thumb, 238 = tablet
            int fieldId = fieldIndexReader.selectName(jsonReader);
            // This is checked before the value is consumed: a JSON null sets the matching field to
            // null and is read off at the end of the loop body.
            boolean notNull = jsonReader.peek() != JsonToken.NULL;
            if (fieldId != 169) {
                if (fieldId != 215) {
                    if (fieldId != 238) {
                        // skipValue consumes the whole value, including nulls and nested objects,
                        // so continue must bypass the nextNull below.
                        jsonReader.skipValue();
                        continue;
                    } else if (notNull) {
                        // Here and for the other two fields, a boolean value is stored as the text
                        // "true" or "false", and any other value is read with nextString.
                        imageSet.tablet = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    } else {
                        imageSet.tablet = null;
                    }
                } else if (notNull) {
                    imageSet.thumb = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                } else {
                    imageSet.thumb = null;
                }
            } else if (notNull) {
                imageSet.mobile = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
            } else {
                imageSet.mobile = null;
            }
            if (!notNull) {
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        return imageSet;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        ImageSet imageSet = (ImageSet) obj;
        IndexWriter indexWriter = this.fieldNameWriter;
        jsonWriter.beginObject();
        // these checks are always true, so every field is written
        if ((Object) imageSet != imageSet.mobile) {
            // Fields are written in the order mobile, tablet, thumb; read accepts the keys in any
            // order, and a later duplicate key overwrites an earlier one.
            indexWriter.writeName(jsonWriter, 169);
            jsonWriter.value(imageSet.mobile);
        }
        if ((Object) imageSet != imageSet.tablet) {
            indexWriter.writeName(jsonWriter, 238);
            jsonWriter.value(imageSet.tablet);
        }
        if ((Object) imageSet != imageSet.thumb) {
            indexWriter.writeName(jsonWriter, 215);
            jsonWriter.value(imageSet.thumb);
        }
        jsonWriter.endObject();
    }
}
