/*
 * Converts StructureNode.LVIEW_TYPE to and from integer ids through the FieldIdReader and
 * IndexWriter handed to the constructor. Reading selects an id and switches over five cases.
 * Writing tests the value against each constant by identity and passes the matching id on. Each
 * constant keeps one id in both directions, so KLST is written as 568 and 568 reads back as KLST.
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

public class OptimizedStructureNode$LVIEW_TYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedStructureNode$LVIEW_TYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 568:
                return StructureNode.LVIEW_TYPE.KLST;
            case 111:
                return StructureNode.LVIEW_TYPE.LIST;
            case 47:
                return StructureNode.LVIEW_TYPE.ASPARENT;
            case 23:
                return StructureNode.LVIEW_TYPE.GALLERY;
            case 86:
                return StructureNode.LVIEW_TYPE.ROND;
            // Ids without a case, such as -1, return null.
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
            // The order of tests differs from the read switch, which has no effect because each
            // test is an exact reference match; an unmatched value becomes -1.
            this.optimizedJsonWriter.writeValue(out, obj == StructureNode.LVIEW_TYPE.KLST ? 568 : obj == StructureNode.LVIEW_TYPE.ASPARENT ? 47 : obj == StructureNode.LVIEW_TYPE.ROND ? 86 : obj == StructureNode.LVIEW_TYPE.GALLERY ? 23 : obj == StructureNode.LVIEW_TYPE.LIST ? 111 : -1);
        }
    }
}
