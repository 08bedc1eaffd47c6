/*
 * Model of a named file with an id, a URL and a per-language description map, read and written
 * through Gson's streaming API. fromJson asks the FieldIdReader for each field name's integer id
 * and fromJsonField fills the matching field. toJsonBody writes each field back under the same id
 * through the IndexWriter. The ids 164, 437, 225 and 452 must stay identical in both directions,
 * or values will land in the wrong field or be skipped.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.Language;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.Map;

public class AnyFile implements Cloneable {
    private  String id;
    private  String name;
    private  String url;
    /**
     * Keys are Language values; the map is read and written through AnyFiledescriptionTypeToken.
     */
    private  Map<Language,String> description;

    public AnyFile() {
    }

    public  void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldId = idReader.selectName(reader);
            fromJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    protected  void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // Checked before the switch so each case either parses a value or consumes the JSON null
        // with nextNull, leaving the reader at the next name.
        boolean present = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 164: // id
                if (present) {
                    // String fields accept booleans as text, so true becomes "true"; number tokens
                    // come back from nextString as their text, so 12 becomes "12".
                    if (reader.peek() != JsonToken.BOOLEAN)
                        id = reader.nextString();
                    else
                        id = Boolean.toString(reader.nextBoolean());
                } else {
                    id = null;
                    reader.nextNull();
                }
                break;
            case 437: // name
                if (present) {
                    if (reader.peek() != JsonToken.BOOLEAN)
                        name = reader.nextString();
                    else
                        name = Boolean.toString(reader.nextBoolean());
                } else {
                    name = null;
                    reader.nextNull();
                }
                break;
            case 225: // url
                if (present) {
                    if (reader.peek() != JsonToken.BOOLEAN)
                        url = reader.nextString();
                    else
                        url = Boolean.toString(reader.nextBoolean());
                } else {
                    url = null;
                    reader.nextNull();
                }
                break;
            case 452: // description
                if (present) {
                    // The subclass token keeps the Map<Language, String> type argument, so Gson
                    // returns a matching map adapter.
                    TypeToken<Map<Language, String>> t = new AnyFiledescriptionTypeToken();
                    description = gson.getAdapter(t).read(reader);
                } else {
                    description = null;
                    reader.nextNull();
                }
                break;
            default:
                // Names whose id is not handled here have their whole value skipped, nested
                // objects included.
                reader.skipValue();
                break;
        }
    }

    public  Map<Language, String> getDescription() {
        return description;
    }

    public  String getId() {
        return id;
    }

    public  String getName() {
        return name;
    }

    public  String getUrl() {
        return url;
    }

    public  void setDescription(Map<Language, String> aDescription) {
        description = aDescription;
    }

    public  void setId(String aId) {
        id = aId;
    }

    public  void setName(String aName) {
        name = aName;
    }

    public  void setUrl(String aUrl) {
        url = aUrl;
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected  void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        // a field is skipped only when it refers to this object itself
        if (this != (Object) id) {
            indexWriter.writeName(writer, 164);
            writer.value(id);
        }
        if (this != (Object) name) {
            indexWriter.writeName(writer, 437);
            writer.value(name);
        }
        if (this != description) {
            indexWriter.writeName(writer, 452);
            TypeToken token = new AnyFiledescriptionTypeToken();
            // The adapter is chosen by AdapterLookup, which is given the current value along with
            // the type token.
            AdapterLookup.adapterFor(gson, token, description).write(writer, description);
        }
        if (this != (Object) url) {
            indexWriter.writeName(writer, 225);
            writer.value(url);
        }
    }

    @Override
    public  String toString() {
        // description is left out of the text.
        return "id: " + id
                + ", name: " + name
                + ", url: " + url;
    }

}
