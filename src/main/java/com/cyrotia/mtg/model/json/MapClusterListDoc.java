package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.mobile.MapCluster;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of map clusters with its update time, read and written as a JSON object whose names
 * are numeric field ids.
 */
public class MapClusterListDoc
{
    /**
     * This stays 0 until it is set or read, and a JSON null for id 223 leaves the current value
     * unchanged.
     */
    private long updateTime;
    private List<MapCluster> mapClusters;
    public void addMapCluster(MapCluster theMapCluster)
    { 
        // The list is created on the first add, so a doc that never gets a cluster still returns
        // null from getMapClusters.
        if (mapClusters==null) mapClusters = new ArrayList<>();
        mapClusters.add(theMapCluster); 
    }

    /**
     * Ids may arrive in any order, and fields absent from the input keep their current values.
     */
    public void fromJson( Gson gson, JsonReader reader, FieldIdReader fieldIdReader ) throws IOException {
        reader.beginObject();
        while (reader.hasNext())
        {        
             fromJsonField( gson, reader, fieldIdReader.selectName( reader ) );
        }
        reader.endObject();
    }
    /**
     * Read a value for a named field back in from Json input.
     *
     * gson Used to get adapters.
     * reader The reader to get object definition from.
     * fieldId The identifier for the field.
     */
    protected void fromJsonField( Gson gson, JsonReader reader, int fieldId ) throws IOException {
        // Each case must consume exactly one value, null included, or the next field id is read
        // from the wrong place.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 223:
                if (notNull) {
                    this.updateTime = gson.getAdapter( Long.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 208:
                if (notNull) {
                    // A subclassed token keeps the full List<MapCluster> type for Gson.
                    this.mapClusters = gson.getAdapter( new MapClusterListDocmapClustersTypeToken() ).read( reader );
                } else {
                    this.mapClusters = null;
                    reader.nextNull();
                }
                break;
            // Unknown ids are skipped, so input with extra fields still reads.
            default:
                reader.skipValue();
                break;
        }
    }

    public List<MapCluster> getMapClusters() {
        return this.mapClusters;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setMapClusters( List<MapCluster> mapClusters ) {
        this.mapClusters = mapClusters;
    }

    public void setUpdateTime( long updateTime ) {
        this.updateTime = updateTime;
    }

    /**
     * Write out the entry point of the type.
     *
     * gson The Gson instance so it gets the <code>TypeAdapter</code>.
     * writer The writer to use for the output.
     */
    public void toJson( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException {
        writer.beginObject();
        this.toJsonBody( gson, writer, indexWriter );
        writer.endObject();
    }

    /**
     * Write out the body of the type.
     *
     * gson The Gson instance so it gets the <code>TypeAdapter</code>.
     * writer The writer to use for the output.
     */
    protected void toJsonBody( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException {
        indexWriter.writeName( writer, 223 );
        AdapterLookup.adapterFor( gson, long.class,  this.updateTime ).write( writer,  this.updateTime );

        if (this != this.mapClusters) {
            // A doc is never its own list, so this is always reached and id 208 is written even
            // when the list is null.
            indexWriter.writeName( writer, 208 );
            AdapterLookup.adapterFor( gson, new MapClusterListDocmapClustersTypeToken(),  this.mapClusters ).write( writer,  this.mapClusters );
        }
    }
}
