/*
 * Holds ten unit labels as strings, one for each quantity named by the fields, and converts them
 * to and from JSON whose property names are numeric ids. fromJson walks the object, and
 * fromJsonField stores each value under the id that FieldIdReader.selectName returns. toJsonBody
 * writes all ten through the IndexWriter under the same ids, so a written object reads back field
 * for field. On read every field is optional: an absent id leaves the field untouched, and a JSON
 * null sets it to null. equals compares all ten strings.
 */
package com.cyrotia.mtg.model.mobile;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.utils.CommonUtils;

import java.io.IOException;

public class MeteoUnits {

    /**
     * All fields start as null, and fromJsonField changes only a field whose id appears in the
     * input.
     */
    private String time;
    private String precipitation_probability;
    private String pressure;
    private String relativehumidity;
    private String co;
    private String precipitation;
    private String temperature;
    private String windspeed;
    private String winddirection;
    private String predictability;

    public MeteoUnits()
    {

    }

    /**
     * Compares the ten strings in pairs with CommonUtils.contentEquals and stops at the first
     * mismatch. An argument that is not a MeteoUnits, null included, gives false.
     */
    public boolean equals(Object o)
    {
        if(o instanceof MeteoUnits)
        {
            MeteoUnits other = (MeteoUnits)o;
            if(!CommonUtils.contentEquals(this.getTime(), other.getTime())) return false;
            if(!CommonUtils.contentEquals(this.getPrecipitation_probability(), other.getPrecipitation_probability())) return false;
            if(!CommonUtils.contentEquals(this.getPressure(), other.getPressure())) return false;
            if(!CommonUtils.contentEquals(this.getRelativehumidity(), other.getRelativehumidity())) return false;
            if(!CommonUtils.contentEquals(this.getCo(), other.getCo())) return false;
            if(!CommonUtils.contentEquals(this.getPrecipitation(), other.getPrecipitation())) return false;
            if(!CommonUtils.contentEquals(this.getTemperature(), other.getTemperature())) return false;
            if(!CommonUtils.contentEquals(this.getWindspeed(), other.getWindspeed())) return false;
            if(!CommonUtils.contentEquals(this.getWinddirection(), other.getWinddirection())) return false;
            if(!CommonUtils.contentEquals(this.getPredictability(), other.getPredictability())) return false;
            return true;
        }
        else return false;
    }

    /**
     * Consumes one whole object from the reader. The order of properties in the input does not
     * matter, because each name is resolved to an id on its own.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // selectName consumes the name, which leaves the value as the next token for
            // fromJsonField.
            fromJsonField(gson, reader, fieldIdReader.selectName(reader));
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        // Each case reads or skips exactly one value, so the loop in fromJson stays aligned with
        // the next property name.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            // Ids must match exactly the ids passed to writeName in toJsonBody; for example, 626
            // is used on both sides for precipitation_probability.
            case 626:
                if (notNull) {
                    // Booleans become their text, so false gives "false". Strings and numbers come
                    // through nextString, so a numeric 1 is stored as "1". An object or array here
                    // makes nextString throw an IllegalStateException.
                    precipitation_probability = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    precipitation_probability = null;
                    // nextNull is still needed after the field is cleared, because the null token
                    // has not been consumed yet.
                    reader.nextNull();
                }
                return;
            case 483:
                if (notNull) {
                    time = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    time = null;
                    reader.nextNull();
                }
                return;
            case 472:
                if (notNull) {
                    predictability = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    predictability = null;
                    reader.nextNull();
                }
                return;
            case 405:
                if (notNull) {
                    windspeed = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    windspeed = null;
                    reader.nextNull();
                }
                return;
            case 382:
                if (notNull) {
                    temperature = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    temperature = null;
                    reader.nextNull();
                }
                return;
            case 342:
                if (notNull) {
                    precipitation = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    precipitation = null;
                    reader.nextNull();
                }
                return;
            case 277:
                if (notNull) {
                    pressure = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    pressure = null;
                    reader.nextNull();
                }
                return;
            case 141:
                if (notNull) {
                    relativehumidity = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    relativehumidity = null;
                    reader.nextNull();
                }
                return;
            case 59:
                if (notNull) {
                    // Same pattern as the other cases, so a JSON boolean in co is stored as "true"
                    // or "false" rather than rejected.
                    co = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    co = null;
                    reader.nextNull();
                }
                return;
            case 26:
                if (notNull) {
                    winddirection = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                } else {
                    winddirection = null;
                    reader.nextNull();
                }
                return;
            default:
                // The value of an unknown id is skipped whole, nested structures included, so
                // extra properties are ignored.
                reader.skipValue();
        }
    }

    public String getCo() {
        return co;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public String getPrecipitation_probability() {
        return precipitation_probability;
    }

    public String getPredictability() {
        return predictability;
    }

    public String getPressure() {
        return pressure;
    }

    public String getRelativehumidity() {
        return relativehumidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }

    public String getWinddirection() {
        return winddirection;
    }

    public String getWindspeed() {
        return windspeed;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public void setPrecipitation_probability(String precipitation_probability) {
        this.precipitation_probability = precipitation_probability;
    }

    public void setPredictability(String predictability) {
        this.predictability = predictability;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setRelativehumidity(String relativehumidity) {
        this.relativehumidity = relativehumidity;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWinddirection(String winddirection) {
        this.winddirection = winddirection;
    }

    public void setWindspeed(String windspeed) {
        this.windspeed = windspeed;
    }

    /**
     * Opens and closes the object around toJsonBody, which writes only the name/value pairs.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(gson, writer, indexWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        // a field never refers to this object, so these checks always pass
        if ((Object) this != time) {
            // The ten pairs are written in field order, not id order. fromJson resolves each name
            // on its own, so it accepts any order.
            indexWriter.writeName(writer, 483);
            // A null field is passed to JsonWriter.value, which treats it as a null value; the
            // call is not skipped.
            writer.value(time);
        }
        if ((Object) this != precipitation_probability) {
            indexWriter.writeName(writer, 626);
            writer.value(precipitation_probability);
        }
        if ((Object) this != pressure) {
            indexWriter.writeName(writer, 277);
            writer.value(pressure);
        }
        if ((Object) this != relativehumidity) {
            indexWriter.writeName(writer, 141);
            writer.value(relativehumidity);
        }
        if ((Object) this != co) {
            indexWriter.writeName(writer, 59);
            writer.value(co);
        }
        if ((Object) this != precipitation) {
            indexWriter.writeName(writer, 342);
            writer.value(precipitation);
        }
        if ((Object) this != temperature) {
            indexWriter.writeName(writer, 382);
            writer.value(temperature);
        }
        if ((Object) this != windspeed) {
            indexWriter.writeName(writer, 405);
            writer.value(windspeed);
        }
        if ((Object) this != winddirection) {
            // winddirection uses id 26, the same id that fromJsonField handles. Renumbering only
            // one side would cause the value to be skipped on read.
            indexWriter.writeName(writer, 26);
            writer.value(winddirection);
        }
        if ((Object) this != predictability) {
            indexWriter.writeName(writer, 472);
            writer.value(predictability);
        }
    }
}
