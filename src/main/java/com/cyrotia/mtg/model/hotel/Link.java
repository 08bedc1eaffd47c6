/*
 * Holds an activity string, a list of filter strings and a map of parameters, and converts them to
 * and from JSON member by member. fromJson maps each member name to an integer id through
 * FieldIdReader, and fromJsonField decodes the value for that id. toJson writes the three fields
 * back under the same ids through IndexWriter.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Link {

    private String activity;
    private List<String> filters;
    private Map<String, Object> params;

    /**
     * Consumes one whole JSON object. Absent members keep their current values, and a repeated
     * member overwrites the earlier one.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader optimizedJsonReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldId = optimizedJsonReader.selectName(reader);
            fromJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    /**
     * Protected, so a subclass can override it to handle further ids. It expects the member name
     * to be consumed already and consumes exactly one value.
     */
    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        boolean isNotNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 471: {
                if (isNotNull) {
                    this.filters = (List<String>) gson.getAdapter(new LinkfiltersTypeToken()).read(reader);
                } else {
                    this.filters = null;
                    reader.nextNull();
                }
                break;
            }
            case 177: {
                if (isNotNull) {
                    this.params = (Map<String, Object>) gson.getAdapter(new LinkparamsTypeToken()).read(reader);
                } else {
                    this.params = null;
                    reader.nextNull();
                }
                break;
            }
            case 368: {
                if (isNotNull) {
                    // A boolean becomes "true" or "false". nextString returns a number as its
                    // text, e.g. 7 gives "7".
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.activity = reader.nextString();
                    } else {
                        this.activity = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.activity = null;
                    reader.nextNull();
                }
                break;
            }
            default: {
                // Unknown ids are skipped with any nested content.
                reader.skipValue();
                break;
            }
        }
    }

    public String getActivity() {
        return this.activity;
    }

    /**
     * When filters is null, including after a JSON null, this creates and stores an empty
     * ArrayList. The result is never null, and additions to it are kept for toJson.
     */
    public List<String> getFilters() {
        if(this.filters == null) {
            this.filters = new ArrayList<String>();
        }
        return this.filters;
    }

    /**
     * Same lazy creation as getFilters, with an empty HashMap.
     */
    public Map<String, Object> getParams() {
        if (this.params == null) {
            this.params = new HashMap<String, Object>();
        }
        return this.params;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setFilters(List<String> list) {
        this.filters = list;
    }

    public void setParams(Map<String, Object> map) {
        this.params = map;
    }

    /**
     * toJsonBody writes members only; this method supplies the braces.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter optimizedJsonWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, optimizedJsonWriter);
        writer.endObject();
    }

    /**
     * Reads the fields directly, not through the getters, so a collection that was never created
     * reaches the adapter as null rather than empty. Ids match fromJsonField: 368 activity, 471
     * filters, 177 params.
     */
    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter optimizedJsonWriter) throws IOException {
        if ((Object) this != this.activity) {
            optimizedJsonWriter.writeName(writer, 368);
            writer.value(this.activity);
        }
        if (this != this.filters) {
            optimizedJsonWriter.writeName(writer, 471);
            List<String> list = this.filters;
            AdapterLookup.adapterFor(gson, new LinkfiltersTypeToken(), list).write(writer, list);
        }
        if (this != this.params) {
            optimizedJsonWriter.writeName(writer, 177);
            Map<String, Object> map = this.params;
            AdapterLookup.adapterFor(gson, new LinkparamsTypeToken(), map).write(writer, map);
        }
    }

    @Override
    public String toString() {
        // Uses the raw fields, so it does not trigger the getters' lazy creation and prints "null"
        // for unset ones.
        return "activity: " + this.activity + ", params: " + this.params + ", filters: " + this.filters;
    }
}
