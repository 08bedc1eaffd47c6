/*
 * Converts Wifi.CONNINET constants to and from numeric value ids. read switches on the id the
 * FieldIdReader selects, and write gives the IndexWriter the id for the constant. The pairs are
 * TICKET 67, PASSWD 424 and SMS 181. The id 424 is also PASSWD in the CONNWIFI adapter; each
 * adapter reads ids only within its own enum.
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

public class OptimizedWifi$CONNINETTypeAdapter
    extends TypeAdapter
    implements FieldIndexedAdapter
{
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedWifi$CONNINETTypeAdapter (Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    @Override
    public Object read (JsonReader in)
        throws IOException
    {
        // No NULL check is made here, and any id other than 67, 181 or 424 returns null instead of
        // failing.
        int id = optimizedJsonReader.selectValue (in);
        switch (id) {
        case 181:
            return Wifi.CONNINET.SMS;
        case 67:
            return Wifi.CONNINET.TICKET;
        case 424:
            return Wifi.CONNINET.PASSWD;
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
        // The ids here must match the case labels in read one for one, so that SMS written as 181
        // comes back as SMS.
        optimizedJsonWriter.writeValue (
            out,
            value == Wifi.CONNINET.PASSWD ? 424 : value == Wifi.CONNINET.TICKET ? 67 : value == Wifi.CONNINET.SMS ? 181 : -1);
    }
}
