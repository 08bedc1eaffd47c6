/*
 * Declares callbacks that write a JSON name or value, chosen by an integer index, to a Gson
 * JsonWriter.
 */
package app.gson.adapters;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public interface IndexWriter {
    void writeName(JsonWriter out,int index) throws IOException;
    void writeValue(JsonWriter out,int index) throws IOException;
}
