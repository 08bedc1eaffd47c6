/*
 * Parses a response body into a value with a Gson TypeAdapter, reading the body as characters
 * through Gson's JsonReader.
 */
package gson.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;
import java.io.Reader;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T convert(ResponseBody value) throws IOException {
		Gson gson = this.gson;
		// the body's reader, created once and kept on the body
		Reader in = value.charStream();
		JsonReader jsonReader = gson.newJsonReader(in);
		// The body is closed in finally, so it is released whether parsing succeeds or throws.
		try { return adapter.read(jsonReader); } 
		finally { value.close(); }
	}

}
