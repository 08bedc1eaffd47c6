/*
 * Gson TypeAdapter that writes a Contact.PRN_TYPE as a numeric value id through an IndexWriter and
 * reads it back through a FieldIdReader. Both directions use the same fixed table; for example,
 * htl is written as 131 and 131 is read back as htl.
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

public class OptimizedContact$PRN_TYPETypeAdapter
	extends TypeAdapter
	implements FieldIndexedAdapter
{
	private Gson			gson;
	private FieldIdReader	optimizedJsonReader;
	private IndexWriter		optimizedJsonWriter;


	public OptimizedContact$PRN_TYPETypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter)
	{
		this.gson = gson;
		this.optimizedJsonReader = optimizedJsonReader;
		this.optimizedJsonWriter = optimizedJsonWriter;
	}

	@Override
	public void write(JsonWriter writer, Object prn_type)
		throws IOException
	{
		// A null constant is written as a JSON null and is never given an id.
		if (prn_type == null)
		{
			writer.nullValue();
			return;
		}

		// A constant missing from this chain gets -1. read has no case for -1, so such a value
		// comes back as null.
		optimizedJsonWriter.writeValue(writer,
			prn_type == Contact.PRN_TYPE.htl ? 131
				: prn_type == Contact.PRN_TYPE.prt ? 433
					: prn_type == Contact.PRN_TYPE.usr ? 257
						: prn_type == Contact.PRN_TYPE.buz ? 412
							: prn_type == Contact.PRN_TYPE.contract ? 510
								: prn_type == Contact.PRN_TYPE.poi ? 371 : -1);
	}

	@Override
	public Object read(JsonReader reader)
		throws IOException
	{
		// Any id outside the table, -1 included, yields null rather than an exception.
		final int id = optimizedJsonReader.selectValue(reader);

		switch (id)
		{
			case 433:
				return Contact.PRN_TYPE.prt;
			case 131:
				return Contact.PRN_TYPE.htl;
			case 257:
				return Contact.PRN_TYPE.usr;
			case 510:
				return Contact.PRN_TYPE.contract;
			case 371:
				return Contact.PRN_TYPE.poi;
			case 412:
				return Contact.PRN_TYPE.buz;
			default:
				return null;
		}
	}
}
