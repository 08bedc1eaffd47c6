/*
 * Holds a latitude and longitude pair as doubles and reads and writes it as a JSON object with
 * Gson's streaming API. fromJson routes each entry to fromJsonField by the numeric id
 * FieldIdReader gives its name. toJson wraps toJsonBody, which writes both coordinates under the
 * matching ids through IndexWriter.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class LatLng {

	private double	 lat;

	private double	 lng;

  public LatLng() {
  }

  public LatLng(double lat, double lng) {
    this.lat = lat;
    this.lng = lng;
  }

	/**
	 * Expects the reader at the start of an object. Coordinates missing from the input keep their
	 * current values.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIds) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			int id = fieldIds.selectName(reader);
			fromJsonField(gson, reader, id);
		}
		reader.endObject();
	}

	protected void fromJsonField(Gson gson, JsonReader reader, int id) throws IOException {
		// Peeked before the switch so a JSON null can be consumed instead of read as a number.
		boolean					isNotNull = reader.peek() != JsonToken.NULL;
		switch (id) {
			case 263 :
				if (isNotNull) {
					// Read through Gson's Double adapter and unboxed. A null leaves lat as it was,
					// which is 0.0 for a new instance.
					lat = gson.getAdapter(Double.class).read(reader).doubleValue();
				} else {
					reader.nextNull();
				}
				break;
			case 507 :
				if (isNotNull) {
					lng = gson.getAdapter(Double.class).read(reader).doubleValue();
				} else {
					reader.nextNull();
				}
				break;
			default :
				// Entries with other ids are skipped whole, so extra fields do not break the
				// parse.
				reader.skipValue();
				break;
		}
	}

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		indexWriter.writeName(writer, 263);
		// Both coordinates are always written, lat first, each through the adapter AdapterLookup
		// returns for double and the current value.
		AdapterLookup.adapterFor(gson, double.class, lat).write(writer, lat);

		indexWriter.writeName(writer, 507);
		AdapterLookup.adapterFor(gson, double.class, lng).write(writer, lng);
	}

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Gives text such as [lat=48.5, lng=2.25].
    sb.append("[lat=").append(lat);
    sb.append(", lng=").append(lng);
    sb.append("]");
    return sb.toString();
  }
}
