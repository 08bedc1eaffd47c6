/*
 * Holds one latitude and longitude pair and reads and writes it as a JSON object whose property
 * names are integer ids. fromJson asks the FieldIdReader for each property's id and lets
 * fromJsonField decode that value. toJsonBody writes lat and then lng through the IndexWriter,
 * using the same ids, 263 and 507, that Point uses for its coordinates.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

/**
 * Model-POJO
 */
public class RouteWayPoint {

    public RouteWayPoint() {}

    /**
     * Both coordinates are boxed, so a JSON null is kept as null instead of becoming 0.
     */
    private Double lat;
    private Double lng;

    public RouteWayPoint(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * The reader must be positioned at an object start, and each property is handled as its id is
     * read.
     */
    public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader optimizedJsonReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			final int fieldId = optimizedJsonReader.selectName(reader);
			this.fromJsonField(gson, reader, fieldId);
		}
		reader.endObject();
	}
	
	protected void fromJsonField(final Gson gson, final JsonReader reader, final int fieldId) throws IOException {
		// Each case must consume exactly one value, either decoding it or calling nextNull, so the
		// reader stays aligned for the next property name.
		final boolean peeked = reader.peek() != JsonToken.NULL;
		switch (fieldId) {
			
			case 263: {
				if (peeked) {
					this.lat = (Double) gson.getAdapter(Double.class).read(reader);
				} else {
					this.lat = null;
					reader.nextNull();
				}
				
				break;
			}
			
			case 507: {
				if (peeked) {
					this.lng = (Double) gson.getAdapter(Double.class).read(reader);
				} else {
					this.lng = null;
					reader.nextNull();
				}
				
				break;
			}
			
			// Any id other than 263 or 507 has its value skipped, so extra properties in the JSON
			// are ignored.
			default: {
				reader.skipValue();
				break;
			}
			
		}
	}

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

	public void toJson(final Gson gson, final JsonWriter writer, final IndexWriter optimizedJsonWriter) throws IOException {
		writer.beginObject();
		this.toJsonBody(gson, writer, optimizedJsonWriter);
		writer.endObject();
	}
	
	/**
	 * Both coordinates go through the adapter that AdapterLookup picks for Double and the current
	 * value.
	 */
	protected void toJsonBody(final Gson gson, final JsonWriter writer, final IndexWriter optimizedJsonWriter) throws IOException {
		if ((Object) this != this.lat) {
			optimizedJsonWriter.writeName(writer, 263);
			
			{
				final TypeAdapter<Double> __typeAdapter = AdapterLookup.adapterFor(gson, Double.class, this.lat);
				
				__typeAdapter.write(writer, this.lat);
			}
		}
		
		if ((Object) this != this.lng) {
			optimizedJsonWriter.writeName(writer, 507);
			
			{
				final TypeAdapter<Double> __typeAdapter = AdapterLookup.adapterFor(gson, Double.class, this.lng);
				
				__typeAdapter.write(writer, this.lng);
			}
		}
		
	}
}
