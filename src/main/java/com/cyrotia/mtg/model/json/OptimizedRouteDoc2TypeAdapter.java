package com.cyrotia.mtg.model.json;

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
 * Adapter for RouteDoc2 that delegates field encoding to RouteDoc2.fromJson$36 and toJson$36.
 */
public class OptimizedRouteDoc2TypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedRouteDoc2TypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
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
		obj = new RouteDoc2();
		((RouteDoc2)obj).fromJson$36(gson,in,optimizedJsonReader);
		}
		return (RouteDoc2) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		if(value == null){
			out.nullValue();
		}else{
			((RouteDoc2)value).toJson$36(gson,out,optimizedJsonWriter);
		}
	}

}
