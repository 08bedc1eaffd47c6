/*
 * Holds a place name, coordinates, a height, a time-zone abbreviation and offset, and two
 * model-run timestamps, and converts them to and from JSON whose property names are numeric ids.
 * fromJson opens the object and passes each property to fromJsonField, which gets the id from the
 * FieldIdReader and stores the value in the matching field. toJsonBody writes each field under its
 * id through the IndexWriter. The ids on both sides must agree for a written object to read back
 * with the same values. equals compares all eight fields, and the setters fill an instance without
 * JSON.
 */
package com.cyrotia.mtg.model.mobile;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.utils.CommonUtils;

import java.io.IOException;
import java.util.Date;

public class MeteoMetaData {

    /**
     * The double fields start at 0.0 and keep their current value when the JSON holds null,
     * because fromJsonField only consumes the null token for them.
     */
    private double utc_timeoffset;
    private double latitude;
    private String name;
    private double height;
    /**
     * The Date and String fields, unlike the doubles, are set back to null when the JSON value is
     * null.
     */
    private Date modelrun_updatetime_utc;
    private String timezone_abbrevation;
    private double longitude;
    private Date modelrun_utc;

    public MeteoMetaData()
    {

    }

    /**
     * Equal only when all eight fields match, checked in order and stopping at the first mismatch.
     * Doubles are compared with !=, so a NaN never matches itself while 0.0 matches -0.0. Strings
     * go through CommonUtils.contentEquals and dates through CommonUtils.equalsNullSafe. An
     * argument of another type, or null, gives false.
     */
    public boolean equals(Object o)
    {
        if(o instanceof MeteoMetaData)
        {
            MeteoMetaData other = (MeteoMetaData)o;
            if(!CommonUtils.contentEquals(this.getName(), other.getName())) return false;
            if(this.getLatitude() != other.getLatitude()) return false;
            if(this.getLongitude() != other.getLongitude()) return false;
            if(this.getHeight() != other.getHeight()) return false;
            if(!CommonUtils.contentEquals(this.getTimezone_abbrevation(), other.getTimezone_abbrevation())) return false;
            if(this.getUtc_timeoffset() != other.getUtc_timeoffset()) return false;
            if(!CommonUtils.equalsNullSafe(this.getModelrun_utc(), other.getModelrun_utc())) return false;
            if(!CommonUtils.equalsNullSafe(this.getModelrun_updatetime_utc(), other.getModelrun_updatetime_utc())) return false;
            return true;
        }
        else return false;
    }

    /**
     * Expects the reader to be at the start of an object and consumes everything up to and
     * including its closing brace. Properties may arrive in any order, since each name is resolved
     * to an id separately.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // selectName consumes the property name and returns its numeric id, which leaves the
            // value as the next token for fromJsonField.
            fromJsonField(gson, reader, fieldIdReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // Peeked once before the switch while the value is still unread. Each case must consume
        // exactly one value, or fromJson's loop falls out of step with the next property name.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 437:
                if (notNull) {
                    // A JSON boolean is stored as its text, so true becomes "true". Other non-null
                    // tokens go through nextString, which also accepts a number and returns its
                    // text, so 12.5 gives "12.5".
                    name = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    name = null;
                    reader.nextNull();
                }
                return;
            case 370:
                if (notNull) {
                    // Read through Gson's Double adapter and unboxed into the primitive field.
                    latitude = gson.getAdapter(Double.class).read(reader);
                } else {
                    reader.nextNull();
                }
                return;
            case 367:
                if (notNull) {
                    // Parsed by the Date adapter of the given Gson instance, so the accepted date
                    // format follows that instance's configuration.
                    modelrun_utc = gson.getAdapter(Date.class).read(reader);
                } else {
                    modelrun_utc = null;
                    reader.nextNull();
                }
                return;
            case 347:
                if (notNull) {
                    height = gson.getAdapter(Double.class).read(reader);
                } else {
                    reader.nextNull();
                }
                return;
            case 276:
                if (notNull) {
                    timezone_abbrevation = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    timezone_abbrevation = null;
                    reader.nextNull();
                }
                return;
            case 264:
                if (notNull) {
                    longitude = gson.getAdapter(Double.class).read(reader);
                } else {
                    reader.nextNull();
                }
                return;
            case 245:
                if (notNull) {
                    utc_timeoffset = gson.getAdapter(Double.class).read(reader);
                } else {
                    reader.nextNull();
                }
                return;
            case 220:
                if (notNull) {
                    modelrun_updatetime_utc = gson.getAdapter(Date.class).read(reader);
                } else {
                    modelrun_updatetime_utc = null;
                    reader.nextNull();
                }
                return;
            // The value of an unknown id is skipped, including a nested object or array, so extra
            // properties do not stop parsing.
            default:
                reader.skipValue();
        }
    }

    public double getHeight() {
        return height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getModelrun_updatetime_utc() {
        return modelrun_updatetime_utc;
    }

    public Date getModelrun_utc() {
        return modelrun_utc;
    }

    public String getName() {
        return name;
    }

    public String getTimezone_abbrevation() {
        return timezone_abbrevation;
    }

    public double getUtc_timeoffset() {
        return utc_timeoffset;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setModelrun_updatetime_utc(Date modelrun_updatetime_utc) {
        this.modelrun_updatetime_utc = modelrun_updatetime_utc;
    }

    public void setModelrun_utc(Date modelrun_utc) {
        this.modelrun_utc = modelrun_utc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimezone_abbrevation(String timezone_abbrevation) {
        this.timezone_abbrevation = timezone_abbrevation;
    }

    public void setUtc_timeoffset(double utc_timeoffset) {
        this.utc_timeoffset = utc_timeoffset;
    }

    /**
     * toJsonBody writes only name/value pairs, so the enclosing braces must come from here.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        // a field never refers to this object, so these checks always pass
        if ((Object) this != name) {
            // The IndexWriter writes the property name as its numeric id, the same id that
            // fromJsonField switches on (437 for name). A null string is passed to
            // JsonWriter.value, which treats it as a null value.
            indexWriter.writeName(writer, 437);
            writer.value(name);
        }
        indexWriter.writeName(writer, 370);
        // The primitive is boxed so that the adapter returned by AdapterLookup.adapterFor for
        // double.class and this value can write it. The doubles have no guard and are written even
        // at their default of 0.0.
        Class<Double> latitudeType = double.class;
        Double latitudeValue = latitude;
        AdapterLookup.adapterFor(gson, latitudeType, latitudeValue).write(writer, latitudeValue);
        indexWriter.writeName(writer, 264);
        Class<Double> longitudeType = double.class;
        Double longitudeValue = longitude;
        AdapterLookup.adapterFor(gson, longitudeType, longitudeValue).write(writer, longitudeValue);
        indexWriter.writeName(writer, 347);
        Class<Double> heightType = double.class;
        Double heightValue = height;
        AdapterLookup.adapterFor(gson, heightType, heightValue).write(writer, heightValue);
        if ((Object) this != timezone_abbrevation) {
            indexWriter.writeName(writer, 276);
            writer.value(timezone_abbrevation);
        }
        indexWriter.writeName(writer, 245);
        Class<Double> offsetType = double.class;
        Double offsetValue = utc_timeoffset;
        AdapterLookup.adapterFor(gson, offsetType, offsetValue).write(writer, offsetValue);
        if ((Object) this != modelrun_utc) {
            indexWriter.writeName(writer, 367);
            Class<Date> dateType = Date.class;
            // Dates are written under ids 367 and 220, which match the read side. A null date is
            // still handed to the adapter that was looked up.
            Date modelrunValue = modelrun_utc;
            AdapterLookup.adapterFor(gson, dateType, modelrunValue).write(writer, modelrunValue);
        }
        if ((Object) this != modelrun_updatetime_utc) {
            indexWriter.writeName(writer, 220);
            Class<Date> dateType = Date.class;
            Date updateTimeValue = modelrun_updatetime_utc;
            AdapterLookup.adapterFor(gson, dateType, updateTimeValue).write(writer, updateTimeValue);
        }
    }
}
