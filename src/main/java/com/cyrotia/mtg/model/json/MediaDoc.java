package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Holds the media files and the media attributes.
 */
public class MediaDoc
{

    /**
     * This is null until it is read or set, and a JSON null for id 596 sets it back to null.
     */
    public Map<String, String> mediaAttributes;

    public Map<String, Map<String, String>> mediaFiles;

    /**
     * Read a value for a named field back in from Json input.
     *
     * gson Used to get adapters.
     * reader The reader to get object definition from.
     * fieldId The identifier for the field.
     */
    protected void fromJsonField( Gson gson, JsonReader reader, int fieldId ) throws IOException {
        // Each case must consume exactly one value, null included, or the next field id is read
        // from the wrong place.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 596:
                if (notNull) {
                    this.mediaAttributes = gson.getAdapter( new MediaDocmediaAttributesTypeToken() ).read( reader );
                } else {
                    this.mediaAttributes = null;
                    reader.nextNull();
                }
                break;
            case 453:
                if (notNull) {
                    this.mediaFiles = gson.getAdapter( new MediaDocmediaFilesTypeToken() ).read( reader );
                } else {
                    this.mediaFiles = null;
                    reader.nextNull();
                }
                break;
            // Unknown ids are skipped, so input with extra fields still reads.
            default:
                reader.skipValue();
                break;
        }
    }

    /**
     * Read a value from to Json input stream.
     *
     * gson The Gson instance so it gets the TypeAdapter.
     * reader The reader to get object definition from.
     * fieldIdReader Reads the id of each field.
     */
    public void fromJson( Gson gson, JsonReader reader, FieldIdReader fieldIdReader ) throws IOException {
        // Ids may arrive in any order, and fields missing from the input keep their current
        // values.
        reader.beginObject();
        while (reader.hasNext())
        {        
            this.fromJsonField( gson, reader, fieldIdReader.selectName( reader ) );
        }
        reader.endObject();
    }

    /**
     * Write out the entry point of the type.
     *
     * gson The Gson instance so it gets the <code>TypeAdapter</code>.
     * writer The writer to use for the output.
     */
    public void toJson( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException {
        writer.beginObject();
        this.toJsonBody( gson, writer, indexWriter );
        writer.endObject();
    }

    /**
     * Write out the body of the type.
     *
     * gson The Gson instance so it gets the <code>TypeAdapter</code>.
     * writer The writer to use for the output.
     */
    protected void toJsonBody( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException {
        if (this != this.mediaFiles) {
            // A doc is never a map, so both blocks always run and null maps are still written; the
            // reader matches by id, so writing 453 before 596 is harmless.
            indexWriter.writeName( writer, 453 );
            AdapterLookup.adapterFor( gson, new MediaDocmediaFilesTypeToken(), this.mediaFiles ).write( writer, this.mediaFiles );
        }

        if (this != this.mediaAttributes) {
            indexWriter.writeName( writer, 596 );
            AdapterLookup.adapterFor( gson, new MediaDocmediaAttributesTypeToken(), this.mediaAttributes ).write( writer, this.mediaAttributes );
        }
    }
}
