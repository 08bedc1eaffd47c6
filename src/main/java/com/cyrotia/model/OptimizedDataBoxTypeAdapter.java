/*
 * Reads and writes DataBox values for Gson through DataBox's own fromJson and toJson. Each call
 * passes the Gson instance and the field-id reader and writer captured by the constructor, so
 * nested types use the same id mapping.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedDataBoxTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {


	public OptimizedDataBoxTypeAdapter (Gson g, FieldIdReader oojr, IndexWriter oojw) {
		this.gson= g;
		this.optimizedJsonReader= oojr;
		this.optimizedJsonWriter= oojw;
	}

	@Override
	public Object read (JsonReader opjr) throws IOException {
		// skipValue consumes the JSON null, so the caller continues at the next token.
		if (JsonToken.NULL == opjr.peek()) {
			opjr.skipValue();
			return null;
		}
		DataBox thisObj= new DataBox();
		thisObj.fromJson(this.gson, opjr, optimizedJsonReader);
		return thisObj;
	}

	@Override
	public void write (JsonWriter opjw, Object o) throws IOException {
		if (o == null) {
			opjw.nullValue();
			return;
		}
		// Any non-null object that isn't a DataBox fails here with ClassCastException.
		final DataBox value= (DataBox) o;
		value.toJson(this.gson, opjw, optimizedJsonWriter);
	}

	private Gson gson;

	private FieldIdReader optimizedJsonReader;

	private IndexWriter optimizedJsonWriter;

}
