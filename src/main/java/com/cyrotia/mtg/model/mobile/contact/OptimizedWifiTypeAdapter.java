/*
 * Lets Gson read and write Wifi by calling Wifi.fromJson and Wifi.toJson with the shared
 * FieldIdReader and IndexWriter. Those two turn Wifi's member names into numeric ids. JSON null is
 * checked here, so Wifi's own methods always start with an object token.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedWifiTypeAdapter
    extends TypeAdapter
    implements FieldIndexedAdapter
{
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedWifiTypeAdapter (Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    @Override
    public Object read (JsonReader in)
        throws IOException
    {
        // Consuming the null before returning keeps the reader in step. Skipping construction
        // means a missing record stays null rather than becoming an empty Wifi.
        if (in.peek () == JsonToken.NULL) {
            in.skipValue ();
            return null;
        }
        Wifi res = new Wifi ();
        res.fromJson (gson, in, optimizedJsonReader);
        return res;
    }


    @Override
    public void write (JsonWriter out, Object value)
        throws IOException
    {
        if (value == null) {
            out.nullValue ();
            return;
        }
        // With a raw TypeAdapter, a non-Wifi argument reaches this cast and throws
        // ClassCastException.
        Wifi val = (Wifi) value;
        val.toJson (gson, out, optimizedJsonWriter);
    }
}
