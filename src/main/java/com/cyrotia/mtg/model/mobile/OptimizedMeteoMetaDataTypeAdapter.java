/*
 * Converts MeteoMetaData objects to and from JSON for Gson. Field encoding is delegated to
 * MeteoMetaData's own fromJson and toJson, which receive the stream, the shared Gson instance, and
 * the FieldIdReader or IndexWriter passed to the constructor. JSON null and Java null map to each
 * other.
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

public class OptimizedMeteoMetaDataTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedMeteoMetaDataTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		Object obj = null;
		// A null token is skipped instead of parsed, so read returns null and creates no
		// MeteoMetaData.
		if(in.peek() == JsonToken.NULL){
			in.skipValue();
		}else{
		obj = new MeteoMetaData();
		((MeteoMetaData)obj).fromJson(gson,in,optimizedJsonReader);
		}
		return (MeteoMetaData) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// A null value is written as a JSON null. Only MeteoMetaData instances pass the cast in
		// the other branch.
		if(value == null){
			out.nullValue();
		}else{
			((MeteoMetaData)value).toJson(gson,out,optimizedJsonWriter);
		}
	}

}
