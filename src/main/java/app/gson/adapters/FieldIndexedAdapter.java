package app.gson.adapters;

/**
 * Marks a TypeAdapter that reads and writes names and values through the shared index table.
 */
public interface FieldIndexedAdapter {
}
