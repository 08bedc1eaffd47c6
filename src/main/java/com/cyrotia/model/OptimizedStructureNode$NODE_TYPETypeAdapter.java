/*
 * Converts StructureNode.NODE_TYPE constants to and from integer ids, using the FieldIdReader and
 * IndexWriter passed in at construction for stream access. Read switches over eight ids and
 * returns the matching constant or null. Write finds the id through a chain of reference
 * comparisons before handing it to the IndexWriter. Both directions must list the same pairs; for
 * instance, INFO is 79 and STRUCTURE is 621 in both.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedStructureNode$NODE_TYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedStructureNode$NODE_TYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 79:
                return StructureNode.NODE_TYPE.INFO;
            case 38:
                return StructureNode.NODE_TYPE.LOCATION;
            case 402:
                return StructureNode.NODE_TYPE.REQUEST;
            case 621:
                return StructureNode.NODE_TYPE.STRUCTURE;
            case 611:
                return StructureNode.NODE_TYPE.LINK;
            case 112:
                return StructureNode.NODE_TYPE.FEEDBACK;
            // Id 0 is a real case here, giving WEBPAGE, so zero is a valid id rather than a
            // missing value.
            case 0:
                return StructureNode.NODE_TYPE.WEBPAGE;
            case 479:
                return StructureNode.NODE_TYPE.NEWS;
            default:
                return null;
        }
    }
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        else {
            Object obj = value;
            // Anything that is none of the eight constants is written as -1, which the read switch
            // maps to null.
            this.optimizedJsonWriter.writeValue(out, obj == StructureNode.NODE_TYPE.INFO ? 79 : obj == StructureNode.NODE_TYPE.LOCATION ? 38 : obj == StructureNode.NODE_TYPE.REQUEST ? 402 : obj == StructureNode.NODE_TYPE.STRUCTURE ? 621 : obj == StructureNode.NODE_TYPE.LINK ? 611 : obj == StructureNode.NODE_TYPE.FEEDBACK ? 112 : obj == StructureNode.NODE_TYPE.WEBPAGE ? 0 : obj == StructureNode.NODE_TYPE.NEWS ? 479 : -1);
        }
    }
}
