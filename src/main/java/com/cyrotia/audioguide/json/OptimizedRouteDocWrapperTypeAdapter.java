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
 * Adapter for RouteDocWrapper that delegates field encoding to RouteDocWrapper.fromJson$110 and toJson$110.
 */
public class OptimizedRouteDocWrapperTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedRouteDocWrapperTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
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
		obj = new RouteDocWrapper();
		((RouteDocWrapper)obj).fromJson$110(gson,in,optimizedJsonReader);
		}
		return (RouteDocWrapper) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		if(value == null){
			out.nullValue();
		}else{
			((RouteDocWrapper)value).toJson$110(gson,out,optimizedJsonWriter);
		}
	}

}
