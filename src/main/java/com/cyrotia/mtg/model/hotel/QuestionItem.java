/*
 * QuestionItem model: an item with id, key, title and type strings, compared by value and mapped
 * to compact JSON. equals treats a null string and an empty one alike, and hashCode agrees with
 * that. fromJson reads an object member by member, turning names into integer field ids through a
 * FieldIdReader, and stores each value through fromJsonField. toJson writes the four strings under
 * integer indexes through an IndexWriter. OptimizedQuestionItemTypeAdapter connects these methods
 * to Gson.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

/**
 * Item of a rating/comment question, identified by id and key.
 */
public class QuestionItem {

    public final static String KEY_RATING_PREFIX = "q";
    public final static String KEY_TEXT_PREFIX = "t";


    /** the id of this question */
    private String id;

    /** Key of the item */
    private String key;

    /** Title of the item */
    private String title;

    /** Type of the item */
    private String type;

    /** Constructor for GSON */
    public QuestionItem() {
    }

    public QuestionItem(String id, String key, String title, String type) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.type = type;
    }

    /**
     * Returns false in only two cases: one side is null and the other non-empty, or both are
     * non-null and differ. So null vs "" and null vs null give true, while "" vs "x" and null vs
     * "x" give false.
     */
    private boolean stringEqual(String a, String b) {
        if (a == null && b != null && !"".equals(b)) {
            return false;
        }
        if (b == null && a != null && !"".equals(a)) {
            return false;
        }
        if (a != null && b != null && !a.equals(b)) {
            return false;
        }
        return true;
    }

    /**
     * Items are equal if id, title, key and type are equal; null and empty strings count as equal.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false; subclasses of QuestionItem pass
        // this check.
        if (!(o instanceof QuestionItem)) {
            return false;
        }
        QuestionItem other = (QuestionItem) o;

        if (!stringEqual(this.id, other.id)) {
            return false;
        }
        if (!stringEqual(this.title, other.title)) {
            return false;
        }
        if (!stringEqual(this.key, other.key)) {
            return false;
        }
        if (!stringEqual(this.type, other.type)) {
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals: null and "" both hash to 0.
     */
    @Override
    public int hashCode() {
        // Fields are combined in the same order equals compares them. With all four fields null
        // the result is 17 * 31^4 = 15,699,857, and "" gives the same value.
        int result = 17;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (key == null ? 0 : key.hashCode());
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }


    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The reader must be at the start of an object. Every member goes through fromJsonField, and
     * the closing brace is consumed before returning.
     */
    public void fromJson(Gson gson, JsonReader in, FieldIdReader fieldIdReader) throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            fromJsonField(gson, in, fieldIdReader.selectName(in));
        }
        in.endObject();
    }

    /**
     * The loop runs at most once. Id 118 breaks out to the title read after the loop. Ids 164, 386
     * and 491 store id, key or type and return. Any other id skips its value and returns. Each
     * path consumes exactly one value.
     */
    protected void fromJsonField(Gson gson, JsonReader in, int fieldId) throws IOException {
        boolean notNull;
        while (true) {
            // notNull is computed before any branch so each path can either read a string or
            // consume the null token.
            notNull = in.peek() != JsonToken.NULL;
            if (fieldId == 118) {
                break;
            }
            if (fieldId == 164) {
                if (notNull) {
                    // A boolean token is stored as its text, so false becomes "false"; nextString
                    // also returns numbers as text.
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
            }
            if (fieldId == 386) {
                if (notNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        key = in.nextString();
                    } else {
                        key = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    key = null;
                    in.nextNull();
                }
                return;
            }
            if (fieldId == 491) {
                if (notNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        type = in.nextString();
                    } else {
                        type = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    type = null;
                    in.nextNull();
                }
                return;
            }
            in.skipValue();
            return;
        }
        // Reached only for field id 118; title gets the same handling of strings, booleans and
        // null as the other fields.
        if (notNull) {
            if (in.peek() != JsonToken.BOOLEAN) {
                title = in.nextString();
            } else {
                title = Boolean.toString(in.nextBoolean());
            }
        } else {
            title = null;
            in.nextNull();
        }
    }

    public void toJson(Gson gson, JsonWriter out, IndexWriter indexWriter) throws IOException {
        out.beginObject();
        toJsonBody(gson, out, indexWriter);
        out.endObject();
    }

    /**
     * Writes id, key, title and type under 164, 386, 118 and 491, the same ids fromJsonField
     * dispatches on.
     */
    protected void toJsonBody(Gson gson, JsonWriter out, IndexWriter indexWriter) throws IOException {
        if ((Object) this != id) {
            indexWriter.writeName(out, 164);
            out.value(id);
        }
        if ((Object) this != key) {
            indexWriter.writeName(out, 386);
            out.value(key);
        }
        if ((Object) this != title) {
            indexWriter.writeName(out, 118);
            out.value(title);
        }
        if ((Object) this != type) {
            indexWriter.writeName(out, 491);
            out.value(type);
        }
    }

}
