/*
 * Converts Wifi.CONFTYPE constants to and from numeric value ids. read maps the id chosen by the
 * FieldIdReader to a constant, and write hands the constant's id to the IndexWriter. The three
 * pairs are NONE 499, CUSTOM 50 and SELECT 228, identical in both directions.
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

public class OptimizedWifi$CONFTYPETypeAdapter
    extends TypeAdapter
    implements FieldIndexedAdapter
{
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedWifi$CONFTYPETypeAdapter (Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    @Override
    public Object read (JsonReader in)
        throws IOException
    {
        // Wifi.fromJsonField has already ruled out a JSON null before this point. Ids other than
        // 50, 228 and 499 give null, so an unrecognised setting reads as unset.
        int id = optimizedJsonReader.selectValue (in);
        switch (id) {
        case 50:
            return Wifi.CONFTYPE.CUSTOM;
        case 228:
            return Wifi.CONFTYPE.SELECT;
        case 499:
            return Wifi.CONFTYPE.NONE;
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
        // A new CONFTYPE constant needs an entry both here and in read's switch, with the same id,
        // to read back as itself.
        optimizedJsonWriter.writeValue (
            out,
            value == Wifi.CONFTYPE.CUSTOM ? 50 : value == Wifi.CONFTYPE.NONE ? 499 : value == Wifi.CONFTYPE.SELECT ? 228 : -1);
    }
}
