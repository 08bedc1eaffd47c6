package gson.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import e.ac;
import e.u;

import h.e_2;

import java.io.IOException;
import java.io.Reader;

/**
 * Decodes a body into the adapter's type.
 */
final class GsonResponseBodyConverter<T> implements e_2 {

	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object a(Object obj) throws IOException {
		ac value = (ac)obj;
		Gson gson = this.gson;
		Reader in = value.a;
		if (in == null) {
			// create the body reader once and keep it on the body
			u contentType = value.a();
			in = new ac.a_2(value.d(), contentType != null ? contentType.a(e.a.c_2.e_4) : e.a.c_2.e_4);
			value.a = in;
		}
		JsonReader jsonReader = gson.newJsonReader(in);
		// The body is closed in every case, including when the adapter throws on malformed JSON.
		try { return adapter.read(jsonReader); } 
		finally { value.close(); }
	}

}
