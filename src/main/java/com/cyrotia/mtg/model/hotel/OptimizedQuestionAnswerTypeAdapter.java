/*
 * Bridges Gson's TypeAdapter interface to QuestionAnswer's own fromJson and toJson. read creates a
 * new QuestionAnswer per value and write delegates to the given instance. The Gson instance,
 * FieldIdReader and IndexWriter passed to the constructor are held for the adapter's life and
 * handed to every call.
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

/********** Optimized TypeAdapter for Type [QuestionAnswer] **********/
public class OptimizedQuestionAnswerTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;


    public OptimizedQuestionAnswerTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // The null token is consumed before returning null, so the next read starts at the
        // following value.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        QuestionAnswer obj = new QuestionAnswer();
        obj.fromJson(gson, reader, optimizedJsonReader);
        return obj;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        // Mirrors read: a null reference becomes JSON null, so null round-trips as null.
        if (obj == null) {
            writer.nullValue();
            return;
        }
        QuestionAnswer value = (QuestionAnswer) obj;
        value.toJson(gson, writer, optimizedJsonWriter);
    }

}
