/*
 * Holds a phone entry, a PhoneType plus a number string, and converts it to and from a JSON object
 * whose member names are numeric ids. fromJson walks the members, turns each name into an id
 * through the FieldIdReader, and lets fromJsonField set the matching field. toJson wraps
 * toJsonBody, which writes the type through a Gson adapter and the number as a string. Id 491 is
 * the type and 160 the number on both paths.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class Phone
{
    private PhoneType type;
    private String number;


    public void fromJson (Gson gson, JsonReader in, FieldIdReader namesMap)
        throws IOException
    {
        in.beginObject ();
        while (in.hasNext ()) {
            // fromJsonField must consume exactly one value for whatever id comes back. Its default
            // branch skips values for unknown ids, so hasNext and endObject stay aligned.
            int nameIdx = namesMap.selectName (in);
            fromJsonField (gson, in, nameIdx);
        }
        in.endObject ();
    }


    protected void fromJsonField (Gson gson, JsonReader in, int nameIdx)
        throws IOException
    {
        // The token is peeked once, so each branch can consume an explicit null with nextNull and
        // clear the field instead of passing null to a reader.
        final boolean notNull = in.peek () != JsonToken.NULL;
        switch (nameIdx) {
        case 160:
            if (notNull) {
                // A JSON boolean is stored as "true" or "false". Other scalars go through
                // nextString, which in Gson also returns numbers as text, so 5551234 becomes
                // "5551234".
                if (in.peek () != JsonToken.BOOLEAN) {
                    number = in.nextString ();
                } else {
                    number = Boolean.toString (in.nextBoolean ());
                }
            } else {
                number = null;
                in.nextNull ();
            }
            break;
        case 491:
            if (notNull) {
                // The type is decoded by whatever adapter Gson holds for PhoneType.class, and is
                // written under the same id 491 in toJsonBody.
                type = (PhoneType) gson.getAdapter (PhoneType.class).read (in);
            } else {
                type = null;
                in.nextNull ();
            }
            break;
        default:
            in.skipValue ();
        }
    }


    public String getNumber ()
    {
        return number;
    }


    public PhoneType getType ()
    {
        return type;
    }


    public void setNumber (String number)
    {
        this.number = number;
    }


    public void setType (PhoneType type)
    {
        this.type = type;
    }


    public void toJson (Gson gson, JsonWriter out, IndexWriter namesMap)
        throws IOException
    {
        out.beginObject ();
        toJsonBody (gson, out, namesMap);
        out.endObject ();
    }


    protected void toJsonBody (Gson gson, JsonWriter out, IndexWriter namesMap)
        throws IOException
    {
        if ((Object) this != type) {
            namesMap.writeName (out, 491);
            AdapterLookup.adapterFor (gson, PhoneType.class, type).write (out, type);
        }
        if ((Object) this != number) {
            namesMap.writeName (out, 160);
            out.value (number);
        }
    }


    @Override
    public String toString ()
    {
        // A Phone with neither field set prints "null: null", because string concatenation renders
        // null references as null.
        return type + ": " + number;
    }
}
