/*
 * Translates ObjRq.CMD constants to integer ids on write and ids back to constants on read. The
 * FieldIdReader and IndexWriter from the constructor do the stream work. Both directions use the
 * same four pairs, for example push with 512 and del with 7, so a value written here reads back as
 * the same constant.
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

public class OptimizedObjRq$CMDTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedObjRq$CMDTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 399:
                return ObjRq.CMD.pull;
            case 7:
                return ObjRq.CMD.del;
            case 512:
                return ObjRq.CMD.push;
            case 145:
                return ObjRq.CMD.clone;
            // An id outside the four cases gives null.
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
            // Constants are compared by reference in the order pull, del, push, clone; anything
            // else is written as -1.
            this.optimizedJsonWriter.writeValue(out, obj == ObjRq.CMD.pull ? 399 : obj == ObjRq.CMD.del ? 7 : obj == ObjRq.CMD.push ? 512 : obj == ObjRq.CMD.clone ? 145 : -1);
        }
    }
}
