/*
 * Question model holding an id, a default text, texts per language, the possible answers, the ids
 * of the chosen answers and a multiselect flag, with its own compact JSON mapping. fromJson walks
 * the object's members and turns each name into an integer field id through a FieldIdReader;
 * fromJsonField then stores the value. toJson writes each field under an integer index through an
 * IndexWriter. Collections go through Gson adapters built from this package's TypeToken
 * subclasses, and each answer is read or written as a QuestionAnswer. The list and map getters
 * create empty containers on first use, so callers can add to them directly.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of a question with its possible answers.
 */
public class Question {


    /** The id of the question */
    private String id;

    /** Text of the question */
    private String text;

    /** Texts by language */
    private Map<Language, String> texts;

    /** Possible answers. */
    private List<QuestionAnswer> answers;

    /** Ids of the selected answers */
    private List<String> selectedAnswerIds;

    /** Is this question multiselect? */
    private boolean multiselect;

    /**
     * Returns the live list, first replacing a null field with a new empty ArrayList; after this
     * call the field is no longer null, so toString starts printing it.
     */
    public List<QuestionAnswer> getAnswers() {
        if (answers == null){
            answers = new ArrayList<>();
        }
        return answers;
    }

    public String getId() {
        return id;
    }

    public List<String> getSelectedAnswerIds() {
        if (selectedAnswerIds == null){
            selectedAnswerIds = new ArrayList<>();
        }
        return selectedAnswerIds;
    }

    public String getText() {
        return text;
    }

    public Map<Language, String> getTexts() {
        if (texts == null){
            texts = new HashMap<>();
        }
        return texts;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public void setAnswers(List<QuestionAnswer> answers) {
        this.answers = answers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public void setSelectedAnswerIds(List<String> selectedAnswerIds) {
        this.selectedAnswerIds = selectedAnswerIds;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTexts(Map<Language, String> texts) {
        this.texts = texts;
    }

    /**
     * Expects the reader at the start of an object. Members are handled in whatever order they
     * arrive, and the closing brace is consumed before returning.
     */
    public void fromJson(Gson gson, JsonReader in, FieldIdReader fieldIdReader) throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            fromJsonField(gson, in, fieldIdReader.selectName(in));
        }
        in.endObject();
    }

    /**
     * notNull is read before the switch so each case can either read a value or consume the null
     * token. Every branch must move the reader past exactly one value, or the next selectName
     * would land on the wrong token. Unknown ids fall to default and are skipped, so extra members
     * are ignored.
     */
    protected void fromJsonField(Gson gson, JsonReader in, int fieldId) throws IOException {
        boolean notNull = in.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 153:
                if (notNull) {
                    answers = gson.getAdapter(new QuestionanswersTypeToken()).read(in);
                } else {
                    answers = null;
                    in.nextNull();
                }
                return;
            case 179:
                if (notNull) {
                    // A JSON null leaves multiselect unchanged instead of resetting it, since a
                    // primitive boolean cannot hold null.
                    multiselect = gson.getAdapter(Boolean.class).read(in);
                } else {
                    in.nextNull();
                }
                return;
            case 309:
                if (notNull) {
                    selectedAnswerIds = gson.getAdapter(new QuestionselectedAnswerIdsTypeToken()).read(in);
                } else {
                    selectedAnswerIds = null;
                    in.nextNull();
                }
                return;
            case 400:
                if (notNull) {
                    texts = gson.getAdapter(new QuestiontextsTypeToken()).read(in);
                } else {
                    texts = null;
                    in.nextNull();
                }
                return;
            case 164:
                if (notNull) {
                    // String fields also accept JSON booleans and store them as text, so true
                    // becomes "true". nextString also returns numbers as text, so 12 becomes "12";
                    // an object or array here makes the reader throw.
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
            default:
                in.skipValue();
        }
    }

    /**
     * Braces are written here and toJsonBody writes only the members between them.
     */
    public void toJson(Gson gson, JsonWriter out, IndexWriter indexWriter) throws IOException {
        out.beginObject();
        toJsonBody(gson, out, indexWriter);
        out.endObject();
    }

    protected void toJsonBody(Gson gson, JsonWriter out, IndexWriter indexWriter) throws IOException {
        if ((Object) this != id) {
            // These ids must match the ones fromJsonField switches on (164 id, 165 text, 400
            // texts, 153 answers, 309 selectedAnswerIds, 179 multiselect), or a round trip loses
            // values.
            indexWriter.writeName(out, 164);
            out.value(id);
        }
        if ((Object) this != text) {
            indexWriter.writeName(out, 165);
            out.value(text);
        }
        if (this != this.texts) {
            indexWriter.writeName(out, 400);
            QuestiontextsTypeToken token = new QuestiontextsTypeToken();
            Map<Language, String> texts = this.texts;
            // The token carries the declared type Map<Language, String>, which the map object does
            // not keep at runtime; AdapterLookup picks the adapter from the token and the current
            // value.
            AdapterLookup.adapterFor(gson, token, texts).write(out, texts);
        }
        if (this != this.answers) {
            indexWriter.writeName(out, 153);
            QuestionanswersTypeToken token = new QuestionanswersTypeToken();
            List<QuestionAnswer> answers = this.answers;
            AdapterLookup.adapterFor(gson, token, answers).write(out, answers);
        }
        if (this != this.selectedAnswerIds) {
            indexWriter.writeName(out, 309);
            QuestionselectedAnswerIdsTypeToken token = new QuestionselectedAnswerIdsTypeToken();
            List<String> selectedAnswerIds = this.selectedAnswerIds;
            AdapterLookup.adapterFor(gson, token, selectedAnswerIds).write(out, selectedAnswerIds);
        }
        // multiselect is a primitive, so every object ends with it written as true or false.
        indexWriter.writeName(out, 179);
        out.value(multiselect);
    }


    /**
     * id and multiselect always appear, and a null id prints as "null". The other fields are left
     * out when null: a question with only id "q1" prints "id: q1, isMultiselect: false".
     */
    public String toString(){
        String ret = "id: " + id;
        ret += ", isMultiselect: " + multiselect;
        ret += (text != null ? ", text: " + text : "");
        ret += (texts != null ? ", texts: " + texts : "");
        ret += (answers != null ? ", answers: " + answers : "");
        ret += (selectedAnswerIds != null ? ", selectedAnswerIds: " + selectedAnswerIds : "");
        return ret;
    }
}
