/*
 * Converts MapArea objects to and from JSON for Gson. Reading builds an empty MapArea and lets its
 * fromJson fill it from the stream using the FieldIdReader. Writing lets toJson emit it through
 * the IndexWriter, and null maps to JSON null both ways.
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

public class OptimizedMapAreaTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedMapAreaTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		Object obj = null;
		// On a JSON null the token is consumed with skipValue, so the next read starts at the
		// following value.
		if(in.peek() == JsonToken.NULL){
			in.skipValue();
		}else{
		obj = new MapArea();
		((MapArea)obj).fromJson(gson,in,optimizedJsonReader);
		}
		return (MapArea) obj;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		if(value == null){
			out.nullValue();
		}else{
			((MapArea)value).toJson(gson,out,optimizedJsonWriter);
		}
	}

}
