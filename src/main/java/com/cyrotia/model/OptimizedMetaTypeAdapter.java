/*
 * Converts Meta constants to and from integer ids. read maps the int returned by
 * FieldIdReader.selectValue to a constant, and write passes a constant's int to
 * IndexWriter.writeValue.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedMetaTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {


	public OptimizedMetaTypeAdapter (Gson g, FieldIdReader oojr, IndexWriter oojw) {
		this.gson= g;
		this.optimizedJsonReader= oojr;
		this.optimizedJsonWriter= oojw;
	}

	@Override
	public Object read (JsonReader opjr) throws IOException {
		// Ids 122, 254, 546 and 347 map to duration, pauses, width and height; any other id gives
		// null.
		final int fId= optimizedJsonReader.selectValue(opjr);
		switch (fId) {
			case 122:
				return Meta.duration;
			case 254:
				return Meta.pauses;
			case 546:
				return Meta.width;
			case 347:
				return Meta.height;
			default:
				return null;
		}
	}

	@Override
	public void write (JsonWriter opjw, Object o) throws IOException {
		if (o == null) {
			opjw.nullValue();
			return;
		}
		// width, for example, is written as 546, which read turns back into width; any other value
		// is passed as -1.
		optimizedJsonWriter.writeValue(opjw, o == Meta.duration ? 122 : o == Meta.pauses ? 254 : o == Meta.width ? 546 : o == Meta.height ? 347 : -1);
	}

	private Gson gson;

	private FieldIdReader optimizedJsonReader;

	private IndexWriter optimizedJsonWriter;

}
