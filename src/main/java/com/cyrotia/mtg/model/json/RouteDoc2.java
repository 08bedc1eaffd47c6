/*
 * Holds a route record (distance, duration, identifiers, name, summary, photos and waypoints) and
 * converts it to and from JSON by hand with Gson's streaming reader and writer. fromJson$36 walks
 * one JSON object and passes each member's numeric id, obtained from fieldIdReader, to
 * fromJsonField$36, which fills the matching field. toJson$36 opens the object, and toJsonBody$36
 * writes every field under the same ids through indexWriter. Arrays, the map and the longs go
 * through adapters from the supplied Gson instance.
 */
package com.cyrotia.mtg.model.json;

import java.util.Map;

public class RouteDoc2 {

	/**
	 * Primitive counters have no null state, so a JSON null for them is consumed and leaves the
	 * current value, which is 0 on a fresh object.
	 */
	public long distanceMeters;
	public long durationMin;
	public String destinationId;
	public String destinationRouteId;
	public String hotelId;
	public String name;
	public String summary;
	
	public Object[] photo;
	public Map<String,int[]> photoDimensions;
	public WaypointDoc2[] waypoints;

	/**
	 * Expects the reader at the start of an object and consumes it through the closing brace.
	 * Members are handled in whatever order they arrive, and a member that is absent leaves its
	 * field untouched, so reading into an existing instance merges rather than resets.
	 */
	public void fromJson$36(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, app.gson.adapters.FieldIdReader fieldIdReader) throws java.io.IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			fromJsonField$36(gson, jsonReader, fieldIdReader.selectName(jsonReader));
		}
		jsonReader.endObject();
	}

	@SuppressWarnings("unchecked") protected void fromJsonField$36(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, int fieldId) throws java.io.IOException {
		// Peeked once before the switch; every branch then reads the value, skips it or calls
		// nextNull, so the reader always moves past exactly one value.
		boolean notNull = jsonReader.peek() != com.google.gson.stream.JsonToken.NULL;
		// dispatch on the numeric field id
		switch (fieldId) {
			default: {
				// Ids with no matching field are skipped together with their value, so extra
				// members in the input do not make the read fail.
				jsonReader.skipValue();
				break;
			}

			case 437: {
				if (notNull) {
					// A boolean is turned into text, so true becomes "true"; a number token comes
					// back from nextString as its text, so 42 becomes "42".
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.name = jsonReader.nextString();
					} else
						this.name = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.name = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 466: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.summary = jsonReader.nextString();
					} else
						this.summary = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.summary = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 363: {
				if (notNull) {
					// The boxed Long from Gson's adapter is unboxed into the primitive field; the
					// notNull check keeps a null from reaching the unboxing.
					this.distanceMeters = gson.<Long>getAdapter(Long.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;
			}

			case 566: {
				if (notNull) {
					this.durationMin = gson.<Long>getAdapter(Long.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;
			}

			case 58: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelId = jsonReader.nextString();
					} else
						this.hotelId = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelId = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 555: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.destinationId = jsonReader.nextString();
					} else
						this.destinationId = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.destinationId = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 608: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.destinationRouteId = jsonReader.nextString();
					} else
						this.destinationRouteId = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.destinationRouteId = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 554: {
				if (notNull) {
					// The TypeToken subclass carries the full Map<String,int[]> type that a class
					// literal cannot express; the cast is unchecked, hence the suppression on the
					// method.
					this.photoDimensions = (java.util.Map<java.lang.String, int[]>) gson.<java.util.Map<String, int[]>>getAdapter(new RouteDoc2photoDimensionsTypeToken())
						.read(jsonReader);
				} else {
					this.photoDimensions = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 457: {
				if (notNull) {
					this.waypoints = gson.<WaypointDoc2[]>getAdapter(WaypointDoc2[].class)
						.read(jsonReader);
				} else {
					this.waypoints = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 57: {
				if (notNull) {
					this.photo = gson.<java.lang.Object[]>getAdapter(java.lang.Object[].class).read(jsonReader);
				} else {
					this.photo = null;
					jsonReader.nextNull();
				}
				break;
			}
		}
	}

	/**
	 * Wraps toJsonBody$36 in braces; the body writes members only and must run inside an open
	 * object.
	 */
	public void toJson$36(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		out.beginObject();
		toJsonBody$36(gson, out, indexWriter);
		out.endObject();
	}

	/**
	 * Writes distanceMeters and durationMin first, then the reference fields in a fixed order that
	 * differs from the reading switch; fromJsonField$36 dispatches by id, so order does not matter
	 * when reading. Each id here matches its reading case, for example 363 for distanceMeters, so
	 * changing one side alone breaks the round trip.
	 */
	protected void toJsonBody$36(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		// primitive fields are always written
		indexWriter.writeName(out, 363);
		com.google.gson.TypeAdapter<java.lang.Long> distanceMetersTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, long.class, this.distanceMeters);
		distanceMetersTypeAdapter.write(out, this.distanceMeters);
		indexWriter.writeName(out, 566);
		com.google.gson.TypeAdapter<java.lang.Long> durationMinTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, long.class, this.durationMin);
		durationMinTypeAdapter.write(out, this.durationMin);

		// reference fields are skipped only when they point back to this object
		if ((Object) this != this.hotelId) {
			// A null String is not skipped here: its id is still written and out.value receives
			// null.
			indexWriter.writeName(out, 58);
			out.value(this.hotelId);
		}

		if ((Object) this != this.destinationId) {
			indexWriter.writeName(out, 555);
			out.value(this.destinationId);
		}

		if ((Object) this != this.destinationRouteId) {
			indexWriter.writeName(out, 608);
			out.value(this.destinationRouteId);
		}

		if ((Object) this != this.name) {
			indexWriter.writeName(out, 437);
			out.value(this.name);
		}

		if ((Object) this != this.summary) {
			indexWriter.writeName(out, 466);
			out.value(this.summary);
		}

		if ((Object) this != this.waypoints) {
			indexWriter.writeName(out, 457);
			com.google.gson.TypeAdapter<WaypointDoc2[]> waypointsTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, WaypointDoc2[].class, this.waypoints);
			waypointsTypeAdapter.write(out, this.waypoints);
		}

		if ((Object) this != this.photo) {
			indexWriter.writeName(out, 57);
			com.google.gson.TypeAdapter<java.lang.Object[]> photoTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, java.lang.Object[].class, this.photo);
			photoTypeAdapter.write(out, this.photo);
		}

		if ((Object) this != this.photoDimensions) {
			indexWriter.writeName(out, 554);
			// Uses the same TypeToken class as the reading side, so both directions agree on the
			// map's key and value types.
			com.google.gson.TypeAdapter<java.util.Map<java.lang.String, int[]>> photoDimensionsTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, new RouteDoc2photoDimensionsTypeToken(),
				this.photoDimensions);
			photoDimensionsTypeAdapter.write(out, this.photoDimensions);
		}
	}

}
