/*
 * Stores MapCluster.TYPE constants as numeric ids instead of names. Reading gets an id from
 * FieldIdReader.selectValue and maps it to a constant, and writing maps the constant to an id
 * passed to IndexWriter.writeValue. The two switch tables must stay paired: 255 for high and 117
 * for medium.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedMapCluster$TYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

	private Gson gson;
	private FieldIdReader optimizedJsonReader;
	private IndexWriter optimizedJsonWriter;

	public OptimizedMapCluster$TYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	// Enum constants are stored as numeric ids; unknown ids read as null.
	@Override
	public Object read(JsonReader in) throws IOException {
		switch(optimizedJsonReader.selectValue(in)){
				case 255: return (MapCluster.TYPE) MapCluster.TYPE.high;
				case 117: return (MapCluster.TYPE) MapCluster.TYPE.medium;
			default : 
			return (MapCluster.TYPE) null;
		}
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// A Java null is written as JSON null. Otherwise high is written as 255 and medium as 117,
		// and any other constant is written as -1.
		if(value == null){
			out.nullValue();
		}else{
			int id;
			if(value == MapCluster.TYPE.high)id=255;
			else if(value == MapCluster.TYPE.medium)id=117;
			else id=-1;
			optimizedJsonWriter.writeValue(out,id);
		}
	}

}
