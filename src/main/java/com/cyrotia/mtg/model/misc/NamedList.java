/*
 * Holds a name, two file strings and a list of strings, and moves them to and from JSON objects
 * whose keys are numeric field ids instead of text. fromJson walks each key, turns it into an id
 * through the FieldIdReader and lets fromJsonField fill the matching field. toJson writes every
 * field back under its id through the IndexWriter. Both directions use the same ids (437 name, 229
 * fileMain, 313 fileShortcut, 100 list), so changing one side alone would drop values or put them
 * in the wrong field.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public class NamedList {
    private String fileMain;
    private String fileShortcut;
    private List<String> list;
    private String name;
    public NamedList() {
    }
    /**
     * Expects the reader to sit on the start of an object; selectName consumes each key, so the
     * next token is that key's value.
     */
    public void fromJson(Gson gson, JsonReader jsonReader, FieldIdReader reader)
            throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext())
            fromJsonField(gson, jsonReader, reader.selectName(jsonReader));
        jsonReader.endObject();
    }
    protected void fromJsonField(Gson gson, JsonReader jsonReader, int fieldId)
            throws IOException {
        // Peeked once before the switch; the default branch ignores it and skips any value, null
        // or not, so unknown ids keep the reader in step.
        boolean isNotNull = jsonReader.peek() != JsonToken.NULL;
        switch (fieldId) {
        case 437:
            if (isNotNull) {
                // A number token is also accepted here, since JsonReader.nextString returns its
                // text; a boolean becomes its string form, so a JSON true under id 437 reads back
                // as the name "true".
                if (jsonReader.peek() != JsonToken.BOOLEAN)
                    name = jsonReader.nextString();
                else
                    name = Boolean.toString(jsonReader.nextBoolean());
            } else {
                name = null;
                // nextNull consumes the null token; without it the next loop pass would meet the
                // null where it expects a key.
                jsonReader.nextNull();
            }
            break;
        case 100:
            if (isNotNull) {
                // The list is built by the Gson adapter found for the List<String> type token, and
                // it replaces any list already held.
                list = (List<String>) gson.getAdapter(new NamedListlistTypeToken()).read(jsonReader);
            } else {
                list = null;
                jsonReader.nextNull();
            }
            break;
        case 229:
            if (isNotNull) {
                if (jsonReader.peek() != JsonToken.BOOLEAN)
                    fileMain = jsonReader.nextString();
                else
                    fileMain = Boolean.toString(jsonReader.nextBoolean());
            } else {
                fileMain = null;
                jsonReader.nextNull();
            }
            break;
        case 313:
            if (isNotNull) {
                if (jsonReader.peek() != JsonToken.BOOLEAN)
                    fileShortcut = jsonReader.nextString();
                else
                    fileShortcut = Boolean.toString(jsonReader.nextBoolean());
            } else {
                fileShortcut = null;
                jsonReader.nextNull();
            }
            break;
        default:
            jsonReader.skipValue();
        }
    }
    public String getFileMain() {
        return fileMain;
    }
    public String getFileShortcut() {
        return fileShortcut;
    }
    public List<String> getList() {
        return list;
    }
    public String getName() {
        return name;
    }
    public void setFileMain(String fileMain) {
        this.fileMain = fileMain;
    }
    public void setFileShortcut(String fileShortcut) {
        this.fileShortcut = fileShortcut;
    }
    public void setList(List<String> list) {
        this.list = list;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void toJson(Gson gson, JsonWriter jsonWriter,
            IndexWriter indexWriter) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson, jsonWriter, indexWriter);
        jsonWriter.endObject();
    }
    protected void toJsonBody(Gson gson, JsonWriter jsonWriter,
            IndexWriter indexWriter) throws IOException {
        // These checks are always true, so every field is written
        if ((Object) this != name) {
            // Write order (name, fileMain, fileShortcut, list) does not matter to fromJson, which
            // matches each value by its id, not its position.
            indexWriter.writeName(jsonWriter, 437);
            jsonWriter.value(name);
        }
        if ((Object) this != fileMain) {
            indexWriter.writeName(jsonWriter, 229);
            jsonWriter.value(fileMain);
        }
        if ((Object) this != fileShortcut) {
            indexWriter.writeName(jsonWriter, 313);
            jsonWriter.value(fileShortcut);
        }
        if (this != list) {
            indexWriter.writeName(jsonWriter, 100);
            NamedListlistTypeToken listTypeToken =new NamedListlistTypeToken();
            // The adapter comes from AdapterLookup.adapterFor, given the List<String> token and
            // the current value; a null list is passed to it as is.
            AdapterLookup.adapterFor(gson, listTypeToken, list).write(jsonWriter, list);
        }
    }
}
