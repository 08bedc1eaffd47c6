/*
 * Models one condition with an operation, a name, string values and nested child conditions, and
 * converts itself to and from a JSON object whose keys are numeric field ids. fromJson turns each
 * key into an id through the FieldIdReader, and fromJsonField stores the value under that id.
 * toJson wraps toJsonBody, which writes type, name, values and conds in that order with the same
 * ids through the IndexWriter. List and enum values use adapters from the shared Gson instance.
 */
package com.cyrotia.model.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;

public class Rcond {

    /**
     * Child conditions, read and written through the ArrayList<Rcond> token under id 34.
     */
    private ArrayList<Rcond> conds;
    private String name;
    private OPERATIONS type;
    private ArrayList<String> values;

    public enum OPERATIONS {
        and,
        or,
        eq,
        like,
        in
    }

    public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader jsonReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // Each fromJsonField call consumes exactly one value, unknown ones through skipValue,
            // which keeps hasNext and the next key lookup in step.
            fromJsonField(gson, reader, jsonReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(final Gson gson, final JsonReader reader, final int id) throws IOException {
        boolean valueIsNotNull;
        // Peeking first lets each case consume a JSON null with nextNull and set the field to
        // null, instead of handing null to a reader that expects data.
        if (reader.peek() != JsonToken.NULL) {
            valueIsNotNull = true;
        } else {
            valueIsNotNull = false;
        }
        switch (id) {
            case 34:
                if (valueIsNotNull) {
                    conds = (ArrayList) gson.getAdapter(new com.cyrotia.model.data.RcondcondsTypeToken()).read(reader);
                    return;
                }
                conds = null;
                reader.nextNull();
                return;
            case 437:
                if (valueIsNotNull) {
                    // A boolean value is stored as its text, so true becomes the string "true";
                    // other non-null tokens go through nextString.
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        name = reader.nextString();
                        return;
                    }
                    name = Boolean.toString(reader.nextBoolean());
                    return;
                }
                name = null;
                reader.nextNull();
                return;
            case 491:
                if (valueIsNotNull) {
                    // The OPERATIONS adapter is whichever one the Gson instance holds for that
                    // enum.
                    type = (OPERATIONS) gson.getAdapter(OPERATIONS.class).read(reader);
                    return;
                }
                type = null;
                reader.nextNull();
                return;
            case 598:
                if (valueIsNotNull) {
                    values = (ArrayList) gson.getAdapter(new com.cyrotia.model.data.RcondvaluesTypeToken()).read(reader);
                    return;
                }
                values = null;
                reader.nextNull();
                return;
            default:
                // Keys whose id matches no case are skipped, so unknown fields are ignored.
                reader.skipValue();
                return;
        }
    }

    public ArrayList<Rcond> getConds() {
        return conds;
    }

    public String getName() {
        return name;
    }

    public OPERATIONS getType() {
        return type;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setConds(ArrayList<Rcond> conds) {
        this.conds = conds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(OPERATIONS type) {
        this.type = type;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public void toJson(final Gson gson, final JsonWriter writer, final IndexWriter jsonWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, jsonWriter);
        writer.endObject();
    }

    // The identity checks are always true, so every field is written, nulls included.
    protected void toJsonBody(final Gson gson, final JsonWriter writer, final IndexWriter jsonWriter) throws IOException {
        // Ids here match the read side: 491 for type, 437 for name, 598 for values and 34 for
        // conds.
        if ((Object) this != type) {
            jsonWriter.writeName(writer, 491);
            TypeAdapter typeAdapter = AdapterLookup.adapterFor(gson, OPERATIONS.class, type);
            typeAdapter.write(writer, type);
        }
        if ((Object) this != name) {
            jsonWriter.writeName(writer, 437);
            writer.value(name);
        }
        if ((Object) this != values) {
            // A new token instance per call only carries the ArrayList<String> type for the
            // adapter lookup.
            RcondvaluesTypeToken rcondValuesTypeToken = new RcondvaluesTypeToken();
            jsonWriter.writeName(writer, 598);
            TypeAdapter typeAdapter2 = AdapterLookup.adapterFor(gson, rcondValuesTypeToken, values);
            typeAdapter2.write(writer, values);
        }
        if ((Object) this != conds) {
            RcondcondsTypeToken rcondCondsTypeToken = new RcondcondsTypeToken();
            jsonWriter.writeName(writer, 34);
            TypeAdapter typeAdapter3 = AdapterLookup.adapterFor(gson, rcondCondsTypeToken, conds);
            typeAdapter3.write(writer, conds);
        }
    }
}
