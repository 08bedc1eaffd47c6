/*
 * Describes one named form parameter: a list of values, an optional list of formats and a PTYPE
 * kind. It serializes the same way as Contact. toJson writes each property under a numeric name id
 * through an IndexWriter, and fromJson maps each name back through a FieldIdReader into
 * fromJsonField. The FNAME and RESPVAL enums are declared here, but this class's own fields and
 * methods do not refer to them.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FrmParam
{
	public enum FNAME
	{
		user_mobile
			, user_birth
			, user_fname
			, user_lname
			, ticket_user
			, ticket_pass
			, htl_start
			, htl_end
			, htl_room
			, sms_code
	}

	public enum RESPVAL
	{
		regexp_string
	}

	public enum PTYPE
	{
		pub, admin
	}

	private String			name;
	private List<String>	values;
	private List<String>	format;
	private PTYPE			ptype;


	public FrmParam()
	{
	}

	/**
	 * Keeps the list passed in, not a copy, so later changes the caller makes to it show through
	 * getValues. ptype and format stay null.
	 */
	public FrmParam(String name, List<String> values)
	{
		this.name = name;
		this.values = values;
	}

	/**
	 * Unlike getValues, this returns null when no format was set or read.
	 */
	public List<String> getFormat()
	{
		return format;
	}

	public String getName()
	{
		return name;
	}

	public PTYPE getPtype()
	{
		return ptype;
	}

	/**
	 * Replaces a null list with an empty one, so the result is never null and items added to it
	 * stay on this object.
	 */
	public List<String> getValues()
	{
		if (values == null)
			values = new ArrayList<String>();

		return values;
	}

	public void setFormat(List<String> format)
	{
		this.format = format;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPtype(PTYPE ptype)
	{
		this.ptype = ptype;
	}

	public void setValues(List<String> values)
	{
		this.values = values;
	}

	// BEGIN Optimized code

	public void toJson(Gson gson, JsonWriter writer, IndexWriter index)
		throws IOException
	{
		writer.beginObject();

		toJsonBody(gson, writer, index);

		writer.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter index)
		throws IOException
	{
		// Properties are written as ptype under 297, name under 437, values under 598 and format
		// under 576; the reader accepts them in any order.
		if ((Object) this != ptype)
		{
			index.writeName(writer, 297);
			AdapterLookup.adapterFor(gson, PTYPE.class, ptype).write(writer, ptype);
		}

		if ((Object) this != name)
		{
			index.writeName(writer, 437);
			writer.value(name);
		}

		if (this != values)
		{
			index.writeName(writer, 598);
			AdapterLookup.adapterFor(gson, new FrmParamvaluesTypeToken(), values).write(writer, values);
		}

		if (this != format)
		{
			index.writeName(writer, 576);
			AdapterLookup.adapterFor(gson, new FrmParamformatTypeToken(), format).write(writer, format);
		}
	}

	public void fromJson(Gson gson, JsonReader reader, FieldIdReader optimizedReader)
		throws IOException
	{
		reader.beginObject();

		while (reader.hasNext())
			fromJsonField(gson, reader, optimizedReader.selectName(reader));
		reader.endObject();
	}

	protected void fromJsonField(Gson gson, JsonReader reader, int id)
		throws IOException
	{
		// A JSON null clears the matching field and is consumed with nextNull.
		final boolean has_value = (reader.peek() != JsonToken.NULL);

		switch (id)
		{
			case 297:
				if (has_value)
					this.ptype = gson.getAdapter(PTYPE.class).read(reader);
				else
				{
					this.ptype = null;
					reader.nextNull();
				}
				return;

			case 437:
				if (has_value)
				{
					// A boolean is stored as "true" or "false", and a number is taken through
					// nextString as text.
					if (reader.peek() != JsonToken.BOOLEAN)
						this.name = reader.nextString();
					else
						this.name = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.name = null;
					reader.nextNull();
				}
				return;

			case 598:
				if (has_value)
					this.values =
						(List<String>) gson.getAdapter(new FrmParamvaluesTypeToken()).read(
							reader);
				else
				{
					this.values = null;
					reader.nextNull();
				}
				return;

			case 576:
				if (has_value)
					this.format =
						(List<String>) gson.getAdapter(new FrmParamformatTypeToken()).read(
							reader);
				else
				{
					this.format = null;
					reader.nextNull();
				}
				return;

			// An id with no case here is skipped together with its whole value.
			default:
				reader.skipValue();
				return;
		}
	}

	// END Optimized code
}
