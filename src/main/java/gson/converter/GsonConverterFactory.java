/*
 * Retrofit converter factory that turns request values into JSON bodies and JSON response bodies
 * into objects, both through the Gson instance given to create. For each declared type it asks
 * Gson for a TypeAdapter and wraps it in a request or response converter. The annotations are not
 * consulted and null is never returned, so it accepts any type it is asked about.
 */
package gson.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {

	private final Gson gson;

	private GsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	public static GsonConverterFactory create(final Gson gson) {
		// Rejects null at once rather than failing on the first conversion.
		if (gson == null)
			throw new NullPointerException("gson == null");
		return new GsonConverterFactory(gson);
	}

	@Override
	public final Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
		final TypeAdapter<?> adapter =
			gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter(gson, adapter);
	}

	@Override
    public final Converter<?, RequestBody> requestBodyConverter(final Type type, final Annotation[] parameterAnnotations, final Annotation[] methodAnnotations, final Retrofit retrofit) {
        final TypeAdapter<?> adapter =
                gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter(gson, adapter);
    }
	
}
