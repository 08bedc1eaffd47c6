/*
 * Holds a route with an id, a name and a list of Points, and exposes id and name through
 * ILabelledImage. The class converts itself to and from a JSON object whose property names are
 * integer ids, using the FieldIdReader for reading and the IndexWriter for writing. id and name
 * share ids 164 and 437 with Point. The points list is decoded through the Gson adapter for
 * List<Point>.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Model-POJO
 */
public class UserRoute implements ILabelledImage {

	private String id;
	private String name;
	/**
	 * The list starts empty for a route built in code, but a JSON null for id 252 replaces it with
	 * null, so getPoints can return null after a read.
	 */
	private List<Point> points = new ArrayList<>();
	
	public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader optimizedJsonReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			final int fieldId = optimizedJsonReader.selectName(reader);
			this.fromJsonField(gson, reader, fieldId);
		}
		reader.endObject();
	}
	
	protected void fromJsonField(final Gson gson, final JsonReader reader, final int fieldId) throws IOException {
		// Each case either decodes the non-null value or consumes the null, keeping the reader on
		// the next property name.
		final boolean peeked = reader.peek() != JsonToken.NULL;
		switch (fieldId) {
			
			case 164: {
				if (peeked) {
					// A JSON boolean is stored as its text, and a number is returned by nextString
					// as its text.
					if (reader.peek() != JsonToken.BOOLEAN) {
						this.id = reader.nextString();
					} else {
						this.id = Boolean.toString(reader.nextBoolean());
					}
				} else {
					this.id = null;
					reader.nextNull();
				}
				
				break;
			}
			
			case 252: {
				if (peeked) {
					// The type token resolves an adapter for List<Point>, which decodes each
					// element as a Point.
					this.points = (List) gson.getAdapter(new UserRoutepointsTypeToken()).read(reader);
				} else {
					this.points = null;
					reader.nextNull();
				}
				
				break;
			}
			
			case 437: {
				if (peeked) {
					if (reader.peek() != JsonToken.BOOLEAN) {
						this.name = reader.nextString();
					} else {
						this.name = Boolean.toString(reader.nextBoolean());
					}
				} else {
					this.name = null;
					reader.nextNull();
				}
				
				break;
			}
			
			default: {
				reader.skipValue();
				break;
			}
			
		}
	}
	
	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getImg() {
		return null;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	public List<Point> getPoints() {
		return this.points;
	}
	
	@Override
	public void setId(final String id) {
		this.id = id;
	}
	
	@Override
	public void setImg(final String img) {}
	
	@Override
	public void setName(final String name) {
		this.name = name;
	}
	
	public void setPoints(final List<Point> points) {
		this.points = points;
	}

	public void toJson(final Gson gson, final JsonWriter writer, final IndexWriter optimizedJsonWriter) throws IOException {
		writer.beginObject();
		this.toJsonBody(gson, writer, optimizedJsonWriter);
		writer.endObject();
	}
	
	protected void toJsonBody(final Gson gson, final JsonWriter writer, final IndexWriter optimizedJsonWriter) throws IOException {
		// Properties are written in the order id, name, points, and reading accepts them in any
		// order.
		if ((Object) this != this.id) {
			optimizedJsonWriter.writeName(writer, 164);
			writer.value(this.id);
		}
		
		if ((Object) this != this.name) {
			optimizedJsonWriter.writeName(writer, 437);
			writer.value(this.name);
		}
		
		// List
		if (this != this.points) {
			optimizedJsonWriter.writeName(writer, 252);
			
			{
				// This uses the same token type as the read side, so the points are written with
				// the List<Point> adapter.
				final TypeAdapter<List<Point>> __typeAdapter = AdapterLookup.adapterFor(gson, new UserRoutepointsTypeToken(), this.points);
				
				__typeAdapter.write(writer, this.points);
			}
		}
		
	}
}
