/*
 * Holds one waypoint (coordinates, an untyped array of points and two RouteStop values) and reads
 * and writes it as JSON by hand. fromJson$122 walks the object's members and passes each numeric
 * id from fieldIdReader to fromJsonField$122. toJson$122 opens the object, and toJsonBody$122
 * writes lat and lng first, then the three reference fields. Latitude and longitude use ids 263
 * and 507, the same as in Location.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.RouteStop;

public class WaypointDoc2 {

	public Object[] pois;
	public double lat;
	public double lng;
	
	/**
	 * These two fields are package-private, unlike the others, yet they are still read and written
	 * under ids 13 and 359 through Gson's RouteStop adapter.
	 */
	RouteStop routeStop;
	RouteStop routeStopReverse;

	/**
	 * Consumes one whole object; absent members, and JSON nulls for lat or lng, leave those fields
	 * as they were.
	 */
	public void fromJson$122(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, app.gson.adapters.FieldIdReader fieldIdReader) throws java.io.IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			fromJsonField$122(gson, jsonReader, fieldIdReader.selectName(jsonReader));
		}
		jsonReader.endObject();
	}

	@SuppressWarnings("unchecked") protected void fromJsonField$122(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, int fieldId) throws java.io.IOException {
		boolean notNull = jsonReader.peek() != com.google.gson.stream.JsonToken.NULL;
		// dispatch on the numeric field id
		switch (fieldId) {
			default: {
				jsonReader.skipValue();
				break;
			}

			case 507: {
				if (notNull) {
					// A JSON null cannot be stored in a double, so it is consumed and lng keeps
					// its value, which is 0.0 on a fresh object.
					this.lng = gson.<Double>getAdapter(Double.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;
			}

			case 263: {
				if (notNull) {
					this.lat = gson.<Double>getAdapter(Double.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;
			}

			case 534: {
				if (notNull) {
					this.pois = gson.<java.lang.Object[]>getAdapter(java.lang.Object[].class).read(jsonReader);
				} else {
					this.pois = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 359: {
				if (notNull) {
					// Mind the pairing: id 359 fills routeStopReverse and id 13 fills routeStop,
					// and the writer uses the same pairing.
					this.routeStopReverse = gson.<RouteStop>getAdapter(RouteStop.class).read(jsonReader);
				} else {
					this.routeStopReverse = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 13: {
				if (notNull) {
					this.routeStop = gson.<RouteStop>getAdapter(RouteStop.class).read(jsonReader);
				} else {
					this.routeStop = null;
					jsonReader.nextNull();
				}
				break;
			}
		}
	}

	public void toJson$122(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		out.beginObject();
		toJsonBody$122(gson, out, indexWriter);
		out.endObject();
	}

	/**
	 * Each id must match its reading case; a null reference field still gets its id and is handed
	 * to its adapter.
	 */
	protected void toJsonBody$122(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		// primitive fields are always written
		indexWriter.writeName(out, 263);
		com.google.gson.TypeAdapter<java.lang.Double> latTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, double.class, this.lat);
				latTypeAdapter.write(out, this.lat);
		indexWriter.writeName(out, 507);
		com.google.gson.TypeAdapter<java.lang.Double> lngTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, double.class, this.lng);
				lngTypeAdapter.write(out, this.lng);

		// reference fields are skipped only when they point back to this object
		if ((Object) this != this.pois) {
			indexWriter.writeName(out, 534);
			com.google.gson.TypeAdapter<java.lang.Object[]> poisTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, java.lang.Object[].class, this.pois);
					poisTypeAdapter.write(out, this.pois);
		}

		if ((Object) this != this.routeStop) {
			indexWriter.writeName(out, 13);
			com.google.gson.TypeAdapter<RouteStop> routeStopTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, RouteStop.class,
							this.routeStop);
					routeStopTypeAdapter.write(out, this.routeStop);
		}

		if ((Object) this != this.routeStopReverse) {
			indexWriter.writeName(out, 359);
			com.google.gson.TypeAdapter<RouteStop> routeStopReverseTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, RouteStop.class,
							this.routeStopReverse);
					routeStopReverseTypeAdapter.write(out, this.routeStopReverse);
		}
	}

}
