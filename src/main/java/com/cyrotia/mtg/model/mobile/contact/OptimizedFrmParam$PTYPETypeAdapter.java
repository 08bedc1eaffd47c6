/*
 * Gson TypeAdapter that maps FrmParam.PTYPE constants to numeric value ids and back, with admin as
 * 454 and pub as 484 on both sides.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedFrmParam$PTYPETypeAdapter
	extends TypeAdapter
	implements FieldIndexedAdapter
{
	private Gson			gson;
	private FieldIdReader	optimizedJsonReader;
	private IndexWriter		optimizedJsonWriter;


	public OptimizedFrmParam$PTYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter)
	{
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public void write(JsonWriter writer, Object ptype)
		throws IOException
	{
		// A null PTYPE becomes a JSON null instead of an id.
		if (ptype == null)
		{
			writer.nullValue();
			return;
		}

		// Any constant other than admin and pub is written as -1.
		optimizedJsonWriter.writeValue(writer, ptype == FrmParam.PTYPE.admin ? 454
			: ptype == FrmParam.PTYPE.pub ? 484 : -1);
	}

	@Override
	public Object read(JsonReader reader)
		throws IOException
	{
		// Ids other than 484 and 454, -1 included, read back as null.
		final int id = optimizedJsonReader.selectValue(reader);

		switch (id)
		{
			case 484:
				return FrmParam.PTYPE.pub;
			case 454:
				return FrmParam.PTYPE.admin;
			default:
				return null;
		}
	}
}
