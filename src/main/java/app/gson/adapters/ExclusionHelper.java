package app.gson.adapters;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes names and values by their index in the shared table that ChatRoom reads with. An index
 * of -1 (a constant the adapter does not list) is written as JSON null.
 */
public final class ExclusionHelper implements IndexWriter {

    private static final String[] names = ChatRoom.nameTable();

    @Override
    public void writeName(JsonWriter out, int index) throws IOException {
        out.name(names[index]);
    }

    @Override
    public void writeValue(JsonWriter out, int index) throws IOException {
        if (index < 0) {
            out.nullValue();
        } else {
            out.value(names[index]);
        }
    }
}
