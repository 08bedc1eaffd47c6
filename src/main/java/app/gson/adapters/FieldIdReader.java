package app.gson.adapters;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Reads the next JSON property name or string value and returns its index in the shared table,
 * or -1 when the text is not listed.
 */
public interface FieldIdReader {
    int selectName(JsonReader reader) throws IOException;
    int selectValue(JsonReader reader) throws IOException;
}
