/*
 * Converts a HotelsResponse to and from a JSON object whose only recognised member, the hotel
 * list, is keyed by the integer id 520 instead of a literal name. Reading asks FieldIdReader for
 * each member's id, hands id 520 to Gson's adapter for HotelListTypeToken and skips every other
 * id. Writing emits that one member through IndexWriter only when the list is non-null, using the
 * adapter AdapterLookup returns for the list value.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public final class HotelInfoListTypeAdapter extends TypeAdapter
    implements FieldIndexedAdapter
{

    public HotelInfoListTypeAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter)
    {
        this.gson = gson;
        nameReader = fieldIdReader;
        nameWriter = indexWriter;
    }

    @Override
    public final Object read(JsonReader jsonreader)
        throws IOException
    {
        if (jsonreader.peek() == JsonToken.NULL)
        {
            jsonreader.skipValue();
            return null;
        }
        HotelsResponse obj = new HotelsResponse();
        Gson gsonInstance = gson;
        FieldIdReader fieldidreader = nameReader;
        jsonreader.beginObject();
        do
        {
            if (!jsonreader.hasNext())
                break;
            // selectName turns the member name into an integer id; any id other than 520,
            // including unknown names, is skipped with skipValue so extra members do not stop
            // parsing.
            int i = fieldidreader.selectName(jsonreader);
            // Checking for null before dispatch lets a JSON null set hotels to null and be
            // consumed with nextNull, which keeps the reader on the next member.
            boolean flag;
            if (jsonreader.peek() != JsonToken.NULL)
                flag = true;
            else
                flag = false;
            if (i != 520)
                jsonreader.skipValue();
            else
            if (flag)
            {
                // Parsing of the list elements is left to whatever adapter this Gson instance
                // gives for HotelListTypeToken.
                obj.hotels = (List)gsonInstance.getAdapter(new HotelListTypeToken()).read(jsonreader);
            } else
            {
                obj.hotels = null;
                jsonreader.nextNull();
            }
        } while (true);
        jsonreader.endObject();
        return obj;
    }

    @Override
    public final void write(JsonWriter jsonwriter, Object obj)
        throws IOException
    {
        if (obj == null)
        {
            jsonwriter.nullValue();
            return;
        }
        HotelsResponse hotelsresponse = (HotelsResponse)obj;
        Gson gsonInstance = gson;
        // obj is reused to hold the IndexWriter; the response itself was already cast into
        // hotelsresponse.
        obj = nameWriter;
        jsonwriter.beginObject();
        // A null list writes an empty object, {}, with no 520 member at all.
        if (hotelsresponse.hotels != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 520);
            HotelListTypeToken hotellisttypetoken = new HotelListTypeToken();
            obj = hotelsresponse.hotels;
            AdapterLookup.adapterFor(gsonInstance, hotellisttypetoken, obj).write(jsonwriter, (List<HotelInfo2>) obj);
        }
        jsonwriter.endObject();
    }

    private Gson gson;
    private FieldIdReader nameReader;
    private IndexWriter nameWriter;
}
