package gson.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import e.aa;
import e.u;

import f.c_2;
import f.c_2$1;

import h.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Serializes a value as UTF-8 JSON through the adapter chosen for its declared type.
 */
final class GsonRequestBodyConverter<T> implements e_2 {

	/**
	 * Declares UTF-8, matching the charset the writer below encodes with.
	 */
	private static final u mediaType = u.a("application/json; charset=UTF-8");

	private static final Charset utf8 = Charset.forName("UTF-8");

	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Object a(Object value) throws IOException {
		c_2 buffer = new c_2();
		// output stream writing into the buffer
		Writer writer = new OutputStreamWriter(new c_2$1(buffer), utf8);
		JsonWriter jsonWriter = gson.newJsonWriter(writer);

		// Unchecked cast: a value of the wrong type fails inside the adapter, not here.
		adapter.write(jsonWriter, (T) value);
		// Closing flushes characters still held by the OutputStreamWriter into the buffer; reading
		// the buffer before this could lose the tail of the JSON.
		jsonWriter.close();

		return aa.a(mediaType, buffer.l());
	}

}
