/*
 * Gson adapter that turns HotelDAO objects to and from JSON through a field-id reader and an index
 * writer supplied at construction. A JSON null reads as a Java null, and a null value is written
 * as a JSON null. Any other value is handled by HotelDAO's own readJson and writeJson, using the
 * shared Gson instance.
 */
package com.cyrotia.audioguide.data.sqllite;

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
 * Gson type adapter for HotelDAO that reads and writes it through the optimized JSON reader and writer.
 */
public class OptimizedHotelDAOTypeAdapter extends TypeAdapter implements FieldIndexedAdapter 
{

	/**
	 * Passed on to HotelDAO so it can handle its nested values.
	 */
	private Gson gson;
	private FieldIdReader optimizedJsonReader; 
	private IndexWriter optimizedJsonWriter;
	
	
	public OptimizedHotelDAOTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) 
	{
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}
	
	/* (non-Javadoc)
	 * @see com.google.gson.TypeAdapter#read(com.google.gson.stream.JsonReader)
	 */
	@Override
	public Object read(JsonReader in) throws IOException 
	{
		// The null token must be consumed so the reader moves past it before returning.
		if(in.peek() == JsonToken.NULL) 
		{
			in.skipValue();
			return(null);
		}
		
		// Each read makes a fresh HotelDAO, which readJson fills from the stream.
		HotelDAO dao = new HotelDAO();
		dao.readJson(gson, in, optimizedJsonReader);
		
		return(dao);
	}

	/* (non-Javadoc)
	 * @see com.google.gson.TypeAdapter#write(com.google.gson.stream.JsonWriter, java.lang.Object)
	 */
	@Override
	public void write(JsonWriter out, Object value) throws IOException 
	{
		// The adapter is raw, so a non-null value that is not a HotelDAO fails the cast below with
		// a ClassCastException.
		if(value == null)
		{
			out.nullValue();
			return;
		}

		((HotelDAO)value).writeJson(gson, out, optimizedJsonWriter);
	}	

}
