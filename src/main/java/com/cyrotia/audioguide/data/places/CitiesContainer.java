/*
 * Holds a list of cities plus an integer, and reads and writes them as a JSON object whose keys
 * are mapped to numeric field ids by FieldIdReader and IndexWriter. fromJson loops over the keys
 * and lets fromJsonField fill each field; toJson wraps toJsonBody in an object.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public class CitiesContainer {

	@Expose
	private List<City> list = null;
	@Expose
	private Integer rez;

	public CitiesContainer() {
	}

	public void fromJson(final Gson gson, final JsonReader jsonReader, final FieldIdReader fieldIdReader) throws IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			// Key order in the input does not matter, since each key is dispatched by its id
			// alone.
			final int index = fieldIdReader.selectName(jsonReader);
			fromJsonField(gson, jsonReader, index);
		}
		jsonReader.endObject();
	}

	protected void fromJsonField(final Gson gson, final JsonReader jsonReader, final int index) throws IOException {
		// A JSON null sets the field to null and must still be consumed with nextNull so the
		// reader moves on to the next key.
		final boolean isNotNull = jsonReader.peek() != JsonToken.NULL;
		switch (index) {

			case 100:
				if (isNotNull) {
					list = (java.util.List<City>)
							gson.getAdapter(new CitiesContainerlistTypeToken()).read(jsonReader);
				} else {
					list = null;
					jsonReader.nextNull();
				}
				break;

			case 95:
				if (isNotNull) {
					rez = (java.lang.Integer)
							gson.getAdapter(Integer.class).read(jsonReader);
				} else {
					rez = null;
					jsonReader.nextNull();
				}
				break;

			// Unknown ids are skipped so extra keys in the input do not stop parsing.
			default:
				jsonReader.skipValue();
				break;
		}
	}

	public List<City> getList() { 
		return list; 
	}
	public void setList(final List<City> list) { 
		this.list = list; 
	}

	public Integer getRez() { 
		return rez; 
	}
	public void setRez(final Integer rez) { 
		this.rez = rez; 
	}


	public void toJson(final Gson gson, final JsonWriter jsonWriter, final IndexWriter indexWriter) throws IOException {
		jsonWriter.beginObject();
		toJsonBody(gson, jsonWriter,indexWriter);
		jsonWriter.endObject();
	}

	/**
	 * Writes rez under id 95 before list under id 100, the same ids fromJsonField reads; changing
	 * an id on one side only breaks round trips.
	 */
	protected void toJsonBody(final Gson gson, final JsonWriter jsonWriter, final IndexWriter jsonIndexWriter) throws IOException {
		if ((Object) this != rez) {
			jsonIndexWriter.writeName(jsonWriter , 95);
			AdapterLookup.adapterFor(gson, Integer.class, rez).write(jsonWriter, rez);
		}

		if ((Object) this != list) {
			jsonIndexWriter.writeName(jsonWriter , 100);
			AdapterLookup.adapterFor(gson, new CitiesContainerlistTypeToken(), list).write(jsonWriter, list);
		}
	}

}
