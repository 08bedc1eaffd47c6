/*
 * Holds one cluster on a map (a type, a center latitude and longitude, a radius and a time range)
 * and reads and writes it as JSON with Gson's streaming API. fromJson maps each field name to a
 * numeric id through the FieldIdReader, and fromJsonField assigns the matching field. toJsonBody
 * writes the same six ids through the IndexWriter, so each field round-trips. toJson and fromJson
 * add the object's opening and closing braces around that work.
 */
package com.cyrotia.mtg.model.mobile;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MapCluster {

	/**
	 * Constants high and medium, read and written through the adapter Gson returns for TYPE.
	 */
	public enum TYPE {
		high, medium;
	}

	private TYPE type;

	private double lat;

	private double lng;

	private double radius;

	private long timeTo;

	private long timeFrom;

	/**
	 * Consumes one whole object. Ids with no case are skipped, and a name repeated in the input is
	 * read twice, with the later value kept.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldReader) throws IOException{
		reader.beginObject();
		while (reader.hasNext()) {
			int fid = fieldReader.selectName(reader);
			fromJsonField(gson, reader, fid);
		}
		reader.endObject();
	}

	// fid is the numeric id of the JSON field name
	protected void fromJsonField(Gson gson, JsonReader reader, int fid) throws IOException{
		// A JSON null on any of the five primitive fields is consumed and leaves the current
		// value; only type is reset to null.
		boolean notNull = reader.peek() != JsonToken.NULL;
		switch (fid){
		case 507:
			if (notNull) {
				lng = (Double) gson.getAdapter(Double.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 263:
			if (notNull) {
				lat = (Double) gson.getAdapter(Double.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 293:
			if (notNull) {
				// The Long adapter's result is unboxed into the primitive field; notNull has
				// already excluded a JSON null.
				timeTo = (Long) gson.getAdapter(Long.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 30:
			if (notNull) {
				timeFrom = (Long) gson.getAdapter(Long.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 89:
			if (notNull) {
				radius = (Double) gson.getAdapter(Double.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 491:
			if (notNull) {
				type = (TYPE) gson.getAdapter(TYPE.class).read(reader);
			} else {
				type = null;
				reader.nextNull();
			}
			break;
		default:
			reader.skipValue();
		}
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public double getRadius() {
		return radius;
	}

	public long getTimeFrom() {
		return timeFrom;
	}

	public long getTimeTo() {
		return timeTo;
	}

	public MapCluster.TYPE getType() {
		return type;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setTimeFrom(long timeFrom) {
		this.timeFrom = timeFrom;
	}

	public void setTimeTo(long timeTo) {
		this.timeTo = timeTo;
	}

	public void setType(MapCluster.TYPE type) {
		this.type = type;
	}

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException{
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException{
		// Writes the fields in a fixed order: timeFrom, timeTo, lat, lng, type, radius.
		// fromJsonField accepts them in any order.
		indexWriter.writeName(writer, 30);
		// long.class is typed Class<Long>, so the primitive time is boxed before its adapter
		// writes it. The same variables are reused for timeTo.
		Class<Long> theClass=long.class;
		Long theField=timeFrom;
		com.google.gson.TypeAdapter<Long> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
		typeAdapter.write(writer, theField);
		indexWriter.writeName(writer, 293);
		theClass=long.class;
		theField=timeTo;
		typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
		typeAdapter.write(writer, theField);
		indexWriter.writeName(writer, 263);
		Class<Double> theClass1=double.class;
		Double theField1=lat;
		com.google.gson.TypeAdapter<Double> typeAdapter1=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass1,theField1);
		typeAdapter1.write(writer, theField1);
		indexWriter.writeName(writer, 507);
		theClass1=double.class;
		theField1=lng;
		typeAdapter1=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass1,theField1);
		typeAdapter1.write(writer, theField1);
		// always true, so a null type is written as well
		if((Object)this!=type){
			indexWriter.writeName(writer, 491);
			Class<TYPE> theClass2=TYPE.class;
			TYPE theField2=type;
			com.google.gson.TypeAdapter<TYPE> typeAdapter2=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass2,theField2);
			typeAdapter2.write(writer, theField2);
		}
		// Radius is written under id 89, the same id MapArea uses for its own radius field.
		indexWriter.writeName(writer, 89);
		theClass1=double.class;
		theField1=radius;
		typeAdapter1=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass1,theField1);
		typeAdapter1.write(writer, theField1);
	}

}
