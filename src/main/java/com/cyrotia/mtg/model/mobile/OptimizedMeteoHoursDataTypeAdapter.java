/*
 * Converts MeteoHoursData objects to and from JSON for Gson. An empty instance is created on read
 * and filled by its fromJson through the FieldIdReader, and write calls toJson with the
 * IndexWriter. Null is handled here, so those methods see only non-null values.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedMeteoHoursDataTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedMeteoHoursDataTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		Object obj = null;
		// skipValue consumes the null token so the reader is left at the next value, and null is
		// returned.
		if(in.peek() == JsonToken.NULL){
			in.skipValue();
		}else{
		obj = new MeteoHoursData();
		((MeteoHoursData)obj).fromJson(gson,in,optimizedJsonReader);
		}
		return (MeteoHoursData) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// Any non-null value must be a MeteoHoursData, or the cast throws ClassCastException.
		if(value == null){
			out.nullValue();
		}else{
			((MeteoHoursData)value).toJson(gson,out,optimizedJsonWriter);
		}
	}

}
