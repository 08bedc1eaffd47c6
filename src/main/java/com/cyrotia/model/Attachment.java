/*
 * Model of an attachment whose type is URL or FILE, holding one AttFile per Language plus the
 * isMultylang flag. It is read and written with Gson streaming under integer field ids, which
 * fromJsonField and toJsonBody must share: 491 type, 587 files, 559 isMultylang.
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
import java.util.HashMap;
import java.util.Map;

public class Attachment {

    public enum ATYPE { URL, FILE }

    private boolean isMultylang = false;
    private ATYPE type;
    private Map<Language, AttFile> files;
    public static final Language DEF_LANG = Language.en;

    public Attachment() {
        super();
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
        boolean present = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 491: // type
                if (present) {
                    // With Gson's built-in enum adapter the value is the constant's name, such as
                    // "FILE", and an unknown name yields null.
                    type = gson.getAdapter(ATYPE.class).read(reader);
                } else {
                    type = null;
                    reader.nextNull();
                }
                break;
            case 587: // files
                if (present) {
                    TypeToken<Map<Language, AttFile>> t = new AttachmentfilesTypeToken();
                    // The subclass token carries the Map<Language, AttFile> type, so Gson builds a
                    // map adapter with Language keys and AttFile values.
                    files = gson.getAdapter(t).read(reader);
                } else {
                    files = null;
                    reader.nextNull();
                }
                break;
            case 559: // isMultylang
                if (present) {
                    // Gson's built-in Boolean adapter also accepts a string, giving true only for
                    // "true" in any case; null tokens never reach it because the else branch
                    // consumes them, so unboxing gets a value.
                    isMultylang = gson.getAdapter(Boolean.class).read(reader);
                } else {
                    // Unlike the other fields, a JSON null does not reset the flag; it keeps its
                    // prior value, false by default.
                    reader.nextNull();
                }
                break;
            default:
                reader.skipValue();
                break;
        }
    }

    public  Map<Language, AttFile> getFiles() {
        // The map is created on first access and stored, so entries a caller adds are kept and
        // later written by toJson.
        if (files == null) {
            files = new HashMap<Language, AttFile>();
        }
        return files;
    }

    public  ATYPE getType() {
        return type;
    }

    public boolean isMultylang() {
        return isMultylang;
    }

    public  void setFiles(Map<Language, AttFile> aFiles) {
        files = aFiles;
    }

    public  void setType(ATYPE aType) {
        type = aType;
    }

    public void setMultylang(boolean isMultylang) {
        this.isMultylang = isMultylang;
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected  void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        // The flag is a primitive, so it is written first, with no guard.
        indexWriter.writeName(writer, 559);
        writer.value(isMultylang);
        // a field is skipped only when it refers to this object itself
        if (this != (Object) type) {
            indexWriter.writeName(writer, 491);
            AdapterLookup.adapterFor(gson, ATYPE.class, type).write(writer, type);
        }
        if (this != files) {
            indexWriter.writeName(writer, 587);
            TypeToken token = new AttachmentfilesTypeToken();
            AdapterLookup.adapterFor(gson, token, files).write(writer, files);
        }
    }

}
