/*
 * Holds a distance as a whole number of meters plus an optional display string, and reads and
 * writes itself as a JSON object through Gson's streaming reader and writer. fromJson opens the
 * object and passes each entry to fromJsonField, which branches on the numeric id that
 * FieldIdReader selects for the entry's name. toJson wraps toJsonBody the same way, and
 * IndexWriter writes the names for the same ids, so both directions must agree on them for a round
 * trip to restore both fields.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class Distance {

	private String	humanReadable;
	/**
	 * distance in METERS
	 */
	private int		inMeters;

	public Distance() {
	}

	public Distance(int inMeters, String humanReadable) {
		this.inMeters = inMeters;
		this.humanReadable = humanReadable;
	}

	/**
	 * Expects the reader to sit at the start of an object. Entries may arrive in any order, and
	 * fields absent from the input keep their current values.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIds) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			int id = fieldIds.selectName(reader);
			fromJsonField(gson, reader, id);
		}
		reader.endObject();
	}

	protected void fromJsonField(Gson gson, JsonReader reader, int id) throws IOException {
		// Peeked once before the switch so each case can consume a JSON null with nextNull instead
		// of failing on a typed read.
		boolean					isNotNull = reader.peek() != JsonToken.NULL;
		switch (id) {
			case 9 :
				if (isNotNull) {
					// A JSON boolean is accepted as text, so true is stored as the string "true".
					if (reader.peek() != JsonToken.BOOLEAN) {
						humanReadable = reader.nextString();
					} else {
						humanReadable = Boolean.toString(reader.nextBoolean());
					}
				} else {
					humanReadable = null;
					reader.nextNull();
				}
				break;
			case 148 :
				if (isNotNull) {
					try {
						inMeters = reader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					// A null meter count leaves inMeters unchanged, which is 0 on a freshly
					// constructed instance.
					reader.nextNull();
				}
				break;
			default :
				// Ids with no case are skipped whole, including nested values, so unknown entries
				// do not stop the parse.
				reader.skipValue();
				break;
		}
	}

	/**
	 * @return the humanReadable
	 */
	public String getHumanReadable() {
		return this.humanReadable;
	}

	/**
	 * @return the inMeters
	 */
	public int getInMeters() {
		return this.inMeters;
	}

	/**
	 * @param humanReadable
	 *          the humanReadable to set
	 */
	public void setHumanReadable(String humanReadable) {
		this.humanReadable = humanReadable;
	}

	/**
	 * @param inMeters
	 *          the inMeters to set
	 */
	public void setInMeters(int inMeters) {
		this.inMeters = inMeters;
	}

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		// Meters are always written first, under the same id that fromJsonField reads them from.
		indexWriter.writeName(writer, 148);
		writer.value(Integer.valueOf(inMeters));

		if ((Object) this != humanReadable) {
			indexWriter.writeName(writer, 9);
			writer.value(humanReadable);
		}
	}
}
