/*
 * Maps each ACTTYPE constant to a numeric value id and back, reading the id through a
 * FieldIdReader and writing it with an IndexWriter, so enum values travel as ids rather than
 * names. The two tables must stay in step, so that the id written for a constant is the one read
 * maps back to it.
 */
package com.cyrotia.model.ads;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedACTTYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedACTTYPETypeAdapter(final Gson gson, final FieldIdReader optimizedJsonReader, final IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(final JsonReader reader) throws IOException {
		int fieldId = optimizedJsonReader.selectValue(reader);
		// An id outside the seven listed cases yields null instead of an error.
		switch (fieldId) {
		case 615:
			return ACTTYPE.NEW_OFFER;
		case 43:
			return ACTTYPE.HAPPYHOUR;
		case 420:
			return ACTTYPE.ACTION2FOR1;
		case 581:
			return ACTTYPE.DISCOUNT;
		case 142:
			return ACTTYPE.ACTION;
		case 159:
			return ACTTYPE.GIFT;
		case 137:
			return ACTTYPE.ACTION3FOR2;
		default:
			return null;
		}
	}

	@Override
	public void write(final JsonWriter writer, final Object val) throws IOException {
		// A null value writes a JSON null rather than an id.
		if (val == null) {
			writer.nullValue();
		}
		else {
			Object value = val;
			// -1 is what gets written for any value that is not one of the seven constants
			// compared below.
			int typeId = -1;
			if (value == ACTTYPE.GIFT) {
				typeId = 159;
			}
			else if (value == ACTTYPE.NEW_OFFER) {
				typeId = 615;
			}
			else if (value == ACTTYPE.ACTION) {
				typeId = 142;
			}
			else if (value == ACTTYPE.ACTION2FOR1) {
				typeId = 420;
			}
			else if (value == ACTTYPE.ACTION3FOR2) {
				typeId = 137;
			}
			else if (value == ACTTYPE.HAPPYHOUR) {
				typeId = 43;
			}
			else if (value == ACTTYPE.DISCOUNT) {
				typeId = 581;
			}
			optimizedJsonWriter.writeValue(writer, typeId);
		}
	}
}
