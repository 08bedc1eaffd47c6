/*
 * Holds a duration as whole seconds plus an optional display string, and reads and writes itself
 * as a JSON object. Each entry is routed by the numeric id FieldIdReader picks for its name, and
 * toJson writes the same ids back through IndexWriter.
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

public class Duration {

  private String	humanReadable;
	/**
	 * duration in SECONDS
	 */
	private int			inSeconds;

	public Duration() {
	}

	public Duration(int inSeconds, String humanReadable) {
		this.inSeconds = inSeconds;
		this.humanReadable = humanReadable;
	}

	/**
	 * Expects the reader at the start of an object. Fields missing from the input keep their
	 * current values.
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
		// Checked before the switch so a JSON null is consumed with nextNull rather than a typed
		// read that would fail on it.
		boolean					isNotNull = reader.peek() != JsonToken.NULL;
		switch (id) {
			case 9 :
				if (isNotNull) {
					// A boolean token is stored as its text, for example "false".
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
			case 467 :
				if (isNotNull) {
					try {
						inSeconds = reader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					// A null leaves inSeconds unchanged.
					reader.nextNull();
				}
				break;
			default :
				// Unknown ids are skipped along with any nested content.
				reader.skipValue();
				break;
		}
	}

  public String getHumanReadable() {
  	return humanReadable;
  }

  public int getInSeconds() {
  	return inSeconds;
  }

  public void setHumanReadable(String humanReadable) {
  	this.humanReadable = humanReadable;
  }

  public void setInSeconds(int inSeconds) {
  	this.inSeconds = inSeconds;
  }

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		// The seconds value is written on every call, before the display string.
		indexWriter.writeName(writer, 467);
		writer.value(Integer.valueOf(inSeconds));

		if ((Object) this != humanReadable) {
			indexWriter.writeName(writer, 9);
			writer.value(humanReadable);
		}
	}
}
