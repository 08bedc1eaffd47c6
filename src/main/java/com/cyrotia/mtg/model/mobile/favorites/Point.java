/*
 * Holds a location with id, name, coordinates, POI type and id, a distance, a time and an optional
 * list of route way points, and converts itself to and from a JSON form whose property names are
 * integer ids. fromJson loops over the object's properties, gets each name's id from the
 * FieldIdReader and lets fromJsonField decode that single value. toJson writes the properties in a
 * fixed order through the IndexWriter. The ids must match on both sides, and id, name, lat and lng
 * use the same ids as in RouteWayPoint and UserRoute.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

/**
 * Model-POJO
 */
public class Point {

    private String id;
    private String name;
    private Double lat;
    private Double lng;
    private String poiType;
    private String poiId;
    /**
     * distance and time are primitives with package access, so they start at 0 and cannot hold
     * null.
     */
    double distance;
    long time;
    /**
     * This stays null until it is set or read from JSON.
     */
    private List<RouteWayPoint> routeWayPoints = null;

    public Point() {}

    /**
     * The reader must be at the start of an object. The properties may come in any order, because
     * each one is dispatched by its id.
     */
    public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader optimizedJsonReader) throws IOException {
    reader.beginObject();

    while (reader.hasNext()) {
      final int fieldId = optimizedJsonReader.selectName(reader);
      this.fromJsonField(gson, reader, fieldId);
    }

    reader.endObject();
  }

  protected void fromJsonField(final Gson gson, final JsonReader reader, final int fieldId) throws IOException {
    // Nullness is checked once before the switch. Each case then either decodes the value or
    // consumes the null with nextNull, and every branch must consume exactly one value or the next
    // selectName reads the wrong token.
    final boolean peeked = reader.peek() != JsonToken.NULL;
    switch (fieldId) {
      case 107: {
        if (peeked) {
          // String properties also accept a JSON boolean, which is stored as its text, so true
          // becomes "true". nextString also returns a JSON number as its text.
          if (reader.peek() != JsonToken.BOOLEAN) {
            this.poiType = reader.nextString();
          } else {
            this.poiType = Boolean.toString(reader.nextBoolean());
          }
        } else {
          this.poiType = null;
          reader.nextNull();
        }

        break;
      }

      case 164: {
        if (peeked) {
          if (reader.peek() != JsonToken.BOOLEAN) {
            this.id = reader.nextString();
          } else {
            this.id = Boolean.toString(reader.nextBoolean());
          }
        } else {
          this.id = null;
          reader.nextNull();
        }

        break;
      }

      case 263: {
        if (peeked) {
          // lat is boxed, so a JSON null stores null rather than 0.
          this.lat = (Double) gson.getAdapter(Double.class).read(reader);
        } else {
          this.lat = null;
          reader.nextNull();
        }

        break;
      }

      case 437: {
        if (peeked) {
          if (reader.peek() != JsonToken.BOOLEAN) {
            this.name = reader.nextString();
          } else {
            this.name = Boolean.toString(reader.nextBoolean());
          }
        } else {
          this.name = null;
          reader.nextNull();
        }

        break;
      }

      case 451: {
        if (peeked) {
          // The Double from the adapter is unboxed into the primitive, which is safe because the
          // token was checked to be non-null. On a JSON null, distance keeps its current value,
          // which is 0 on a fresh Point.
          this.distance =  gson.getAdapter(Double.class).read(reader);
        } else {
          reader.nextNull();
        }

        break;
      }

      case 483: {
        if (peeked) {
          this.time =  gson.getAdapter(Long.class).read(reader);
        } else {
          reader.nextNull();
        }

        break;
      }

      case 507: {
        if (peeked) {
          this.lng = (Double) gson.getAdapter(Double.class).read(reader);
        } else {
          this.lng = null;
          reader.nextNull();
        }

        break;
      }

      case 531: {
        if (peeked) {
          if (reader.peek() != JsonToken.BOOLEAN) {
            this.poiId = reader.nextString();
          } else {
            this.poiId = Boolean.toString(reader.nextBoolean());
          }
        } else {
          this.poiId = null;
          reader.nextNull();
        }

        break;
      }

      case 629: {
        if (peeked) {
          // The type token gives Gson the full List<RouteWayPoint> type, so each element is
          // decoded as a RouteWayPoint.
          this.routeWayPoints = (List) gson.getAdapter(new PointrouteWayPointsTypeToken()).read(reader);
        } else {
          this.routeWayPoints = null;
          reader.nextNull();
        }

        break;
      }

      default: {
        // Any other id is skipped as a whole value, nested objects included, so extra properties
        // do not stop the read.
        reader.skipValue();
        break;
      }
    }
  }

    public double getDistance() {
      return this.distance;
    }

    public String getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiType() {
        return poiType;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this Point.
     */
    public List<RouteWayPoint> getRouteWayPoints() {
        return routeWayPoints;
    }

    public long getTime() {
      return this.time;
    }

    public void setDistance(final double distance) {
      this.distance = distance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public void setRouteWayPoints(List<RouteWayPoint> routeWayPoints) {
        this.routeWayPoints = routeWayPoints;
    }

    public void setTime(final long time) {
      this.time = time;
    }

  public void toJson(final Gson gson, final JsonWriter writer, final IndexWriter optimizedJsonWriter) throws IOException {
    writer.beginObject();

    this.toJsonBody(gson, writer, optimizedJsonWriter);

    writer.endObject();
  }

  /**
   * Properties are written in the order id, name, lat, lng, poiType, poiId, distance, time,
   * routeWayPoints. Reading accepts any order, so changing this order changes only the output.
   */
  protected void toJsonBody(final Gson gson, final JsonWriter writer, final IndexWriter optimizedJsonWriter) throws IOException {
    if ((Object) this != this.id) {
      optimizedJsonWriter.writeName(writer, 164);
      writer.value(this.id);
    }

    if ((Object) this != this.name) {
      optimizedJsonWriter.writeName(writer, 437);
      writer.value(this.name);
    }

    if ((Object) this != this.lat) {
      optimizedJsonWriter.writeName(writer, 263);

      {
        // The adapter is chosen by AdapterLookup from the declared type and the current value, and
        // that adapter then writes the value.
        final TypeAdapter<Double> __typeAdapter = AdapterLookup.adapterFor(gson, Double.class, this.lat);

        __typeAdapter.write(writer, this.lat);
      }
    }

    if ((Object) this != this.lng) {
      optimizedJsonWriter.writeName(writer, 507);

      {
        final TypeAdapter<Double> __typeAdapter = AdapterLookup.adapterFor(gson, Double.class, this.lng);

        __typeAdapter.write(writer, this.lng);
      }
    }

    if ((Object) this != this.poiType) {
      optimizedJsonWriter.writeName(writer, 107);
      writer.value(this.poiType);
    }

    if ((Object) this != this.poiId) {
      optimizedJsonWriter.writeName(writer, 531);
      writer.value(this.poiId);
    }

    // distance and time have no condition and are written every time, using the adapter looked up
    // for the primitive class.
    if (true) {
      optimizedJsonWriter.writeName(writer, 451);

      {
        final TypeAdapter<Double> __typeAdapter = AdapterLookup.adapterFor(gson, double.class, this.distance);

        __typeAdapter.write(writer, this.distance);
      }
    }

    if (true) {
      optimizedJsonWriter.writeName(writer, 483);

      {
        final TypeAdapter<Long> __typeAdapter = AdapterLookup.adapterFor(gson, long.class, this.time);

        __typeAdapter.write(writer, this.time);
      }
    }

    // List
    if (this != this.routeWayPoints) {
      optimizedJsonWriter.writeName(writer, 629);

      {
        // This uses the same type token as reading, so the list is written with the adapter for
        // List<RouteWayPoint>.
        final TypeAdapter<List<RouteWayPoint>> __typeAdapter = AdapterLookup.adapterFor(gson, new PointrouteWayPointsTypeToken(), routeWayPoints);

        __typeAdapter.write(writer, this.routeWayPoints);
      }
    }

  }
}
