/*
 * Converts Wifi.CONNWIFI constants to and from numeric value ids. read switches on the id the
 * FieldIdReader picks for the next value, and write passes the constant's id to the IndexWriter.
 * The two pairs, PASSWD 424 and FREE 372, are shared by both directions. Wifi uses this for its
 * confwifi member.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedWifi$CONNWIFITypeAdapter
    extends TypeAdapter
    implements FieldIndexedAdapter
{
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedWifi$CONNWIFITypeAdapter (Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    @Override
    public Object read (JsonReader in)
        throws IOException
    {
        // Ids other than 424 and 372 return null. Wifi only calls this after checking that the
        // token is not a JSON null.
        int id = optimizedJsonReader.selectValue (in);
        switch (id) {
        case 424:
            return Wifi.CONNWIFI.PASSWD;
        case 372:
            return Wifi.CONNWIFI.FREE;
        default:
            return null;
        }
    }


    @Override
    public void write (JsonWriter out, Object value)
        throws IOException
    {
        if (value == null) {
            out.nullValue ();
            return;
        }
        // PASSWD writes 424, which read maps back to PASSWD; the two paths must keep the same
        // numbers.
        optimizedJsonWriter.writeValue (
            out,
            value == Wifi.CONNWIFI.PASSWD ? 424 : value == Wifi.CONNWIFI.FREE ? 372 : -1);
    }
}
