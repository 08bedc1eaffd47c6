/*
 * Collects three sets of string ids plus a searchable flag, merges other indexes into itself, and
 * serializes to JSON objects keyed by numeric field ids. The set getters create an empty TreeSet
 * on first use, so the add methods, equals and hashCode work on non-null sets even after a JSON
 * null or a missing key. fromJson reads keys through a FieldIdReader and fills fields by id (218
 * poiIds, 361 advIds, 219 speIds, 128 isSearchable). toJsonBody writes the same ids through an
 * IndexWriter.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

public class NodeIndex implements Cloneable{
    private Set<String> advIds;
    private boolean isSearchable;
    private Set<String> poiIds;
    private Set<String> speIds;
    public NodeIndex() {
    }
    /**
     * A null argument makes addAll throw NullPointerException; of the add methods, only
     * addNodeIndex checks for null.
     */
    public void addAdvIds(final Set<String> advIdsToAdd) {
        getAdvIds().addAll(advIdsToAdd);
    }
    /**
     * Merges only the three id sets; the other index's isSearchable flag is not copied. Ids
     * already present collapse, because the targets are sets.
     */
    public void addNodeIndex(final NodeIndex nodeIndexToAdd) {
        if (nodeIndexToAdd == null) {
            return;
        } 
        getPoiIds().addAll(nodeIndexToAdd.getPoiIds());
        getAdvIds().addAll(nodeIndexToAdd.getAdvIds());
        getSpeIds().addAll(nodeIndexToAdd.getSpeIds());
    }
    public void addPoiIds(final Set<String> poiIdsToAdd) {
        getPoiIds().addAll(poiIdsToAdd);
    }
    public void addSpeIds(final Set<String> speIdsToAdd) {
        getSpeIds().addAll(speIdsToAdd);
    }
    @Override
    public boolean equals(final Object obj) {
        // Compares the sets through the getters, so a null field equals an empty set and may be
        // replaced by one as a side effect; isSearchable takes no part in equality.
        if (!(obj instanceof NodeIndex)) {
            return false;
        }
        NodeIndex nodeIndex = (NodeIndex) obj;
        if (!getPoiIds().equals(nodeIndex.getPoiIds())) {
            return false;
        }
        if (!getAdvIds().equals(nodeIndex.getAdvIds())) {
            return false;
        }
        if (!getSpeIds().equals(nodeIndex.getSpeIds())) {
            return false;
        }
        return true;
    }
    @Override
    public int hashCode() {
        // Mixes the three set hashes with 31, giving 961 * poi + 31 * adv + spe with int overflow
        // wrapping; three empty sets give 0. It uses the same getters as equals and also leaves
        // out isSearchable, so equal indexes hash alike.
        int result = getPoiIds().hashCode();
        result = 31 * result + getAdvIds().hashCode();
        result = 31 * result + getSpeIds().hashCode();
        return result;
    }
    public void fromJson(Gson gson, JsonReader jsonReader, FieldIdReader reader)
            throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext())
            fromJsonField(gson, jsonReader, reader.selectName(jsonReader));
        jsonReader.endObject();
    }
    protected void fromJsonField(Gson gson, JsonReader jsonReader, int fieldId)
            throws IOException {
        // Checked before the switch; unknown ids skip their value whatever it is, keeping the
        // reader aligned.
        boolean isNotNull = jsonReader.peek() != JsonToken.NULL;
        switch (fieldId) {
        case 218:
            if (isNotNull) {
                // The set built by the Gson adapter replaces the current set instead of merging
                // into it.
                poiIds = (Set<String>) gson.getAdapter(new NodeIndexpoiIdsTypeToken()).read(jsonReader);
            } else {
                poiIds = null;
                jsonReader.nextNull();
            }
            break;
        case 361:
            if (isNotNull) {
                advIds = (Set<String>) gson.getAdapter(new NodeIndexadvIdsTypeToken()).read(jsonReader);
            } else {
                advIds = null;
                jsonReader.nextNull();
            }
            break;
        case 219:
            if (isNotNull) {
                speIds = (Set<String>) gson.getAdapter(new NodeIndexspeIdsTypeToken()).read(jsonReader);
            } else {
                speIds = null;
                jsonReader.nextNull();
            }
            break;
        case 128:
            if (isNotNull) {
                isSearchable = gson.getAdapter(Boolean.class).read(jsonReader);
            } else {
                // A null only consumes the token and leaves isSearchable as it was, which is false
                // on a new instance.
                jsonReader.nextNull();
            }
            break;

        default:
            jsonReader.skipValue();
        }
    }
    public Set<String> getAdvIds() {
        // Lazy creation also turns a null read from JSON back into an empty set.
        if (advIds == null) {
            advIds = new TreeSet<String>();
        } 
        return advIds;
    }
    public Set<String> getPoiIds() {
        if (poiIds == null) {
            poiIds = new TreeSet<String>();
        } 
        return poiIds;
    }
    public Set<String> getSpeIds() {
        if (speIds == null) {
            speIds = new TreeSet<String>();
        } 
        return speIds;
    }
    public boolean isSearchable() {
        return isSearchable;
    }
    public void setSearchable(boolean isSearchable) {
        this.isSearchable = isSearchable;
    }
    public void toJson(Gson gson, JsonWriter jsonWriter,
            IndexWriter indexWriter) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson, jsonWriter, indexWriter);
        jsonWriter.endObject();
    }
    protected void toJsonBody(Gson gson, JsonWriter jsonWriter,
            IndexWriter indexWriter) throws IOException {
        // isSearchable is written first and unconditionally, as a plain boolean.
        indexWriter.writeName(jsonWriter, 128);
        jsonWriter.value(isSearchable);
        if (this != poiIds) {
            indexWriter.writeName(jsonWriter, 218);
            NodeIndexpoiIdsTypeToken poiIdsTypeToken =new NodeIndexpoiIdsTypeToken();
            // The raw field is passed, not getPoiIds(), so a set never touched by a getter reaches
            // the adapter returned by AdapterLookup.adapterFor as null.
            AdapterLookup.adapterFor(gson, poiIdsTypeToken, poiIds).write(jsonWriter, poiIds);
        }
        if (this != advIds) {
            indexWriter.writeName(jsonWriter, 361);
            NodeIndexadvIdsTypeToken advIdsTypeToken =new NodeIndexadvIdsTypeToken();
            AdapterLookup.adapterFor(gson, advIdsTypeToken, advIds).write(jsonWriter, advIds);
        }
        if (this != speIds) {
            indexWriter.writeName(jsonWriter, 219);
            NodeIndexspeIdsTypeToken speIdsTypeToken =new NodeIndexspeIdsTypeToken();
            AdapterLookup.adapterFor(gson, speIdsTypeToken, speIds).write(jsonWriter, speIds);
        }
    }
}
