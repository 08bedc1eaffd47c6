/*
 * Converts Attachment.ATYPE constants to and from integer ids. read takes an int from
 * FieldIdReader.selectValue and maps it to a constant, and write maps the constant to its int for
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

public class OptimizedAttachment$ATYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {


	public OptimizedAttachment$ATYPETypeAdapter (Gson g, FieldIdReader oojr, IndexWriter oojw) {
		this.gson= g;
		this.optimizedJsonReader= oojr;
		this.optimizedJsonWriter= oojw;
	}

	@Override
	public Object read (JsonReader opjr) throws IOException {
		// Each id here must match the one write uses; an unmatched id returns null instead of
		// throwing.
		final int fId= optimizedJsonReader.selectValue(opjr);
		switch (fId) {
			case 214:
				return Attachment.ATYPE.FILE;
			case 205:
				return Attachment.ATYPE.URL;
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
		// FILE goes out as 214 and comes back as FILE; a value that matches neither constant is
		// passed as -1.
		optimizedJsonWriter.writeValue(opjw, o == Attachment.ATYPE.FILE ? 214 : o == Attachment.ATYPE.URL ? 205 : -1);
	}

	private Gson gson;

	private FieldIdReader optimizedJsonReader;

	private IndexWriter optimizedJsonWriter;

}
