/*
 * Converts HotelInfo2 to and from a JSON object of five string members, a string list and two Long
 * timestamps, each keyed by an integer id rather than a literal name. read loops over the object's
 * members, resolves each name to an id with the shared FieldIdReader, then branches by id into
 * per-field parsing. write emits the non-null fields in a fixed order through IndexWriter. The
 * Gson instance given to the constructor supplies the adapters for the list and Long members, so
 * their JSON form depends on what that Gson has registered.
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

/**
 * Gson adapter for HotelInfo2 that reads and writes fields by integer ids through FieldIdReader and
 * IndexWriter instead of by JSON names. A field's id in read must match its id in write, or a
 * round trip drops that field.
 */
public final class HotelInfoTypeAdapter extends TypeAdapter
    implements FieldIndexedAdapter
{

    /**
     * The three collaborators are only read after construction; read and write copy them into
     * locals before use.
     */
    public HotelInfoTypeAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter)
    {
        this.gson = gson;
        nameReader = fieldIdReader;
        nameWriter = indexWriter;
    }

    @Override
    public final Object read(JsonReader jsonreader)
        throws IOException
    {
        // A JSON null gives a null HotelInfo2 rather than an empty one.
        if (jsonreader.peek() == JsonToken.NULL)
        {
            jsonreader.skipValue();
            return null;
        }
        HotelInfo2 obj = new HotelInfo2();
        Gson gsonInstance = gson;
        FieldIdReader fieldidreader = nameReader;
        jsonreader.beginObject();
        do
        {
            if (!jsonreader.hasNext())
                break;
            // Each id fills the HotelInfo2 field that PushHistoryDB stores in the column of that
            // name: 164 id -> title, 338 ownerId -> description, 488 ownerInfo -> address, 118 title
            // -> phone, 452 description -> website, 444 updated -> createdAt, 106 month ->
            // updatedAt, 545 imageUrls -> tags.
            int i = fieldidreader.selectName(jsonreader);
            // The null test runs before dispatch so every branch can tell a JSON null from a
            // value; a null sets the field to null and is consumed with nextNull, which keeps the
            // reader aligned on the next member.
            boolean flag;
            if (jsonreader.peek() != JsonToken.NULL)
                flag = true;
            else
                flag = false;
            // Ids are tested in the order 106, 545, 488, 452, 444, 338, 164, 118; any other id,
            // including an unknown name, falls through to skipValue so extra members are
            // tolerated.
            if (i != 106)
            {
                if (i != 545)
                {
                    if (i != 488)
                    {
                        if (i != 452)
                        {
                            if (i != 444)
                            {
                                if (i != 338)
                                {
                                    if (i != 164)
                                    {
                                        if (i != 118)
                                        {
                                            jsonreader.skipValue();
                                        } else
                                        if (flag)
                                        {
                                            // String fields also accept a JSON boolean, stored as
                                            // "true" or "false"; nextString returns a number in
                                            // its string form, so a phone sent as 4161234 becomes
                                            // "4161234", while an object or array makes it throw.
                                            obj.phone = jsonreader.peek() != JsonToken.BOOLEAN ? jsonreader.nextString() : Boolean.toString(jsonreader.nextBoolean());
                                        } else
                                        {
                                            obj.phone = null;
                                            jsonreader.nextNull();
                                        }
                                    } else
                                    if (flag)
                                    {
                                        obj.title = jsonreader.peek() != JsonToken.BOOLEAN ? jsonreader.nextString() : Boolean.toString(jsonreader.nextBoolean());
                                    } else
                                    {
                                        obj.title = null;
                                        jsonreader.nextNull();
                                    }
                                } else
                                if (flag)
                                {
                                    obj.description = jsonreader.peek() != JsonToken.BOOLEAN ? jsonreader.nextString() : Boolean.toString(jsonreader.nextBoolean());
                                } else
                                {
                                    obj.description = null;
                                    jsonreader.nextNull();
                                }
                            } else
                            if (flag)
                            {
                                // The timestamp goes through the Gson instance's Long adapter
                                // instead of nextLong, so any Long adapter registered on that Gson
                                // decides which JSON forms are accepted.
                                obj.createdAt = gsonInstance.getAdapter(Long.class).read(jsonreader);
                            } else
                            {
                                obj.createdAt = null;
                                jsonreader.nextNull();
                            }
                        } else
                        if (flag)
                        {
                            obj.website = jsonreader.peek() != JsonToken.BOOLEAN ? jsonreader.nextString() : Boolean.toString(jsonreader.nextBoolean());
                        } else
                        {
                            obj.website = null;
                            jsonreader.nextNull();
                        }
                    } else
                    if (flag)
                    {
                        obj.address = jsonreader.peek() != JsonToken.BOOLEAN ? jsonreader.nextString() : Boolean.toString(jsonreader.nextBoolean());
                    } else
                    {
                        obj.address = null;
                        jsonreader.nextNull();
                    }
                } else
                if (flag)
                {
                    // The raw List cast takes whatever the adapter for StringListTypeToken
                    // returns, without checking element types here.
                    obj.tags = (List)gsonInstance.getAdapter(new StringListTypeToken()).read(jsonreader);
                } else
                {
                    obj.tags = null;
                    jsonreader.nextNull();
                }
            } else
            if (flag)
            {
                obj.updatedAt = gsonInstance.getAdapter(Long.class).read(jsonreader);
            } else
            {
                obj.updatedAt = null;
                jsonreader.nextNull();
            }
        } while (true);
        // The loop ends when hasNext is false; endObject then consumes the closing brace so the
        // caller's reader continues after this object.
        jsonreader.endObject();
        return obj;
    }

    @Override
    public final void write(JsonWriter jsonwriter, Object obj)
        throws IOException
    {
        // Mirrors read: a null HotelInfo2 is written as JSON null.
        if (obj == null)
        {
            jsonwriter.nullValue();
            return;
        }
        HotelInfo2 hotelinfo = (HotelInfo2)obj;
        Gson gsonInstance = gson;
        // obj is reused to hold the IndexWriter; the HotelInfo2 itself is already held in
        // hotelinfo.
        obj = nameWriter;
        jsonwriter.beginObject();
        // A null field writes no member at all, so on reading the output that field's branch is
        // never reached and it keeps whatever value a new HotelInfo2 starts with.
        if (hotelinfo.title != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 164);
            // Strings are always written as JSON strings, so a title that was read from the
            // boolean true comes back as the string "true".
            jsonwriter.value(hotelinfo.title);
        }
        if (hotelinfo.description != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 338);
            jsonwriter.value(hotelinfo.description);
        }
        if (hotelinfo.address != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 488);
            jsonwriter.value(hotelinfo.address);
        }
        if (hotelinfo.phone != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 118);
            jsonwriter.value(hotelinfo.phone);
        }
        if (hotelinfo.website != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 452);
            jsonwriter.value(hotelinfo.website);
        }
        if (hotelinfo.tags != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 545);
            // The list value and its token are passed to AdapterLookup.adapterFor, and the adapter
            // it returns writes the list in place.
            AdapterLookup.adapterFor(gsonInstance, new StringListTypeToken(), hotelinfo.tags).write(jsonwriter, hotelinfo.tags);
        }
        if (hotelinfo.createdAt != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 444);
            // The timestamps come last, after tags; read handles members in any order, so this
            // order matters only to the output's layout.
            AdapterLookup.adapterFor(gsonInstance, Long.class, hotelinfo.createdAt).write(jsonwriter, hotelinfo.createdAt);
        }
        if (hotelinfo.updatedAt != null)
        {
            ((IndexWriter) (obj)).writeName(jsonwriter, 106);
            AdapterLookup.adapterFor(gsonInstance, Long.class, hotelinfo.updatedAt).write(jsonwriter, hotelinfo.updatedAt);
        }
        jsonwriter.endObject();
    }

    private Gson gson;
    private FieldIdReader nameReader;
    private IndexWriter nameWriter;
}
