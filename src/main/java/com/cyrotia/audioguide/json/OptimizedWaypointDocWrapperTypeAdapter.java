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
 * Adapter for WaypointDocWrapper that delegates field encoding to WaypointDocWrapper.fromJson$134 and toJson$134.
 */
public class OptimizedWaypointDocWrapperTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedWaypointDocWrapperTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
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
		obj = new WaypointDocWrapper();
		((WaypointDocWrapper)obj).fromJson$134(gson,in,optimizedJsonReader);
		}
		return (WaypointDocWrapper) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		if(value == null){
			out.nullValue();
		}else{
			((WaypointDocWrapper)value).toJson$134(gson,out,optimizedJsonWriter);
		}
	}

}
