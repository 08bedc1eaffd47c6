/*
 * Maps StructureNode.NODE_SUBTYPE to integer ids and back for Gson. The FieldIdReader does the id
 * lookup on read and the IndexWriter does the output on write. Read turns a selected id into one
 * of six constants, and write turns a constant into its id by a chain of reference tests. Both
 * sides pair the same ids with the same constants, e.g. PDF with 125 and HREF with 489.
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

public class OptimizedStructureNode$NODE_SUBTYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedStructureNode$NODE_SUBTYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 536:
                return StructureNode.NODE_SUBTYPE.POI_GRID;
            case 418:
                return StructureNode.NODE_SUBTYPE.SPE_GRID;
            case 611:
                // 611 is also the id of LINK in the NODE_TYPE adapter, so equally named constants
                // share an id across these tables.
                return StructureNode.NODE_SUBTYPE.LINK;
            case 334:
                return StructureNode.NODE_SUBTYPE.ADV_GRID;
            case 125:
                return StructureNode.NODE_SUBTYPE.PDF;
            case 489:
                return StructureNode.NODE_SUBTYPE.HREF;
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
            // Values outside the six constants are written as -1, which read has no case for and
            // so returns as null.
            this.optimizedJsonWriter.writeValue(out, obj == StructureNode.NODE_SUBTYPE.PDF ? 125 : obj == StructureNode.NODE_SUBTYPE.POI_GRID ? 536 : obj == StructureNode.NODE_SUBTYPE.ADV_GRID ? 334 : obj == StructureNode.NODE_SUBTYPE.SPE_GRID ? 418 : obj == StructureNode.NODE_SUBTYPE.LINK ? 611 : obj == StructureNode.NODE_SUBTYPE.HREF ? 489 : -1);
        }
    }
}
