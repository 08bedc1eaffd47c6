package gson.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import e.aa;
import e.ac;

import h.e_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Resolves a Gson TypeAdapter for each declared type and wraps it in the matching request or
 * response converter.
 */
public final class GsonConverterFactory extends e_2.a_2 {

	private final Gson gson;

	private GsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	/**
	 * Rejects null here, so a missing Gson fails at setup rather than on the first conversion.
	 */
	public static GsonConverterFactory create(final Gson gson) {
		if (gson == null)
			throw new NullPointerException("gson == null");
		return new GsonConverterFactory(gson);
	}

	@Override
	public final e_2<ac, ?> a(final Type type, final Annotation[] annotations) {
		final TypeAdapter<?> adapter =
			gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter(gson, adapter);
	}

	@Override
    public final e_2<?, aa> a(final Type type) {
        final TypeAdapter<?> adapter =
                gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter(gson, adapter);
    }
	
}
