/*
 * Maps ObjGr.GROUP constants to integer ids and back. Read asks the FieldIdReader for the id of
 * the next value and switches on it. Write picks the id by identity comparison and gives it to the
 * IndexWriter. The two tables must stay in step; at present each of the six constants has the same
 * id in both, such as PRV with 419.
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

public class OptimizedObjGr$GROUPTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedObjGr$GROUPTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 419:
                return ObjGr.GROUP.PRV;
            case 267:
                return ObjGr.GROUP.DST;
            case 185:
                return ObjGr.GROUP.MAP;
            case 170:
                return ObjGr.GROUP.CMN;
            case 234:
                return ObjGr.GROUP.USR;
            case 113:
                return ObjGr.GROUP.HTL;
            default:
                // Any id not in the table reads as null rather than raising an exception.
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
            // A value matching none of the six constants is written as -1. Ids 267 and 113 are
            // also used for DST and HTL in the StructureNode.OWNER_TYPE adapter.
            this.optimizedJsonWriter.writeValue(out, obj == ObjGr.GROUP.PRV ? 419 : obj == ObjGr.GROUP.DST ? 267 : obj == ObjGr.GROUP.MAP ? 185 : obj == ObjGr.GROUP.CMN ? 170 : obj == ObjGr.GROUP.USR ? 234 : obj == ObjGr.GROUP.HTL ? 113 : -1);
        }
    }
}
