/*
 * Groups four nested parts (metadata, units, hourly data and daily data) and converts them to and
 * from JSON with Gson's streaming API. Each part is a nested object handled by the adapter Gson
 * returns for its class, so this class only routes field ids. fromJson turns each name into a
 * numeric id through the FieldIdReader, and fromJsonField dispatches on it. toJsonBody writes the
 * four parts under the same ids through the IndexWriter, so a written Meteo reads back into the
 * same fields.
 */
package com.cyrotia.mtg.model.mobile;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Meteo {

	private MeteoMetaData				metadata;

	private MeteoUnits				units;

	private MeteoHoursData				data_1h;

	private MeteoDaysData				data_day;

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
		// Every field here is an object reference, so a JSON null sets it to null instead of
		// leaving the old value.
		boolean notNull = reader.peek() != JsonToken.NULL;
		switch (fid){
		case 156:
			if (notNull) {
				data_1h = (MeteoHoursData) gson.getAdapter(MeteoHoursData.class).read(reader);
			} else {
				data_1h = null;
				reader.nextNull();
			}
			break;
		case 502:
			if (notNull) {
				data_day = (MeteoDaysData) gson.getAdapter(MeteoDaysData.class).read(reader);
			} else {
				data_day = null;
				reader.nextNull();
			}
			break;
		case 298:
			if (notNull) {
				units = (MeteoUnits) gson.getAdapter(MeteoUnits.class).read(reader);
			} else {
				units = null;
				reader.nextNull();
			}
			break;
		case 333:
			if (notNull) {
				metadata = (MeteoMetaData) gson.getAdapter(MeteoMetaData.class).read(reader);
			} else {
				metadata = null;
				reader.nextNull();
			}
			break;
		default:
			reader.skipValue();
		}
	}


	public MeteoHoursData getData_1h() {
		return data_1h;
	}

	public MeteoDaysData getData_day() {
		return data_day;
	}


	public MeteoMetaData getMetadata() {
		return metadata;
	}

	public MeteoUnits getUnits() {
		return units;
	}

	public void setData_1h(MeteoHoursData data_1h) {
		this.data_1h = data_1h;
	}


	public void setData_day(MeteoDaysData data_day) {
		this.data_day = data_day;
	}

	public void setMetadata(MeteoMetaData metadata) {
		this.metadata = metadata;
	}


	public void setUnits(MeteoUnits units) {
		this.units = units;
	}

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException{
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	/**
	 * Writes metadata, units, data_1h and data_day in that order, each under its id. fromJsonField
	 * accepts them in any order.
	 */
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException{
		// always true, so null fields are written as well
		if((Object)this!=metadata){
			indexWriter.writeName(writer, 333);
			Class<MeteoMetaData> theClass=MeteoMetaData.class;
			MeteoMetaData theField=metadata;
			// The lookup receives the declared class and the current value, which may be null.
			com.google.gson.TypeAdapter<MeteoMetaData> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
		if((Object)this!=units){
			indexWriter.writeName(writer, 298);
			Class<MeteoUnits> theClass=MeteoUnits.class;
			MeteoUnits theField=units;
			com.google.gson.TypeAdapter<MeteoUnits> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
		if((Object)this!=data_1h){
			indexWriter.writeName(writer, 156);
			Class<MeteoHoursData> theClass=MeteoHoursData.class;
			MeteoHoursData theField=data_1h;
			com.google.gson.TypeAdapter<MeteoHoursData> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
		if((Object)this!=data_day){
			indexWriter.writeName(writer, 502);
			Class<MeteoDaysData> theClass=MeteoDaysData.class;
			MeteoDaysData theField=data_day;
			com.google.gson.TypeAdapter<MeteoDaysData> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
	}

}
