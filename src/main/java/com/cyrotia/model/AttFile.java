/*
 * Model of an attached file: id, URL, hash, name, file name, modification date, a nested
 * TransferFile and a list of ImageFile entries. It is read and written with Gson streaming.
 * fromJson maps each field name to an integer id through the FieldIdReader and fromJsonField fills
 * the field with that id, while toJsonBody writes the fields back under the same ids through the
 * IndexWriter. Plain strings are parsed inline, but the date, the TransferFile and the image list
 * go to adapters from the supplied Gson instance, so their format follows that instance's
 * configuration.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttFile  {

    private  String id;
    private  String url;
    private  String hash;
    private  String name;
    private  String fileName;
    private  java.util.Date lastmodified;
    private  TransferFile file;
    /**
     * May be null after parsing or after setImages; getImages replaces null with an empty list.
     */
    private  List<ImageFile> images;

    public AttFile() {
        super();
    }

    /**
     * Reads one JSON object, handing each name's id and value to fromJsonField until the object
     * ends.
     */
    public  void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldId = idReader.selectName(reader);
            fromJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    protected  void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // Computed before the switch; each null branch must still call nextNull so the reader
        // moves past the value.
        boolean present = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 164: // id
                if (present) {
                    // Boolean tokens are turned into text, so true becomes "true"; number tokens
                    // come back from nextString as their text, so 3 becomes "3".
                    if (reader.peek() != JsonToken.BOOLEAN)
                        id = reader.nextString();
                    else
                        id = Boolean.toString(reader.nextBoolean());
                } else {
                    id = null;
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
            case 583: // lastmodified
                if (present) {
                    // Uses the Date adapter of this Gson instance, so the expected date format
                    // depends on how that instance was built.
                    lastmodified = gson.getAdapter(Date.class).read(reader);
                } else {
                    lastmodified = null;
                    reader.nextNull();
                }
                break;
            case 187: // hash
                if (present) {
                    if (reader.peek() != JsonToken.BOOLEAN)
                        hash = reader.nextString();
                    else
                        hash = Boolean.toString(reader.nextBoolean());
                } else {
                    hash = null;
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
            case 332: // fileName
                if (present) {
                    if (reader.peek() != JsonToken.BOOLEAN)
                        fileName = reader.nextString();
                    else
                        fileName = Boolean.toString(reader.nextBoolean());
                } else {
                    fileName = null;
                    reader.nextNull();
                }
                break;
            case 207: // file
                if (present) {
                    // Parsed entirely by this Gson instance's TransferFile adapter.
                    file = gson.getAdapter(TransferFile.class).read(reader);
                } else {
                    file = null;
                    reader.nextNull();
                }
                break;
            case 505: // images
                if (present) {
                    // The subclass token keeps the List<ImageFile> element type, so Gson returns a
                    // list adapter that reads each element as an ImageFile.
                    TypeToken<List<ImageFile>> t = new AttFileimagesTypeToken();
                    images = gson.getAdapter(t).read(reader);
                } else {
                    images = null;
                    reader.nextNull();
                }
                break;
            default:
                // Unhandled ids skip the whole value, nested content included, so extra fields in
                // the input do not stop parsing.
                reader.skipValue();
                break;
        }
    }

    public  TransferFile getFile() {
        return file;
    }

    public  String getFileName() {
        return fileName;
    }

    public  String getHash() {
        return hash;
    }

    public  String getId() {
        return id;
    }

    public  List<ImageFile> getImages() {
        // The new list is stored in the field, so items a caller adds are kept, and a later toJson
        // passes an empty list rather than null to the list adapter.
        if (images == null) {
            images = new ArrayList<ImageFile>();
        }
        return images;
    }

    public  java.util.Date getLastmodified() {
        return lastmodified;
    }

    public  String getName() {
        return name;
    }

    public  String getUrl() {
        return url;
    }

    public  void setFile(TransferFile aFile) {
        file = aFile;
    }

    public  void setFileName(String aFileName) {
        fileName = aFileName;
    }

    public  void setHash(String aHash) {
        hash = aHash;
    }

    public  void setId(String aId) {
        id = aId;
    }

    /**
     * Passing null is allowed; the next getImages call swaps it for a new empty list.
     */
    public  void setImages(List<ImageFile> aImages) {
        images = aImages;
    }

    public  void setLastmodified(java.util.Date aLastmodified) {
        lastmodified = aLastmodified;
    }

    public  void setName(String aName) {
        name = aName;
    }

    public  void setUrl(String aUrl) {
        url = aUrl;
    }

    /**
     * toJsonBody writes only the fields, so the object braces come from here.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected  void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        // a field is skipped only when it refers to this object itself
        if (this != (Object) id) {
            // Ids here must match those in fromJsonField: 164 id, 225 url, 583 lastmodified, 187
            // hash, 437 name, 332 fileName, 207 file, 505 images.
            indexWriter.writeName(writer, 164);
            writer.value(id);
        }
        if (this != (Object) url) {
            indexWriter.writeName(writer, 225);
            writer.value(url);
        }
        if (this != (Object) lastmodified) {
            indexWriter.writeName(writer, 583);
            AdapterLookup.adapterFor(gson, Date.class, lastmodified).write(writer, lastmodified);
        }
        if (this != (Object) hash) {
            indexWriter.writeName(writer, 187);
            writer.value(hash);
        }
        if (this != (Object) name) {
            indexWriter.writeName(writer, 437);
            writer.value(name);
        }
        if (this != (Object) fileName) {
            indexWriter.writeName(writer, 332);
            writer.value(fileName);
        }
        if (this != (Object) file) {
            indexWriter.writeName(writer, 207);
            AdapterLookup.adapterFor(gson, TransferFile.class, file).write(writer, file);
        }
        if (this != images) {
            indexWriter.writeName(writer, 505);
            TypeToken token = new AttFileimagesTypeToken();
            AdapterLookup.adapterFor(gson, token, images).write(writer, images);
        }
    }

}
