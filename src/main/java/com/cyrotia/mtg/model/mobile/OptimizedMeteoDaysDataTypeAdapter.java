/*
 * Converts MeteoDaysData objects to and from JSON for Gson. The adapter only creates the object
 * and handles null. The object's fromJson and toJson do the field encoding, using the Gson,
 * FieldIdReader and IndexWriter stored at construction.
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

public class OptimizedMeteoDaysDataTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedMeteoDaysDataTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		Object obj = null;
		// A JSON null is consumed so the stream advances, and no MeteoDaysData is created.
		if(in.peek() == JsonToken.NULL){
			in.skipValue();
		}else{
		obj = new MeteoDaysData();
		((MeteoDaysData)obj).fromJson(gson,in,optimizedJsonReader);
		}
		return (MeteoDaysData) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// A Java null becomes JSON null. Any other value is cast to MeteoDaysData, so a value of
		// another type throws ClassCastException.
		if(value == null){
			out.nullValue();
		}else{
			((MeteoDaysData)value).toJson(gson,out,optimizedJsonWriter);
		}
	}

}
