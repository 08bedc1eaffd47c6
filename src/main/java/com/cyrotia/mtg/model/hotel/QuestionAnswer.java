/*
 * QuestionAnswer model for one possible answer: an id, a default text, texts per language and a
 * valid flag, mapped to compact JSON the same way Question maps its fields. fromJson turns each
 * member name into an integer field id and stores the value in fromJsonField. toJson writes the
 * fields under integer indexes through an IndexWriter and uses a Gson adapter from
 * QuestionAnswertextsTypeToken for the language map. Question reads and writes its answers list as
 * elements of this type.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.Language;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A possible answer of a question.
 */
public class QuestionAnswer {


    /** The id of the answer */
    private String id;

    /** Text of the answer */
    private String text;

    /** Texts by language */
    private Map<Language, String> texts;

    /**
     * Read and written under field id 206, and left out of toString.
     */
    private boolean valid;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces a null map with an empty HashMap and returns the live map, so changes made through
     * it stay in the answer.
     */
    public Map<Language, String> getTexts() {
        if (texts == null){
            texts = new HashMap<>();
        }
        return texts;
    }

    public boolean isValid() {
        return valid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTexts(Map<Language, String> texts) {
        this.texts = texts;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void fromJson(Gson gson, JsonReader in, FieldIdReader fieldIdReader) throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            fromJsonField(gson, in, fieldIdReader.selectName(in));
        }
        in.endObject();
    }

    /**
     * Ids 164, 165 and 400 mean the same fields as in Question, so id, text and texts share one
     * numbering across both classes. Each branch consumes exactly one value, and unknown ids are
     * skipped.
     */
    protected void fromJsonField(Gson gson, JsonReader in, int fieldId) throws IOException {
        boolean notNull = in.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 164:
                if (notNull) {
                    // A boolean token is stored as text, so true becomes "true". Numbers also come
                    // back from nextString as their text.
                    if (in.peek() != JsonToken.BOOLEAN) {
                        id = in.nextString();
                    } else {
                        id = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    id = null;
                    in.nextNull();
                }
                return;
            case 165:
                if (notNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        text = in.nextString();
                    } else {
                        text = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    text = null;
                    in.nextNull();
                }
                return;
            case 206:
                if (notNull) {
                    // A JSON null keeps the current valid value, since the primitive cannot be
                    // null.
                    valid = gson.getAdapter(Boolean.class).read(in);
                } else {
                    in.nextNull();
                }
                return;
            case 400:
                if (notNull) {
                    texts = gson.getAdapter(new QuestionAnswertextsTypeToken()).read(in);
                } else {
                    texts = null;
                    in.nextNull();
                }
                return;
            default:
                in.skipValue();
        }
    }

    public void toJson(Gson gson, JsonWriter out, IndexWriter indexWriter) throws IOException {
        out.beginObject();
        toJsonBody(gson, out, indexWriter);
        out.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter out, IndexWriter indexWriter) throws IOException {
        if ((Object) this != id) {
            indexWriter.writeName(out, 164);
            out.value(id);
        }
        if ((Object) this != text) {
            indexWriter.writeName(out, 165);
            out.value(text);
        }
        if (this != this.texts) {
            indexWriter.writeName(out, 400);
            QuestionAnswertextsTypeToken token = new QuestionAnswertextsTypeToken();
            Map<Language, String> texts = this.texts;
            AdapterLookup.adapterFor(gson, token, texts).write(out, texts);
        }
        // valid is written in every object as a plain boolean, after the other fields.
        indexWriter.writeName(out, 206);
        out.value(valid);
    }

    /**
     * id is always printed, and texts and then text only when non-null, so valid never shows. An
     * answer with id "a" and nothing else prints "id: a".
     */
    public String toString(){
        String ret = "id: " + id;
        ret += (texts != null ? ", texts: " + texts : "");
        ret += (text != null ? ", text: " + text : "");
        return ret;
    }
}
