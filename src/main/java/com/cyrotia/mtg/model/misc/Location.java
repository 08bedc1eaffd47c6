/*
 * Holds a mutable latitude and longitude pair with value equality and hand-written JSON conversion
 * under ids 263 (lat) and 507 (lng). fromJson$83 walks an object's members into fromJsonField$83;
 * toJson$83 wraps toJsonBody$83, which always writes both numbers.
 */
package com.cyrotia.mtg.model.misc;

public class Location {

	private double lat;
	private double lng;

	public Location() {

	}

	public Location(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so an instance of a subclass never equals a plain Location.
		if (getClass() != obj.getClass())
			return false;
		Location other = (Location) obj;
		// Comparing raw bits makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which matches
		// hashCode.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lng) != Double.doubleToLongBits(other.lng))
			return false;
		return true;
	}

	public void fromJson$83(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, app.gson.adapters.FieldIdReader fieldIdReader) throws java.io.IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			fromJsonField$83(gson, jsonReader, fieldIdReader.selectName(jsonReader));
		}
		jsonReader.endObject();
	}

	@SuppressWarnings("unchecked") protected void fromJsonField$83(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, int fieldId) throws java.io.IOException {
		boolean notNull = jsonReader.peek() != com.google.gson.stream.JsonToken.NULL;
		// dispatch on the numeric field id
		switch (fieldId) {
			default: {
				jsonReader.skipValue();
				break;
			}

			case 507: {
				if (notNull) {
					// A JSON null is consumed and lng keeps its value, since a double cannot hold
					// null.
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
		}
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * Folds each coordinate's 64 bits into 32 by xoring the two halves, then combines the two
	 * results with 31. For lat = lng = 0.0 both bit patterns are 0, giving 31 * (31 * 1 + 0) + 0 =
	 * 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(lat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * hashCode depends on lat and lng, so changing them while the Location is a key in a
	 * hash-based collection makes the entry unfindable.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void toJson$83(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		out.beginObject();
		toJsonBody$83(gson, out, indexWriter);
		out.endObject();
	}

	protected void toJsonBody$83(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		// primitive fields are always written
		indexWriter.writeName(out, 263);
		com.google.gson.TypeAdapter<java.lang.Double> latTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, double.class, this.lat);
				latTypeAdapter.write(out, this.lat);
		indexWriter.writeName(out, 507);
		com.google.gson.TypeAdapter<java.lang.Double> lngTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, double.class, this.lng);
				lngTypeAdapter.write(out, this.lng);

	}

	@Override
	public String toString() {
		return "Location [lat=" + lat + ", lng=" + lng + "]";
	}

}
