/*
 * Models a geographic region that is either a circle or one or more polygons of Location corners,
 * and tests whether a point lies inside it. The circle uses the inherited latitude and longitude
 * as its center and a radius in meters. pointLiesIn(Location) uses the circle test only when no
 * polygons are set. Otherwise it runs an even-odd ray crossing count over each polygon in turn.
 * The JSON methods map this class's four fields to numeric ids and hand every other id to the
 * inherited $83 methods.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;


import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RegionLocation extends Location {

	/**
	 * Latitude difference below which an edge counts as horizontal and is skipped by the crossing
	 * test.
	 */
	private static double DOUBLE_DEVIATION = 1.0E-8;

	private String destinationId;
	private String name;
	/**
	 * Each inner list is one ring of corners, and the edge from its last corner back to its first
	 * is implied.
	 */
	private List<List<Location>> polygons;
	/**
	 * Radius in meters, consulted only when polygons is null or empty.
	 */
	private int radius;

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getName() {
		return name;
	}

	public void setPolygons(List<List<Location>> polygons) {
		this.polygons = polygons;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Signed angle from vector (x1, y1) to (x2, y2), wrapped into [-π, π]; for example, 170° to
	 * -170° gives a raw difference of -340°, which wraps to +20°.
	 */
	public static double Angle2D(double y1, double x1, double y2, double x2) {
		double dtheta, theta1, theta2;
		theta1 = Math.atan2(y1, x1);
		theta2 = Math.atan2(y2, x2);
		dtheta = theta2 - theta1;
		while (dtheta > Math.PI)
			dtheta -= 2 * Math.PI;
		while (dtheta < -Math.PI)
			dtheta += 2 * Math.PI;
		return (dtheta);
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/**
	 * Great-circle distance by the spherical law of cosines: the central angle in degrees times 60
	 * gives nautical miles, times 1.1515 gives statute miles, and times 1.609344 gives kilometres.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		// Rounding can push the cosine just above 1 for very close points, and acos would then
		// return NaN; clamping to 1 gives a distance of 0 instead.
		double dist = Math
				.acos(Math.min(1.0, Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
						* Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta))));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		return (dist); // km
	}

	/**
	 * Polygons are set here, so the center and radius are ignored and the polygon test alone
	 * decides the printed result.
	 */
	public static void main(String[] args) {
		RegionLocation u = new RegionLocation();

		u.setLat(47.050823);
		u.setLng(8.306137);
		u.setRadius(2100); // meters

		u.setPolygons(Collections.singletonList(Arrays.asList(
				new Location(59.80474018019711, 30.35832559100168),
				new Location(59.84489279890816, 30.422628937008056),
				new Location(59.88581365606591, 30.390960006851),
				new Location(59.88733410848618, 30.309893606418484),
				new Location(59.83392457977556, 30.295953215828415))));

		System.out.println(u.pointLiesIn(new Location(59.842063873248776, 30.376395898557316)));
	}
	
	/**
	 * Sums the signed angle each edge subtends at the point: the sum is near ±2π inside and near 0
	 * outside, so |sum| < π means outside.
	 */
	private boolean pointLiesIn(Location point, List<Location> polygon) {
		/*  return true if the point is in the polygon, false otherwise */
		int N = polygon.size();
		double angle = 0.0;

		for (int i = 0; i < N; ++i) {
			angle += Angle2D(polygon.get(i).getLat() - point.getLat(), polygon.get(i).getLng() - point.getLng(),
					polygon.get(((i + 1) % N) /* modulus */).getLat() - point.getLat(),
					polygon.get(((i + 1) % N) /* modulus */).getLng() - point.getLng());
		}

		if (Math.abs(angle) < Math.PI)
			return false;
		else
			return true;
	}
	
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public boolean pointLiesIn(Location loc) {
		// The radius is in meters and distance returns kilometres, hence the division by 1000; a
		// point exactly on the circle counts as outside.
		if (polygons == null || polygons.isEmpty()) {
			// treat Region as Circle
			return distance(loc.getLat(), loc.getLng(), this.getLat(), this.getLng()) < radius / 1000d;
		}
		
		for (List<Location> polygon : polygons) {
			// Each polygon needs at least one corner, because the first edge reads the corner at
			// corners - 1.
			int corners= polygon.size();
			// Counts the edges crossed by a ray running from the point toward increasing
			// longitude; an odd count means the point is inside.
			int hor_strip= 0;

			double
					point_x= loc.getLng(),
					point_y= loc.getLat();

			// start with the edge from the last corner to the first one
			double
					vert_x = polygon.get(corners - 1).getLng(),
					vert_y = polygon.get(corners - 1).getLat(),
					next_vert_x,
					next_vert_y,
					delta_x, delta_y;

			for(int i= 0; i < corners; vert_x= next_vert_x, vert_y= next_vert_y, ++i){
				next_vert_x= polygon.get(i).getLng();
				next_vert_y= polygon.get(i).getLat();

				// A horizontal ray cannot cross a horizontal edge, and skipping such edges also
				// avoids dividing by a near-zero latitude difference below.
				if (Math.abs(next_vert_y - vert_y) < DOUBLE_DEVIATION)
					continue;

				// for choosing the left vertex to calculate
				double
					left_x;
				// If the edge's eastern end is at or west of the point, the eastward ray cannot
				// reach that edge.
				if (next_vert_x < vert_x) {
					if (point_x >= vert_x)
						continue;
					left_x = next_vert_x;
				}
				else {
					if (point_x >= next_vert_x)
						continue;
					left_x = vert_x;
				}

				if(next_vert_y < vert_y){
					// The latitude band is half-open with its lower end included, so a ray through
					// a shared vertex counts it once where the edges pass through, and zero or two
					// times at a peak or dip.
					if(point_y < next_vert_y || point_y >= vert_y){
						continue;
					}
					// The edge lies wholly east of the point within this band, so the ray surely
					// crosses it.
					if(point_x < left_x){
						hor_strip++;
						continue;
					}
					delta_x= point_x- next_vert_x;
					delta_y= point_y- next_vert_y;
				}
				else {
					if(point_y < vert_y || point_y >= next_vert_y){
						continue;
					}
					if(point_x < left_x){
						hor_strip++;
						continue;
					}
					delta_x= point_x- vert_x;
					delta_y= point_y- vert_y;
				}

				// Checks whether the point is west of the edge at the point's latitude, measuring
				// from the edge's lower end; for example, an edge from (lng 0, lat 0) to (2, 2)
				// and a point (0.5, 1) give delta_x 0.5 < 1·(-2)/(-2) = 1, so the crossing counts.
				if(delta_x < delta_y / (vert_y- next_vert_y)* (vert_x- next_vert_x)){
					hor_strip++;
				}
			}

			if((hor_strip & 1)== 1){
				return true;
			}
		}

		return false;
	}

	public void fromJsonRegionLocation(Gson gson, JsonReader reader, FieldIdReader fieldToIdx) throws IOException {
		reader.beginObject();
		while (reader.hasNext())
			fromJsonFieldRegionLocation(gson, reader, fieldToIdx.selectName(reader));
		reader.endObject();
	}

	protected void fromJsonFieldRegionLocation(Gson gson, JsonReader reader, int fieldIdx)
			throws IOException {
		// A null token sets the string and list fields to null but leaves radius unchanged; in
		// every case the null must be consumed to keep the reader in step.
		boolean recordPresent = !(reader.peek() == JsonToken.NULL);
		switch (fieldIdx) {
		case 555:
			if (recordPresent) {
				// A boolean token is stored as "true" or "false"; other scalar tokens are read as
				// text.
				if (reader.peek() != JsonToken.BOOLEAN) {
					destinationId = reader.nextString();
				} else 
					destinationId = Boolean.toString(reader.nextBoolean());
			} else {
				destinationId = null;
				reader.nextNull();
			}
			break;
		case 89:
			if (recordPresent) {
				try {
					// nextInt throws NumberFormatException for a non-int value such as 2.5, and
					// that exception is rethrown as Gson's syntax exception.
					radius = reader.nextInt();
				} catch (NumberFormatException e) {
					throw new JsonSyntaxException(e);
				}
			} else {
				reader.nextNull();
			}
			break;
		case 437:
			if (recordPresent) {
				if (reader.peek() != JsonToken.BOOLEAN) {
					name = reader.nextString();
				} else 
					name = Boolean.toString(reader.nextBoolean());
			} else {
				name = null;
				reader.nextNull();
			}
			break;
		case 485:
			if (recordPresent) {
				polygons = gson.getAdapter(new RegionLocationpolygonsTypeToken()).read(reader);
			} else {
				polygons = null;
				reader.nextNull();
			}
			break;
		
		default:
			fromJsonField$83(gson, reader, fieldIdx);
			break;
		}
	}

	public void toJsonRegionLocation(Gson gson, JsonWriter writer, IndexWriter indexWriter)
			throws IOException {
		writer.beginObject();
		toJsonBodyRegionLocation(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void toJsonBodyRegionLocation(Gson gson, JsonWriter writer, IndexWriter indexWriter)
			throws IOException {
		// these checks are always true, so null values are written as well
		if ((Object) this != name) {
			indexWriter.writeName(writer, 437);
			writer.value(name);
		}
		indexWriter.writeName(writer, 89);
		// Radius is always written, including 0.
		writer.value(Integer.valueOf(radius));
		if ((Object) this != destinationId) {
			indexWriter.writeName(writer, 555);
			writer.value(destinationId);
		}
		if (this != polygons) {
			indexWriter.writeName(writer, 485);
			AdapterLookup.adapterFor(gson, new RegionLocationpolygonsTypeToken(), polygons).write(writer, polygons);
		}
		toJsonBody$83(gson, writer, indexWriter);
	}

	@Override
	public String toString() {
		// Radius is omitted when it is 0 or less, polygons are omitted when null or empty, and
		// name is never shown.
		return "destinationId: " + destinationId + 
				(radius > 0 ? ", radius: " + radius : "") +
				((polygons != null && !polygons.isEmpty()) ? ", polygons: " + polygons : "");
	}
}
