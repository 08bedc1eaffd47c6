/*
 * Converts PhoneType constants to and from numeric value ids. read asks the FieldIdReader which id
 * the next JSON value matches and switches on it. write picks the constant's id and gives it to
 * the IndexWriter. Both directions use the same five pairs, so mobile is written as 134 and 134
 * reads back as mobile.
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

public class OptimizedPhoneTypeTypeAdapter
    extends TypeAdapter
    implements FieldIndexedAdapter
{
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedPhoneTypeTypeAdapter (Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    @Override
    public Object read (JsonReader in)
        throws IOException
    {
        // There is no NULL check here; Phone.fromJsonField peeks for null before delegating. Any
        // id outside the five cases gives null rather than an exception.
        int id = optimizedJsonReader.selectValue (in);
        switch (id) {
        case 445:
            return PhoneType.support;
        case 557:
            return PhoneType.sales;
        case 134:
            return PhoneType.mobile;
        case 498:
            return PhoneType.fax;
        case 248:
            return PhoneType.office;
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
        // The identity comparisons work because enum constants are singletons. Each id here must
        // equal its case label in read, or the constant will not round-trip.
        optimizedJsonWriter.writeValue (
            out,
            value == PhoneType.mobile ? 134 : value == PhoneType.office ? 248 : value == PhoneType.fax ? 498 : value == PhoneType.support ? 445 : value == PhoneType.sales ? 557 : -1);
    }
}
