/*
 * Wraps an AdsBannerContentDoc together with an id and a document language, and reads and writes
 * the three as a JSON object through Gson streaming. Field names are mapped to numeric ids by
 * FieldIdReader on input and IndexWriter on output: 164 is the id, 182 the doc and 614 the
 * language. fromJson loops over the object and sends each field to fromJsonField; toJson wraps
 * toJsonBody in an object. getActions and setActions work through the doc, so they need a doc to
 * be set first.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public class AdsBannerContentDocWrapper {
    private String id;
    private String docLanguage;
    AdsBannerContentDoc doc;

    public AdsBannerContentDocWrapper() {
    }

    public AdsBannerContentDocWrapper(final AdsBannerContentDoc doc)
    {
        this.setDoc(doc);
    }

    public AdsBannerContentDocWrapper(final AdsBannerContentDoc doc, final String id, final String docLanguage)
    {
        this.setDoc(doc);
        this.setId(id);
        this.setDocLanguage(docLanguage);
    }

    /**
     * Returns the doc's own list, so changes to it reach the doc directly.
     */
    public List<AdsAction> getActions()
    {
        return doc.adsActions;
    }

    public AdsBannerContentDoc getDoc() {
        return doc;
    }

    public String getDocLanguage() {
        return docLanguage;
    }

    public String getId() {
        return id;
    }

    public void setActions(final List<AdsAction> actions)
    {
        doc.adsActions = actions;
    }

    public void setDoc(final AdsBannerContentDoc doc) {
        this.doc = doc;
    }

    public void setDocLanguage(String docLanguage) {
        this.docLanguage = docLanguage;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return "Id=" + id + " Language=" + docLanguage + " doc=" + getDoc();
    }

    public void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader) throws IOException
    {
        reader.beginObject();
        while (reader.hasNext()) {
            // Unknown names still get an id from idReader, and the default branch below skips
            // them.
            int fieldId = idReader.selectName(reader);
            fromJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException
    {
        // Checked once before the switch, so each case knows whether to read a value or consume
        // the null.
        boolean valueNotNull = reader.peek() != JsonToken.NULL;
        switch (fieldId)
        {
            case 164:
                if (valueNotNull)
                {
                    // A boolean token is kept as text, for example true becomes "true"; strings
                    // and numbers are read through nextString.
                    if (reader.peek() != JsonToken.BOOLEAN)
                    {
                        id = reader.nextString();
                    }
                    else
                    {
                        id = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    // An explicit JSON null clears a value read earlier, and nextNull consumes the
                    // token so the reader stays in step.
                    id = null;
                    reader.nextNull();
                }
            break;
            case 182:
                if (valueNotNull)
                {
                    // The doc is read with whatever adapter the Gson instance has registered for
                    // AdsBannerContentDoc.
                    doc  = gson.getAdapter(AdsBannerContentDoc.class).read(reader);
                } else {
                    doc  = null;
                    reader.nextNull();
                }
            break;
            case 614:
                if (valueNotNull)
                {
                    if (reader.peek() != JsonToken.BOOLEAN)
                    {
                        docLanguage = reader.nextString();
                    }
                    else
                    {
                        docLanguage = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    docLanguage = null;
                    reader.nextNull();
                }
            break;
            default:
                // Skipping the whole value of an unknown field keeps the reader in step for the
                // next name.
                reader.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter writer, IndexWriter idWriter) throws IOException
    {
        writer.beginObject();
        toJsonBody(gson, writer, idWriter);
        writer.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter idWriter) throws IOException
    {
        // this is never the same object as doc, id or docLanguage, so all three fields are always
        // written, in the order doc, id, language.
        if ((Object) this != this.doc) {
            idWriter.writeName(writer, 182);
            AdapterLookup.adapterFor(gson, AdsBannerContentDoc.class, this.doc).write(writer, this.doc);
        }
        if ((Object) this != this.id) {
            idWriter.writeName(writer, 164);
            writer.value(this.id);
        }
        if ((Object) this != this.docLanguage) {
            idWriter.writeName(writer, 614);
            writer.value(this.docLanguage);
        }
    }
}
