/*
 * Lets Gson read and write FrmParam by delegating to the object's own fromJson and toJson. It
 * passes along the field-id reader and index writer it was built with, which map member names to
 * numeric ids. JSON null is handled here in both directions, so FrmParam's methods only ever
 * receive a real object.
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

public class OptimizedFrmParamTypeAdapter
    extends TypeAdapter
    implements FieldIndexedAdapter
{
    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedFrmParamTypeAdapter (Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    @Override
    public Object read (JsonReader in)
        throws IOException
    {
        // The null token is consumed so the reader moves on to the next value. Returning before
        // construction keeps a JSON null as null instead of turning it into an empty FrmParam.
        if (in.peek () == JsonToken.NULL) {
            in.skipValue ();
            return null;
        }
        FrmParam res = new FrmParam ();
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
        // TypeAdapter is raw here, so any Object can reach this cast. A value that is not a
        // FrmParam throws ClassCastException.
        FrmParam val = (FrmParam) value;
        val.toJson (gson, out, optimizedJsonWriter);
    }
}
