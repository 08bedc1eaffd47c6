/*
 * Serializes a value to JSON with a Gson TypeAdapter and wraps the bytes in a RequestBody typed
 * application/json with UTF-8.
 */
package gson.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

	private static final MediaType mediaType = MediaType.get("application/json; charset=UTF-8");

	private static final Charset utf8 = Charset.forName("UTF-8");

	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final RequestBody convert(T value) throws IOException {
		Buffer buffer = new Buffer();
		// output stream writing into the buffer
		Writer writer = new OutputStreamWriter(buffer.outputStream(), utf8);
		// Using gson.newJsonWriter applies the Gson instance's writer settings, such as null
		// serialization and HTML escaping.
		JsonWriter jsonWriter = gson.newJsonWriter(writer);

		adapter.write(jsonWriter, value);
		// Closing flushes the characters still held by the OutputStreamWriter into the buffer;
		// reading the buffer before this could miss the end of the JSON.
		jsonWriter.close();

		return RequestBody.create(mediaType, buffer.readByteString());
	}

}
