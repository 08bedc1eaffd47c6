package app.gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Finds the Gson adapter for a field. For a declared class, a non-null value of another class is
 * written by the adapter of its own class, so subclasses keep their fields.
 */
public final class AdapterLookup {

    private AdapterLookup() {
    }

    @SuppressWarnings("unchecked")
    public static <T> TypeAdapter<T> adapterFor(Gson gson, Class<T> type, Object value) {
        if (value != null && value.getClass() != type && !type.isPrimitive() && !type.isEnum()) {
            return (TypeAdapter<T>) (TypeAdapter) gson.getAdapter(value.getClass());
        }
        return gson.getAdapter(type);
    }

    public static <T> TypeAdapter<T> adapterFor(Gson gson, TypeToken<T> type, Object value) {
        return gson.getAdapter(type);
    }
}
