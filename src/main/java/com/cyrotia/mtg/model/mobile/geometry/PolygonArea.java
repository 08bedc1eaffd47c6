/*
 * Models a polygon as an array of LatLng points and converts it to and from a JSON object with one
 * indexed field. fromJson$27 loops over the keys and dispatches each index to fromJsonField$27,
 * while toJson$27 wraps the output of toJsonBody$27 in braces.
 */
package com.cyrotia.mtg.model.mobile.geometry;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class PolygonArea implements IArea {
	
	/**
	 * Held by reference: the constructor, setter and getter all pass the same array, so a caller's
	 * later changes to it show here.
	 */
	private LatLng[] points;
	
	public PolygonArea(LatLng[] pPoints) {
		setPoints(pPoints);
	}

	public PolygonArea() {
		super();
	}

	public void fromJson$27(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			fromJsonField$27(gson, reader, fieldIdReader.selectName(reader));
		}
		reader.endObject();
	}

	// field index: 252 = points
	protected void fromJsonField$27(Gson gson, JsonReader reader, int fieldIndex) throws IOException {
		boolean notNull = reader.peek() != JsonToken.NULL;
		// Any index other than 252 has its value skipped, so unknown keys are ignored; a JSON null
		// sets points to null.
		if (fieldIndex != 252) {
			reader.skipValue();
			return;
		}
		if (notNull) {
			points = (LatLng[]) gson.getAdapter(LatLng[].class).read(reader);
			return;
		}
		points = null;
		reader.nextNull();
	}

	public LatLng[] getPoints() {
		return points;
	}

	public void setPoints(LatLng[] pPoints) {
		points = pPoints;
	}

	public void toJson$27(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody$27(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody$27(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		// An array is never the same object as this PolygonArea, so the points key is always
		// written, even when points is null.
		if ((Object) this != this.points) {
			indexWriter.writeName(writer, 252);
			Class<LatLng[]> pointsClass = LatLng[].class;
			LatLng[] pointsValue = this.points;
			AdapterLookup.adapterFor(gson, pointsClass, pointsValue).write(writer, pointsValue);
		}
	}

    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// Joins the points with commas, e.g. A,B,C once the trailing comma is removed; null or
    	// empty points give an empty string.
    	for (int i = 0; points != null && i < points.length; i++) {
    		sb.append(points[i]).append(",");
    	}
    	if (sb.length() > 0) {
    		sb.deleteCharAt(sb.length()-1);
    	}
    	return sb.toString();
    }

}
