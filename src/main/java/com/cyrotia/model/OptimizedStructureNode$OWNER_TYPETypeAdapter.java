/*
 * Reads and writes StructureNode.OWNER_TYPE as integer ids. Read gets the id of the next value
 * from the FieldIdReader and returns the matching constant. Write picks the id for the constant
 * and passes it to the IndexWriter. The four pairs agree in both directions: DIC 53, HTL 113, CNT
 * 196 and DST 267.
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

public class OptimizedStructureNode$OWNER_TYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedStructureNode$OWNER_TYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        // HTL and DST carry the same ids, 113 and 267, as the equally named ObjGr.GROUP constants.
        switch (id) {
            case 53:
                return StructureNode.OWNER_TYPE.DIC;
            case 113:
                return StructureNode.OWNER_TYPE.HTL;
            case 196:
                return StructureNode.OWNER_TYPE.CNT;
            case 267:
                return StructureNode.OWNER_TYPE.DST;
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
            // A value that is none of the four constants is written as -1.
            this.optimizedJsonWriter.writeValue(out, obj == StructureNode.OWNER_TYPE.HTL ? 113 : obj == StructureNode.OWNER_TYPE.DST ? 267 : obj == StructureNode.OWNER_TYPE.CNT ? 196 : obj == StructureNode.OWNER_TYPE.DIC ? 53 : -1);
        }
    }
}
