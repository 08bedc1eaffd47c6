/*
 * Converts FileTarget constants to and from integer ids. read maps the int from
 * FieldIdReader.selectValue to a constant, and write hands a constant's int to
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

public class OptimizedFileTargetTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {


	public OptimizedFileTargetTypeAdapter (Gson g, FieldIdReader oojr, IndexWriter oojw) {
		this.gson= g;
		this.optimizedJsonReader= oojr;
		this.optimizedJsonWriter= oojw;
	}

	@Override
	public Object read (JsonReader opjr) throws IOException {
		// Five ids map to the five constants listed; any other id returns null.
		final int fId= optimizedJsonReader.selectValue(opjr);
		switch (fId) {
			case 134:
				return FileTarget.mobile;
			case 446:
				return FileTarget.full;
			case 616:
				return FileTarget.original;
			case 522:
				return FileTarget.thumb;
			case 158:
				return FileTarget.tablet;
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
		// The pairs match read's switch even though the order differs: thumb is written as 522,
		// and 522 reads back as thumb. A value matching none of the five is passed as -1.
		optimizedJsonWriter.writeValue(opjw, o == FileTarget.tablet ? 158 : o == FileTarget.original ? 616 : o == FileTarget.thumb ? 522 : o == FileTarget.mobile ? 134 : o == FileTarget.full ? 446 : -1);
	}

	private Gson gson;

	private FieldIdReader optimizedJsonReader;

	private IndexWriter optimizedJsonWriter;

}
