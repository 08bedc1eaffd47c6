/*
 * Models a circle as a center point and a radius, and converts it to and from a JSON object whose
 * keys a FieldIdReader and an IndexWriter map to numeric field indices. fromJson$78 opens the
 * object and hands each key's index to fromJsonField$78, while toJson$78 wraps the pairs from
 * toJsonBody$78 in braces.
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

public class CircleArea implements IArea {
	
	private LatLng center;
	
	private double radius;
	
	public CircleArea(LatLng pCenter, double pRadius) {
		setCenter(pCenter);
		setRadius(pRadius);
	}

	/**
	 * Leaves center null and radius 0.0, so OptimizedCircleAreaTypeAdapter can fill the fields
	 * from JSON afterwards.
	 */
	public CircleArea() {
		super();
	}

	public void fromJson$78(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			fromJsonField$78(gson, reader, fieldIdReader.selectName(reader));
		}
		reader.endObject();
	}

	// field indices: 469 = center, 89 = radius
	protected void fromJsonField$78(Gson gson, JsonReader reader, int fieldIndex) throws IOException {
		// Peeked before dispatch so that a JSON null is consumed with nextNull and never handed to
		// an adapter.
		boolean notNull = reader.peek() != JsonToken.NULL;
		if (fieldIndex != 89) {
			if (fieldIndex != 469) {
				// Values under any other index are skipped, so unknown keys are ignored.
				reader.skipValue();
				return;
			}
			if (notNull) {
				center = (LatLng) gson.getAdapter(LatLng.class).read(reader);
				return;
			}
			center = null;
			reader.nextNull();
			return;
		}
		if (notNull) {
			radius = (Double) gson.getAdapter(Double.class).read(reader);
			return;
		}
		// A null radius is consumed but leaves the field as it was, which is 0.0 on an instance
		// from the no-arg constructor.
		reader.nextNull();
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void setCenter(LatLng pCenter) {
		center = pCenter;
	}

	public void setRadius(double pRadius) {
		radius = pRadius;
	}

	public void toJson$78(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody$78(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody$78(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		// Holds whenever center is not this very object, null included, so the center key is
		// written even for a null center, with the null passed to the adapter from AdapterLookup.
		if ((Object) this != this.center) {
			indexWriter.writeName(writer, 469);
			Class<LatLng> centerClass = LatLng.class;
			LatLng centerValue = this.center;
			AdapterLookup.adapterFor(gson, centerClass, centerValue).write(writer, centerValue);
		}
		// Radius has no guard: its key and boxed value are always written, with the adapter looked
		// up for the primitive double class.
		indexWriter.writeName(writer, 89);
		Class<Double> radiusClass = double.class;
		Double radiusValue = radius;
		AdapterLookup.adapterFor(gson, radiusClass, radiusValue).write(writer, radiusValue);
	}

    @Override
    public String toString() {
    	return "circle " + center + ", R" + radius;
    }

}
