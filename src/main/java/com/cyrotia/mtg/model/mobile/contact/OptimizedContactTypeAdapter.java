/*
 * Gson TypeAdapter that hands Contact serialization over to Contact.toJson and Contact.fromJson.
 * It passes along its Gson instance and the IndexWriter and FieldIdReader it was built with. A
 * JSON null maps to a null Contact in both directions.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedContactTypeAdapter
	extends TypeAdapter
	implements FieldIndexedAdapter
{
	private Gson			gson;
	private FieldIdReader	optimizedJsonReader;
	private IndexWriter		optimizedJsonWriter;


	public OptimizedContactTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter)
	{
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public void write(JsonWriter writer, Object contact)
		throws IOException
	{
		if (contact == null)
		{
			writer.nullValue();
			return;
		}

		((Contact) contact).toJson(gson, writer, optimizedJsonWriter);
	}

	@Override
	public Object read(JsonReader reader)
		throws IOException
	{
		// The null token is consumed with skipValue before returning, so the reader stays in step
		// with the enclosing array or object.
		if (reader.peek() == JsonToken.NULL)
		{
			reader.skipValue();
			return null;
		}

		// A fresh Contact starts with status New and all other fields null; only properties
		// present in the input change it.
		Contact contact = new Contact();
		contact.fromJson(gson, reader, optimizedJsonReader);
		return contact;
	}

}
