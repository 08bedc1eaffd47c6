/*
 * Converts FileStatus constants to and from integer ids. read maps the int from
 * FieldIdReader.selectValue to a constant, and write sends a constant's int to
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

public class OptimizedFileStatusTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {


	public OptimizedFileStatusTypeAdapter (Gson g, FieldIdReader oojr, IndexWriter oojw) {
		this.gson= g;
		this.optimizedJsonReader= oojr;
		this.optimizedJsonWriter= oojw;
	}

	@Override
	public Object read (JsonReader opjr) throws IOException {
		// An id with no case returns null rather than throwing.
		final int fId= optimizedJsonReader.selectValue(opjr);
		switch (fId) {
			case 459:
				return FileStatus.CREATED;
			case 494:
				return FileStatus.FAILED;
			case 45:
				return FileStatus.COMPLETED;
			case 289:
				return FileStatus.UPLOADED;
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
		// The chain tests constants in a different order from read's switch, but the pairs agree:
		// COMPLETED is written as 45, and 45 reads back as COMPLETED. Anything else is passed as
		// -1.
		optimizedJsonWriter.writeValue(opjw, o == FileStatus.CREATED ? 459 : o == FileStatus.COMPLETED ? 45 : o == FileStatus.FAILED ? 494 : o == FileStatus.UPLOADED ? 289 : -1);
	}

	private Gson gson;

	private FieldIdReader optimizedJsonReader;

	private IndexWriter optimizedJsonWriter;

}
