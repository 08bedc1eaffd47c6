/*
 * Holds a record with the string fields id, name, wkey and providerId, a CONFTYPE, a CONNWIFI, and
 * a list of ContactMeta. It is converted to and from a JSON object whose member names are numeric
 * ids. fromJson converts each member name to an id and lets fromJsonField fill the matching field.
 * toJson wraps toJsonBody, which writes the members under those same ids: 164 id, 178 conftype,
 * 203 confwifi, 437 name, 448 wkey, 462 providerId, 323 inetConns. Enums and the list go through
 * Gson adapters; the strings are read and written directly.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.adapter.ContactMeta;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public class Wifi
{
    /**
     * Each constant has a fixed id in its adapter: NONE 499, CUSTOM 50, SELECT 228. A new constant
     * needs matching entries there to read back as itself.
     */
    public enum CONFTYPE {
        NONE,
        CUSTOM,
        SELECT
    }

    /**
     * The adapter ids are TICKET 67, PASSWD 424 and SMS 181. PASSWD shares 424 with
     * CONNWIFI.PASSWD, but each enum has its own adapter.
     */
    public enum CONNINET {
        TICKET,
        PASSWD,
        SMS
    }

    /**
     * The adapter ids are FREE 372 and PASSWD 424.
     */
    public enum CONNWIFI {
        FREE,
        PASSWD
    }

    private String id;
    private CONFTYPE conftype;
    /**
     * Declared as CONNWIFI, and read and written under member id 203 with the CONNWIFI adapter.
     */
    private CONNWIFI confwifi;
    private String name;
    private String wkey;
    private String providerId;
    /**
     * Read and written with WifiinetConnsTypeToken, so Gson resolves an adapter for
     * List<ContactMeta> with the element type known.
     */
    private List<ContactMeta> inetConns;


    public void fromJson (Gson gson, JsonReader in, FieldIdReader namesMap)
        throws IOException
    {
        in.beginObject ();
        while (in.hasNext ()) {
            // Each id is handed to fromJsonField, which consumes exactly one value, including
            // through the skipping default branch. This keeps the loop in step until endObject.
            int nameIdx = namesMap.selectName (in);
            fromJsonField (gson, in, nameIdx);
        }
        in.endObject ();
    }


    protected void fromJsonField (Gson gson, JsonReader in, int nameIdx)
        throws IOException
    {
        // The token is peeked once, so every branch can consume a JSON null with nextNull and set
        // its field to null without calling a reader or adapter.
        final boolean notNull = in.peek () != JsonToken.NULL;
        switch (nameIdx) {
        case 164:
            if (notNull) {
                // A boolean token is stored as its text, "true" or "false". Numbers and strings
                // both come through nextString, so an id of 42 is stored as "42".
                if (in.peek () != JsonToken.BOOLEAN) {
                    id = in.nextString ();
                } else {
                    id = Boolean.toString (in.nextBoolean ());
                }
            } else {
                id = null;
                in.nextNull ();
            }
            break;
        case 178:
            if (notNull) {
                conftype = (CONFTYPE) gson.getAdapter (CONFTYPE.class).read (in);
            } else {
                conftype = null;
                in.nextNull ();
            }
            break;
        case 203:
            if (notNull) {
                // Member 203 is decoded as CONNWIFI, the same type toJsonBody writes under 203.
                confwifi = (CONNWIFI) gson.getAdapter (CONNWIFI.class).read (in);
            } else {
                confwifi = null;
                in.nextNull ();
            }
            break;
        case 437:
            if (notNull) {
                if (in.peek () != JsonToken.BOOLEAN) {
                    name = in.nextString ();
                } else {
                    name = Boolean.toString (in.nextBoolean ());
                }
            } else {
                name = null;
                in.nextNull ();
            }
            break;
        case 448:
            if (notNull) {
                if (in.peek () != JsonToken.BOOLEAN) {
                    wkey = in.nextString ();
                } else {
                    wkey = Boolean.toString (in.nextBoolean ());
                }
            } else {
                wkey = null;
                in.nextNull ();
            }
            break;
        case 462:
            if (notNull) {
                if (in.peek () != JsonToken.BOOLEAN) {
                    providerId = in.nextString ();
                } else {
                    providerId = Boolean.toString (in.nextBoolean ());
                }
            } else {
                providerId = null;
                in.nextNull ();
            }
            break;
        case 323:
            if (notNull) {
                // A new WifiinetConnsTypeToken is built on each call. Because TypeToken equality
                // compares the captured type, Gson can reuse the adapter it cached for
                // List<ContactMeta>.
                inetConns = (List<ContactMeta>) gson.getAdapter (new WifiinetConnsTypeToken ()).read (in);
            } else {
                inetConns = null;
                in.nextNull ();
            }
            break;
        default:
            // Skipping the value of an unrecognised member lets records with extra members still
            // load, with only the known fields set.
            in.skipValue ();
        }
    }


    public CONFTYPE getConftype ()
    {
        return conftype;
    }


    public CONNWIFI getConfwifi ()
    {
        return confwifi;
    }


    public String getId ()
    {
        return id;
    }


    public List<ContactMeta> getInetConns ()
    {
        // Returns the stored list itself, so a caller's changes to it show up in this Wifi and in
        // what toJson writes.
        return inetConns;
    }


    public String getName ()
    {
        return name;
    }


    public String getProviderId ()
    {
        return providerId;
    }


    public String getWkey ()
    {
        return wkey;
    }


    public void setConftype (CONFTYPE conftype)
    {
        this.conftype = conftype;
    }


    public void setConfwifi (CONNWIFI confwifi)
    {
        this.confwifi = confwifi;
    }


    public void setId (String id)
    {
        this.id = id;
    }


    public void setInetConns (List<ContactMeta> inetConns)
    {
        // Keeps the caller's list reference as given; later changes to that list are reflected
        // here.
        this.inetConns = inetConns;
    }


    public void setName (String name)
    {
        this.name = name;
    }


    public void setProviderId (String providerId)
    {
        this.providerId = providerId;
    }


    public void setWkey (String wkey)
    {
        this.wkey = wkey;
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
        if ((Object) this != id) {
            // Members are written in this order (164, 178, 203, 437, 448, 462, 323). fromJsonField
            // dispatches on the id, so reading does not depend on the order.
            namesMap.writeName (out, 164);
            out.value (id);
        }
        if ((Object) this != conftype) {
            namesMap.writeName (out, 178);
            // Enum members are written through Gson adapters chosen by AdapterLookup, while string
            // members use out.value directly.
            AdapterLookup.adapterFor (gson, CONFTYPE.class, conftype).write (out, conftype);
        }
        if ((Object) this != confwifi) {
            namesMap.writeName (out, 203);
            AdapterLookup.adapterFor (gson, CONNWIFI.class, confwifi).write (out, confwifi);
        }
        if ((Object) this != name) {
            namesMap.writeName (out, 437);
            out.value (name);
        }
        if ((Object) this != wkey) {
            namesMap.writeName (out, 448);
            out.value (wkey);
        }
        if ((Object) this != providerId) {
            namesMap.writeName (out, 462);
            out.value (providerId);
        }
        if (this != inetConns) {
            namesMap.writeName (out, 323);
            // This uses the same token type as the read path, so the list is written and read with
            // the adapter Gson resolves for List<ContactMeta>.
            AdapterLookup.adapterFor (gson, new WifiinetConnsTypeToken (), inetConns).write (out, inetConns);
        }
    }
}
