/*
 * Holds a map's settings, bounds, centre, flags and route-finding areas, and converts them to and
 * from a JSON object whose keys are numeric field ids. fromJson opens the object and asks the
 * FieldIdReader to turn each key into an id. It hands that id to fromJsonField, which reads one
 * value into the matching field or skips it. toJson wraps toJsonBody, which writes every field
 * under its id through the IndexWriter in a fixed order. Both sides use the same 22 ids, so an id
 * changed on one side needs the same change on the other for a round trip to keep working.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.mobile.BoundingBox;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This bean holds the map properties attributes.
 */
public class MapPropertyDoc
{
    // map properties
    public String name;
    /**
     * Like name, attribution and description are read from a string, number or boolean token; a
     * boolean is stored as its text, so true becomes "true".
     */
    public String attribution;
    public String description;
    /**
     * The zoom levels, defaultOverzoom and radius are ints read with nextInt; each stays 0 when
     * its id is absent from the input.
     */
    public int minzoom;
    public int maxzoom;
    /**
     * A JSON null for either transport flag leaves it as it was, which is false on a fresh
     * instance.
     */
    public boolean offlineTransport;
    public boolean onlineTransport;
    public int defaultOverzoom;
    // map areas
    public double centerLat;
    public double centerLng;
    public int radius;
    /**
     * The four Alt bounds are separate doubles with their own ids (278, 235, 186, 258), not
     * aliases of north, west, south and east.
     */
    public double north;
    public double west;
    public double south;
    public double east;
    public double northAlt;
    public double westAlt;
    public double southAlt;
    public double eastAlt;

    public boolean inverted;

    public boolean gzip;

    /**
     * Starts as an empty map rather than null, but a null in the input replaces it with null.
     */
    public Map<String, BoundingBox> routeFindingAreas = new HashMap<String, BoundingBox>();

    /**
     * Read a value for a named field back in from Json input.
     *
     * gson Used to get adapters.
     * reader The reader to get object definition from.
     * fieldId The identifier for the field.
     */
    protected void fromJsonField( Gson gson, JsonReader reader, int fieldId ) throws IOException {
        // Peeked once before the switch, because every case must still consume a null token with
        // nextNull; otherwise the reader would stay on the value instead of moving to the next
        // key.
        boolean notNull = reader.peek() != JsonToken.NULL;
        // Each call overwrites its field, so if the same id appears twice in the input, the second
        // value wins.
        switch (fieldId) {
            case 340:
                if (notNull) {
                    // For primitive fields a null is consumed but does not reset the field, so a
                    // reused instance keeps the value from an earlier read.
                    this.onlineTransport = gson.getAdapter( Boolean.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 352:
                if (notNull) {
                    this.offlineTransport = gson.getAdapter( Boolean.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 452:
                if (notNull) {
                    // nextString also returns number tokens as text, so 42 becomes "42"; only a
                    // boolean needs Boolean.toString, and an object or array token makes
                    // nextString throw IllegalStateException.
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.description = reader.nextString();
                    } else {
                        this.description = Boolean.toString( reader.nextBoolean() );
                    }
                } else {
                    // Unlike the primitive cases, a null here clears the string to null.
                    this.description = null;
                    reader.nextNull();
                }
                break;
            case 327:
                if (notNull) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.attribution = reader.nextString();
                    } else {
                        this.attribution = Boolean.toString( reader.nextBoolean() );
                    }
                } else {
                    this.attribution = null;
                    reader.nextNull();
                }
                break;
            case 437:
                if (notNull) {
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.name = reader.nextString();
                    } else {
                        this.name = Boolean.toString( reader.nextBoolean() );
                    }
                } else {
                    this.name = null;
                    reader.nextNull();
                }
                break;
            case 564:
                if (notNull) {
                    this.inverted = gson.getAdapter( Boolean.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 224:
                if (notNull) {
                    this.gzip = gson.getAdapter( Boolean.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 209:
                if (notNull) {
                    try {
                        // nextInt accepts 12.0 or a quoted "12" as 12 but throws
                        // NumberFormatException for 12.5 or a value beyond the int range; the
                        // catch rethrows it as JsonSyntaxException, the exception Gson uses for
                        // malformed input.
                        this.maxzoom = reader.nextInt();
                    } catch ( final NumberFormatException e ) {
                         throw new JsonSyntaxException( e );
                    }
                } else {
                     reader.nextNull();
                }
                break;
            case 387:
                if (notNull) {
                    try {
                        this.minzoom = reader.nextInt();
                    } catch ( final NumberFormatException e ) {
                         throw new JsonSyntaxException( e );
                    }
                } else {
                     reader.nextNull();
                }
                break;
            case 441:
                if (notNull) {
                    try {
                        this.defaultOverzoom = reader.nextInt();
                    } catch ( final NumberFormatException e ) {
                         throw new JsonSyntaxException( e );
                    }
                } else {
                     reader.nextNull();
                }
                break;
            case 328:
                if (notNull) {
                    // The Double the adapter returns is unboxed into the primitive field; the null
                    // branch keeps a JSON null from reaching that unboxing.
                    this.centerLat = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 389:
                if (notNull) {
                    this.centerLng = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 89:
                if (notNull) {
                    try {
                        this.radius = reader.nextInt();
                    } catch ( final NumberFormatException e ) {
                         throw new JsonSyntaxException( e );
                    }
                } else {
                     reader.nextNull();
                }
                break;
            case 526:
                if (notNull) {
                    this.north = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 260:
                if (notNull) {
                    this.west = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 523:
                if (notNull) {
                    this.south = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 605:
                if (notNull) {
                    this.east = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 278:
                if (notNull) {
                    this.northAlt = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 235:
                if (notNull) {
                    this.westAlt = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 186:
                if (notNull) {
                    this.southAlt = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 258:
                if (notNull) {
                    this.eastAlt = gson.getAdapter( Double.class ).read( reader );
                } else {
                     reader.nextNull();
                }
                break;
            case 285:
                if (notNull) {
                    // The adapter's map replaces the whole field, the default empty HashMap
                    // included; its entries are not merged into the old map.
                    this.routeFindingAreas = gson.getAdapter( new MapPropertyDocrouteFindingAreasTypeToken() ).read( reader );
                } else {
                    // After this, routeFindingAreas stays null until it is set again, even though
                    // a new instance starts with an empty map.
                    this.routeFindingAreas = null;
                    reader.nextNull();
                }
                break;
            default:
                // skipValue consumes the whole value, nested objects and arrays included, so keys
                // this class has no field for are ignored and the read goes on.
                reader.skipValue();
                break;
        }
    }

    /**
     * Read a value from to Json input stream.
     *
     * gson The Gson instance so it gets the TypeAdapter.
     * reader The reader to get object definition from.
     * fieldIdReader Reads the id of each field.
     */
    public void fromJson( Gson gson, JsonReader reader, FieldIdReader fieldIdReader ) throws IOException {
        // The reader must be positioned at the start of an object; keys are read until hasNext
        // reports the end, and then endObject consumes the closing brace.
        reader.beginObject();
        while (reader.hasNext())
        {        
            // fromJsonField must consume exactly one value per call, because the loop reads the
            // next key as soon as it returns.
            this.fromJsonField( gson, reader, fieldIdReader.selectName( reader ) );
        }
        reader.endObject();
    }

    /**
     * Write out the entry point of the type.
     *
     * gson The Gson instance so it gets the <code>TypeAdapter</code>.
     * writer The writer to use for the output.
     */
    public void toJson( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException {
        // toJsonBody writes only names and values, so the surrounding braces come from this
        // method.
        writer.beginObject();
        this.toJsonBody( gson, writer, indexWriter );
        writer.endObject();
    }

    /**
     * Write out the body of the type.
     *
     * gson The Gson instance so it gets the <code>TypeAdapter</code>.
     * writer The writer to use for the output.
     */
    protected void toJsonBody( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException {
        // Primitive fields are always written, even when 0 or false. The write order differs from
        // the case order in fromJsonField, which does no harm because reading dispatches on each
        // id.
        indexWriter.writeName( writer, 209 );
        // Integer.valueOf selects JsonWriter.value(Number), so the int goes out as a plain number
        // such as 12.
        writer.value( Integer.valueOf( this.maxzoom ) );

        // "387"
        indexWriter.writeName( writer, 387 );
        writer.value( Integer.valueOf( this.minzoom ) );

        // "437"
        if ((Object) this != this.name) {
            indexWriter.writeName( writer, 437 );
            // A null string passed to writer.value is written as a JSON null.
            writer.value( this.name );
        }

        // "452"
        if ((Object) this != this.description) {
            indexWriter.writeName( writer, 452 );
            writer.value( this.description );
        }

        // "327"
        if ((Object) this != this.attribution) {
            indexWriter.writeName( writer, 327 );
            writer.value( this.attribution );
        }

        // "526"
        indexWriter.writeName( writer, 526 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.north ) ).write( writer, Double.valueOf( this.north ) );

        // "605"
        indexWriter.writeName( writer, 605 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.east ) ).write( writer, Double.valueOf( this.east ) );

        // "523"
        indexWriter.writeName( writer, 523 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.south ) ).write( writer, Double.valueOf( this.south ) );

        // "260"
        indexWriter.writeName( writer, 260 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.west ) ).write( writer, Double.valueOf( this.west ) );

        // The Alt bounds follow the plain ones in the order north, east, south, west, under ids
        // 278, 258, 186 and 235, which are the same ids fromJsonField reads.
        indexWriter.writeName( writer, 278 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.northAlt ) ).write( writer, Double.valueOf( this.northAlt ) );

        indexWriter.writeName( writer, 258 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.eastAlt ) ).write( writer, Double.valueOf( this.eastAlt ) );

        indexWriter.writeName( writer, 186 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.southAlt ) ).write( writer, Double.valueOf( this.southAlt ) );

        indexWriter.writeName( writer, 235 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.westAlt ) ).write( writer, Double.valueOf( this.westAlt ) );

        // "328"
        indexWriter.writeName( writer, 328 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.centerLat ) ).write( writer, Double.valueOf( this.centerLat ) );

        // "389"
        indexWriter.writeName( writer, 389 );
        AdapterLookup.adapterFor( gson, double.class, Double.valueOf( this.centerLng ) ).write( writer, Double.valueOf( this.centerLng ) );

        // "89"
        indexWriter.writeName( writer, 89 );
        writer.value( Integer.valueOf( this.radius ) );

        // "564"
        indexWriter.writeName( writer, 564 );
        // Booleans are written directly as true or false, and fromJsonField reads them back with
        // Gson's Boolean adapter.
        writer.value( this.inverted );

        // "224"
        indexWriter.writeName( writer, 224 );
        writer.value( this.gzip );

        // "340"
        indexWriter.writeName( writer, 340 );
        writer.value( this.onlineTransport );

        // "352"
        indexWriter.writeName( writer, 352 );
        writer.value( this.offlineTransport );

        // "441"
        indexWriter.writeName( writer, 441 );
        // defaultOverzoom is written after the transport flags rather than beside the other zoom
        // fields, under the same id 441 the read side uses.
        writer.value( Integer.valueOf( this.defaultOverzoom ) );

        // "285"
        if (this != this.routeFindingAreas) {
            // The type token keeps the String and BoundingBox type arguments, which a plain
            // Map.class would lose to erasure, so the adapter lookup gets the full map type.
            indexWriter.writeName( writer, 285 );
            AdapterLookup.adapterFor( gson, new MapPropertyDocrouteFindingAreasTypeToken(), this.routeFindingAreas ).write( writer, this.routeFindingAreas );
        }
    }

}
