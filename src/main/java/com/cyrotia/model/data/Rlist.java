/*
 * Holds a filter condition, field names, sort orders and the integers limit, offset and total, and
 * reads and writes them as a JSON object keyed by numeric ids. fromJson resolves each key to an id
 * via the FieldIdReader and lets fromJsonField parse that value. toJson wraps toJsonBody, which
 * writes offset, limit and total first and then filter, order and fields through the IndexWriter.
 * Nested objects and lists are handled by adapters taken from the shared Gson instance.
 */
package com.cyrotia.model.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public class Rlist {

    private Rcond filter;
    private List<String> fields;
    private int limit;
    private int offset;
    private List<Rorder> order;
    /**
     * total is read under id 302 and written alongside limit and offset.
     */
    private int total;

    /**
     * Sets the defaults explicitly, the same values Java would assign, so a key missing from the
     * JSON leaves 0 or null.
     */
    public Rlist() {
        offset = 0;
        limit = 0;
        total = 0;
        filter = null;
        order = null;
        fields = null;
    }

    public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader jsonReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // Every key, known or not, is consumed together with its value before the next hasNext
            // check.
            fromJsonField(gson, reader, jsonReader.selectName(reader));
        }
        reader.endObject();
    }

    /**
     * Dispatches on the id from selectName; the ints go through nextInt, while the filter and the
     * two lists go through Gson adapters.
     */
    protected void fromJsonField(final Gson gson, final JsonReader reader, final int id) throws IOException {
        boolean valueIsNotNull;
        if (reader.peek() != JsonToken.NULL) {
            valueIsNotNull = true;
        } else {
            valueIsNotNull = false;
        }
        switch (id) {
            case 167:
                if (valueIsNotNull) {
                    order = (List) gson.getAdapter(new com.cyrotia.model.data.RlistorderTypeToken()).read(reader);
                    return;
                }
                order = null;
                reader.nextNull();
                return;
            case 259:
                // A JSON null for an int field is consumed but leaves the current value (0 on a
                // fresh object), because an int cannot hold null.
                if (!valueIsNotNull) {
                    reader.nextNull();
                    return;
                } else {
                    try {
                        // nextInt also accepts a numeric string such as "25" but throws
                        // NumberFormatException for 2.5, which is rewrapped so callers see a Gson
                        // syntax error.
                        limit = reader.nextInt();
                        return;
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                }
            case 302:
                if (!valueIsNotNull) {
                    reader.nextNull();
                    return;
                } else {
                    try {
                        total = reader.nextInt();
                        return;
                    } catch (NumberFormatException e2) {
                        throw new JsonSyntaxException(e2);
                    }
                }
            case 442:
                if (valueIsNotNull) {
                    fields = (List) gson.getAdapter(new com.cyrotia.model.data.RlistfieldsTypeToken()).read(reader);
                    return;
                }
                fields = null;
                reader.nextNull();
                return;
            case 542:
                if (valueIsNotNull) {
                    // The filter is parsed with whatever adapter the Gson instance holds for
                    // Rcond.
                    filter = (Rcond) gson.getAdapter(Rcond.class).read(reader);
                    return;
                }
                filter = null;
                reader.nextNull();
                return;
            case 570:
                if (!valueIsNotNull) {
                    reader.nextNull();
                    return;
                } else {
                    try {
                        offset = reader.nextInt();
                        return;
                    } catch (NumberFormatException e22) {
                        throw new JsonSyntaxException(e22);
                    }
                }
            // Unrecognised ids have their value skipped, nested objects included.
            default:
                reader.skipValue();
                return;
        }
    }

    public List<String> getFields() {
        return fields;
    }

    public Rcond getFilter() {
        return filter;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public List<Rorder> getOrder() {
        return order;
    }

    public int getTotal() {
        return total;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setFilter(Rcond filter) {
        this.filter = filter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(List<Rorder> order) {
        this.order = order;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void toJson(final Gson gson, final JsonWriter jsonWriter, final IndexWriter writer) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson, jsonWriter, writer);
        jsonWriter.endObject();
    }

    // The identity checks are always true, so every field is written, nulls included.
    protected void toJsonBody(final Gson gson, final JsonWriter jsonWriter, final IndexWriter writer) throws IOException {
        // The three ints have no identity check and are always written, as 570, 259 and 302, boxed
        // for JsonWriter.value(Number).
        writer.writeName(jsonWriter, 570);
        jsonWriter.value(Integer.valueOf(offset));
        writer.writeName(jsonWriter, 259);
        jsonWriter.value(Integer.valueOf(limit));
        writer.writeName(jsonWriter, 302);
        jsonWriter.value(Integer.valueOf(total));
        if ((Object) this != filter) {
            writer.writeName(jsonWriter, 542);
            TypeAdapter typeAdapter2 = AdapterLookup.adapterFor(gson, Rcond.class, filter);
            typeAdapter2.write(jsonWriter, filter);
        }
        if ((Object) this != order) {
            // The token fixes the element type List<Rorder> for the adapter lookup; order is
            // written under id 167.
            RlistorderTypeToken rlistOrderTypeToken = new RlistorderTypeToken();
            writer.writeName(jsonWriter, 167);
            TypeAdapter typeAdapter3 = AdapterLookup.adapterFor(gson, rlistOrderTypeToken, order);
            typeAdapter3.write(jsonWriter, order);
        }
        if ((Object) this == fields) {
            return;
        }
        // fields comes last, as List<String> under id 442, after which the enclosing toJson closes
        // the object.
        RlistfieldsTypeToken rlistFieldsTypeToken = new RlistfieldsTypeToken();
        writer.writeName(jsonWriter, 442);
        TypeAdapter typeAdapter4 = AdapterLookup.adapterFor(gson, rlistFieldsTypeToken, fields);
        typeAdapter4.write(jsonWriter, fields);
    }
}
