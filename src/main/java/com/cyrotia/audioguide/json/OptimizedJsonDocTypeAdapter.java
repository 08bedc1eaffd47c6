package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

/**
 * Adapter for JsonDoc that delegates field encoding to JsonDoc.fromJson and toJson.
 */
public class OptimizedJsonDocTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedJsonDocTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		Object obj = null;
		if(in.peek() == JsonToken.NULL){
			in.skipValue();
		}else{
		obj = new JsonDoc();
		((JsonDoc)obj).fromJson(gson,in,optimizedJsonReader);
		}
		return (JsonDoc) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		if(value == null){
			out.nullValue();
		}else{
			((JsonDoc)value).toJson(gson,out,optimizedJsonWriter);
		}
	}

}
