package app.gson.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Finds the Gson adapter for a field. For a declared class, a non-null value of another class is
 * written by the adapter of its own class, as Gson does for reflected fields: unless that adapter
 * is only reflective while the declared class has its own.
 */
public final class AdapterLookup {

    private AdapterLookup() {
    }

    @SuppressWarnings("unchecked")
    public static <T> TypeAdapter<T> adapterFor(Gson gson, Class<T> type, Object value) {
        TypeAdapter<T> declared = gson.getAdapter(type);
        if (value != null && value.getClass() != type && !type.isPrimitive() && !type.isEnum()) {
            TypeAdapter<T> runtime = (TypeAdapter<T>) (TypeAdapter) gson.getAdapter(value.getClass());
            if (!(runtime instanceof ReflectiveTypeAdapterFactory.Adapter) || declared instanceof ReflectiveTypeAdapterFactory.Adapter) {
                return runtime;
            }
        }
        return declared;
    }

    public static <T> TypeAdapter<T> adapterFor(Gson gson, TypeToken<T> type, Object value) {
        return gson.getAdapter(type);
    }
}
