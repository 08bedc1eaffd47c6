/*
 * Gson TypeAdapter that reads and writes QuestionItem values by handing each one to the item's own
 * fromJson or toJson. It passes along the Gson instance, the FieldIdReader that maps incoming
 * member names to integer field ids, and the IndexWriter that writes names for field ids. JSON
 * null and a null item map to each other in both directions.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedQuestionItemTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedQuestionItemTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // The null token is consumed here because QuestionItem.fromJson starts by expecting an
        // object.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return null;
        }
        QuestionItem ret = new QuestionItem();
        ret.fromJson(gson, in, optimizedJsonReader);
        return ret;
    }

    @Override
    public void write(JsonWriter out, Object val) throws IOException {
        if (val == null) {
            out.nullValue();
            return;
        }
        ((QuestionItem)val).toJson(gson, out, optimizedJsonWriter);
    }

}
