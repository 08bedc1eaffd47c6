package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.NodeIndex;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.Map;

public class NodeIndexDoc
{

    /**
     * This is null until it is read or set, and a JSON null for id 237 sets it back to null.
     */
    public Map<String, NodeIndex> nodeIndex;

    /**
     * Read a value for a named field back in from Json input.
     *
     * gson Used to get adapters.
     * reader The reader to get object definition from.
     * fieldId The identifier for the field.
     */
    protected void fromJsonField( Gson gson, JsonReader reader, int fieldId ) throws IOException {
        // The case must consume exactly one value, null included, or the next field id is read
        // from the wrong place.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 237:
                if (notNull) {
                    this.nodeIndex = gson.getAdapter( new NodeIndexDocnodeIndexTypeToken() ).read( reader );
                } else {
                    this.nodeIndex = null;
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
        // A missing id 237 leaves the current map in place rather than clearing it.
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
        if (this != this.nodeIndex) {
            // A doc is never a map, so this is always reached and id 237 is written even when the
            // map is null.
            indexWriter.writeName( writer, 237 );
            AdapterLookup.adapterFor( gson, new NodeIndexDocnodeIndexTypeToken(), this.nodeIndex ).write( writer, this.nodeIndex );
        }
    }

}
