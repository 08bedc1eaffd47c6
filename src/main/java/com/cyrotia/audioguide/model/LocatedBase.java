/*
 * Holds a LatLng location, exposes it as x = longitude and y = latitude, and reads and writes it
 * as the numbered JSON field 243. readJson and writeJson handle a plain located object. Subclasses
 * such as AGPoi call readJsonField for numbers they don't handle and writeLocation inside their
 * own objects.
 */
package com.cyrotia.audioguide.model;

import android.location.Location;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.geometry.Coordinate2;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.IOException;

public class LocatedBase implements Coordinate2 {

	public LatLng location;

	public LocatedBase() {
	}

	/**
	 * Copies the latitude and longitude from the Android Location into a new LatLng.
	 */
	public LocatedBase(Location l) {
		location = new LatLng(l.getLatitude(), l.getLongitude());
	}

	public LocatedBase(LatLng l) {
		location = l;
	}

	@Override
	public final Double getX() {
		// X is the longitude; getY gives the latitude.
		return location.getLng();
	}

	protected final void readJsonField(Gson gson, JsonReader in, int f) throws IOException {
		final boolean present = in.peek() != JsonToken.NULL;
		switch (f) {
		case 243:
			if (present) {
				this.location = gson.getAdapter(LatLng.class).read(in);
			} else {
				this.location = null;
				// A null token is consumed here, so callers must not consume it again, which is
				// why AGPoi continues past its own null step.
				in.nextNull();
			}
			break;
		default:
			// Any other number has its value skipped, so unknown fields are ignored rather than
			// failing.
			in.skipValue();
		}
	}

	@Override
	public final Double getY() {
		return location.getLat();
	}

	/**
	 * Reads one object and routes every field through readJsonField.
	 */
	public final void readJson(Gson gson, JsonReader in, FieldIdReader ids) throws IOException {
		in.beginObject();
		while (in.hasNext()) {
			int f = ids.selectName(in);
			readJsonField(gson, in, f);
		}
		in.endObject();
	}

	public final void writeJson(Gson gson, JsonWriter out, IndexWriter ids) throws IOException {
		out.beginObject();
		writeLocation(gson, out, ids);
		out.endObject();
	}

	protected final void writeLocation(Gson gson, JsonWriter out, IndexWriter ids) throws IOException {
		// Shared by writeJson and AGPoi.writeJsonFields, so both write the location under the same
		// number.
		if (this != (Object) this.location) {
			ids.writeName(out, 243);
			AdapterLookup.adapterFor(gson, LatLng.class, this.location).write(out, this.location);
		}
	}

	@Override
	public String toString() {
		return location.toString();
	}

}
