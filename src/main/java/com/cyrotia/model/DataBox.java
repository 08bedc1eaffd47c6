/*
 * Carries a batch of ObjBox entries with an ObjRq request and a long stamp, streamed through Gson
 * by numeric property ids: 198 stamp, 48 objRequest, 4 objects. toJson writes the stamp first,
 * then the two object-valued properties. fromJson reads the properties in any order through
 * fromJsonField.
 */
package com.cyrotia.model;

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
import java.util.logging.Logger;

public class DataBox {
	static final Logger logger = Logger.getLogger(DataBox.class.getName());


	private ObjRq objRequest;
	private List<ObjBox> objects;
	private long stamp;

	/**
	 * Each property name is turned into an id by fieldIdReader; fromJsonField must consume exactly
	 * one value per call so the loop stays aligned.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			fromJsonField(gson, reader, fieldIdReader.selectName(reader));
		}
		reader.endObject();
	}

	// fieldId is the numeric id the serializer assigned to the JSON property name
	protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
		// The loop body runs once: each path either returns or breaks out to the objects branch
		// for id 4.
		boolean hasValue;
		while (true) {
			hasValue = reader.peek() != JsonToken.NULL;
			if (fieldId == 4) {
				break;
			}
			if (fieldId != 48) {
				if (fieldId != 198) {
					// Id 487 and any other unknown id are skipped as a whole value.
					if (fieldId != 487) {
						reader.skipValue();
						return;
					}
					reader.skipValue();
					return;
				}
				// Id 198 is stamp. A JSON null is consumed but leaves stamp at its previous value,
				// because a primitive long cannot hold null.
				if (hasValue) {
					stamp = gson.getAdapter(Long.class).read(reader);
					return;
				}
				reader.nextNull();
				return;
			}
			// Id 48 is objRequest, decoded by the ObjRq adapter.
			if (hasValue) {
				objRequest = gson.getAdapter(ObjRq.class).read(reader);
				return;
			}
			objRequest = null;
			reader.nextNull();
			return;
		}
		// Id 4 is objects, decoded as List<ObjBox>.
		if (hasValue) {
			objects = gson.getAdapter(new DataBoxobjectsTypeToken()).read(reader);
			return;
		}
		objects = null;
		reader.nextNull();
	}

	public ObjRq getObjRequest() {
		return objRequest;
	}

	/**
	 * Lazily creates an empty list so callers can add entries and never see null.
	 */
	public List<ObjBox> getObjects() {
		if (objects == null)
			objects = new ArrayList<ObjBox>();
		return objects;
	}

	public long getStamp() {
		return stamp;
	}

	public void setObjRequest(ObjRq objRequest) {
		this.objRequest = objRequest;
	}

	public void setObjects(List<ObjBox> objects) {
		this.objects = objects;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		// The stamp is written every time, boxed into a Long and passed with long.class as its
		// type.
		indexWriter.writeName(writer, 198);
		Class<Long> c = long.class;
		Long l = stamp;
		AdapterLookup.adapterFor(gson, c, l).write(writer, l);
		if (this != (Object) this.objRequest) {
			indexWriter.writeName(writer, 48);
			Class<ObjRq> requestClass = ObjRq.class;
			ObjRq objRequest = this.objRequest;
			AdapterLookup.adapterFor(gson, requestClass, objRequest).write(writer, objRequest);
		}
		if (this != (Object) this.objects) {
			indexWriter.writeName(writer, 4);
			DataBoxobjectsTypeToken token = new DataBoxobjectsTypeToken();
			List<ObjBox> objects = this.objects;
			AdapterLookup.adapterFor(gson, token, objects).write(writer, objects);
		}
	}

}
