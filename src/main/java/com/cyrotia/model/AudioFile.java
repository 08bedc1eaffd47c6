/*
 * Holds one audio item: its id, title, URL, pause start offsets, rounded track length and a map
 * from FileTarget to TransferFile. fromJson and toJson stream the object through Gson using
 * numeric property ids: 164 id, 118 title, 225 url, 291 pauseStarts, 343 trackLength and 587
 * files. Nested values are handed to Gson adapters picked by the two type tokens. clone yields a
 * copy whose id is cleared and whose map values are each replaced by their own clone() result.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AudioFile implements HasId, Serializable, Cloneable {
    /**
     * Null until set or until getFiles runs; toJsonBody passes this field, not getFiles(), to the
     * adapter, so it sees null when the map was never created.
     */
    private Map<FileTarget, TransferFile> files;
    private String id;
    /**
     * Stored as Long values; the constructors convert from any Number list.
     */
    private List<Long> pauseStarts;
    /**
     * Boxed so an absent length stays null; only the three-argument constructor fills it, by
     * rounding a double.
     */
    private Long trackLength;
    private String title;
    private String url;


    public AudioFile() {
    }


    /**
     * Leaves trackLength null. pauseStarts must be non-null with no null elements, since
     * listToLong iterates it and calls longValue on each entry.
     */
    public AudioFile(String url, List<Number> pauseStarts) {
        super();
        this.url = url;
        this.pauseStarts = listToLong(pauseStarts);
    }


    public AudioFile(final String url, final List<Number> pauseStarts, final double trackLength) {
        super();
        this.url = url;
        this.pauseStarts = listToLong(pauseStarts);
        this.trackLength = doubleToLong(trackLength);
    }

    /**
     * Math.round rounds half up to the nearest long: 12.5 becomes 13, 12.4 becomes 12, and -2.5
     * becomes -2.
     */
    private Long doubleToLong(final double value){
        return Math.round(value);
    }

    /**
     * Builds a new LinkedList, so the caller's list is not kept; for a Double, longValue truncates
     * toward zero, so 3.9 becomes 3.
     */
    private List<Long> listToLong(List<Number> list) {
        final List<Long> val = new LinkedList<>();
        for (Number number : list) {
            val.add(number.longValue());
        }
        return val;
    }

    @Override
    public Object clone() {
        AudioFile obj = null;
        try {
            // Object.clone copies fields shallowly, so pauseStarts, title and url refer to the
            // same objects as the original; only files is rebuilt below.
            obj = (AudioFile) super.clone();
            // The copy starts without an id.
            obj.setId(null);
            if (null == this.files) {
                return obj;
            }
            // Keys are reused as they are, while each value is replaced by the result of its own
            // clone().
            Map<FileTarget, TransferFile> map = new HashMap<>();
            for (Map.Entry<FileTarget, TransferFile> tf : this.files.entrySet()) {
                map.put(tf.getKey(), (TransferFile) tf.getValue().clone());
            }
            obj.setFiles(map);

            return obj;
        } catch (CloneNotSupportedException e) {
            return obj;
        }
    }

    /**
     * Expects the reader at an object start; each property name is mapped to an integer id by
     * fieldIdReader, and fromJsonField must consume exactly one value per call so the loop stays
     * aligned with the stream.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            fromJsonField(gson, reader, fieldIdReader.selectName(reader));
        }
        reader.endObject();
    }

    // fieldId is the numeric id the serializer assigned to the JSON property name
    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // Computed before the switch; every branch reads the value, consumes the null with
        // nextNull, or skips it, so the reader advances by exactly one value.
        boolean hasValue = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            // Id 118 is title. A boolean token is stored as its text, so true becomes "true"; any
            // other token goes through nextString, which also accepts numbers but throws on
            // objects or arrays.
            case 118:
                if (hasValue) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        title = reader.nextString();
                        return;
                    }
                    title = Boolean.toString(reader.nextBoolean());
                    return;
                }
                title = null;
                reader.nextNull();
                return;
            // Id 164 is id, read with the same string-or-boolean rule as title.
            case 164:
                if (hasValue) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        id = reader.nextString();
                        return;
                    }
                    id = Boolean.toString(reader.nextBoolean());
                    return;
                }
                id = null;
                reader.nextNull();
                return;
            // Id 225 is url, read with the same rule as title.
            case 225:
                if (hasValue) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        url = reader.nextString();
                        return;
                    }
                    url = Boolean.toString(reader.nextBoolean());
                    return;
                }
                url = null;
                reader.nextNull();
                return;
            // Id 291 is pauseStarts, decoded as List<Long> by the adapter Gson supplies for the
            // token's type.
            case 291:
                if (hasValue) {
                    pauseStarts = gson.getAdapter(new AudioFilepauseStartsTypeToken()).read(reader);
                    return;
                }
                pauseStarts = null;
                reader.nextNull();
                return;
            // Id 343 is trackLength, decoded by Gson's boxed Long adapter.
            case 343:
                if (hasValue) {
                    trackLength = gson.getAdapter(Long.class).read(reader);
                    return;
                }
                trackLength = null;
                reader.nextNull();
                return;
            // Id 587 is files, decoded as Map<FileTarget, TransferFile>.
            case 587:
                if (hasValue) {
                    files = gson.getAdapter(new AudioFilefilesTypeToken()).read(reader);
                    return;
                }
                files = null;
                reader.nextNull();
                return;
            // Unknown ids are skipped as a whole value, so extra properties in the input do not
            // disturb parsing.
            default:
                reader.skipValue();
        }
    }

    /**
     * Creates and stores an empty HashMap on first call, so callers can add entries directly and
     * never receive null.
     */
    public Map<FileTarget, TransferFile> getFiles() {
        if (files == null)
            files = new HashMap<>();
        return files;
    }

    @Override
    public String getId() {
        return id;
    }

    public List<Long> getPauseStarts() {
        return pauseStarts;
    }

    public String getTitle() {
        return title;
    }

    public Long getTrackLength() {
        return trackLength;
    }

    public String getUrl() {
        return url;
    }

    public void setFiles(Map<FileTarget, TransferFile> files) {
        this.files = files;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPauseStarts(List<Long> pauseStarts) {
        this.pauseStarts = pauseStarts;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackLength(Long trackLength) {
        this.trackLength = trackLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes one JSON object whose property names come from indexWriter as the same numeric ids
     * that fromJsonField switches on.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        // Properties go out in the order id, title, files, url, pauseStarts, trackLength; the
        // reader accepts them in any order.
        if (this != (Object) id) {
            indexWriter.writeName(writer, 164);
            writer.value(id);
        }
        if (this != (Object) title) {
            indexWriter.writeName(writer, 118);
            writer.value(title);
        }
        if (this != (Object) this.files) {
            indexWriter.writeName(writer, 587);
            AudioFilefilesTypeToken token = new AudioFilefilesTypeToken();
            Map<FileTarget, TransferFile> files = this.files;
            // adapterFor receives both the declared type from the token and the current value
            // before the map is written.
            AdapterLookup.adapterFor(gson, token, files).write(writer, files);
        }
        if (this != (Object) url) {
            indexWriter.writeName(writer, 225);
            writer.value(url);
        }
        if (this != (Object) this.pauseStarts) {
            indexWriter.writeName(writer, 291);
            AudioFilepauseStartsTypeToken token = new AudioFilepauseStartsTypeToken();
            List<Long> pauseStarts = this.pauseStarts;
            AdapterLookup.adapterFor(gson, token, pauseStarts).write(writer, pauseStarts);
        }
        if (this != (Object) this.trackLength) {
            indexWriter.writeName(writer, 343);
            Class<Long> c = Long.class;
            Long trackLength = this.trackLength;
            AdapterLookup.adapterFor(gson, c, trackLength).write(writer, trackLength);
        }
    }

    @Override
    public String toString() {

        // Only id, title and files appear; url, pause starts and track length are left out.
        return "id: " + id + ", title: " + title +
                ", files: "
                + files;

    }
}
