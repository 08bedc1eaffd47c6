/*
 * Presents a WaypointDoc2 record as a Waypoint. The location is read from and written to the
 * record's lat and lng, while POIs and the two route stops are kept by the Waypoint parent. The
 * JSON methods write and read the record under a numeric field id, then hand the parent's fields
 * to its own methods.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.json.WaypointDoc2;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;

public class WaypointDocWrapper extends Waypoint{

  /**
   * Null after the no-argument constructor until fromJson fills it. getLocation and setLocation
   * dereference it.
   */
  WaypointDoc2 waypointDoc;

  public WaypointDocWrapper() { }

  public WaypointDocWrapper(WaypointDoc2 waypointDoc) {
    this.waypointDoc = waypointDoc;
  }

  @Override
  public LatLng getLocation() {
    // A new LatLng is built from the stored coordinates on each call.
    return new LatLng(this.waypointDoc.lat, this.waypointDoc.lng);
  }

  @Override
  public List<String> getPois() {
    return super.getPois();
  }

  @Override
  public RouteStop getRouteStop() {
    return super.getRouteStop();
  }

  @Override
  public RouteStop getRouteStopReverse() {
    return super.getRouteStopReverse();
  }


  @Override
  public void setLocation(LatLng location) {
    // location must not be null; both coordinates are copied into the record.
    this.waypointDoc.lat = location.getLat();
    this.waypointDoc.lng = location.getLng();
  }

  @Override
  public void setPois(List<String> pois) {
    super.setPois(pois);
  }

  @Override
  public void setRouteStop(RouteStop routeStop) {
    super.setRouteStop(routeStop);
  }

  @Override
  public void setRouteStopReverse(RouteStop rsReverse) {
    super.setRouteStopReverse(rsReverse);
  }

  @Override
  public String toString() {
    return super.toString();
  }

  public void toJson$134(Gson gson, JsonWriter jw, IndexWriter indexWriter) throws IOException {
    jw.beginObject();
    toJsonBody$134(gson, jw, indexWriter);
    jw.endObject();
  }

  protected void toJsonBody$134(Gson gson, JsonWriter jw, IndexWriter indexWriter) throws IOException {
    {
      // always true: the reference comparison never matches
      if ((Object) this != this.waypointDoc) {
        // Field id 515 carries the record, and fromJsonField$134 matches it. The parent's fields
        // are written after it in the same object.
        indexWriter.writeName(jw, 515);
        Class<WaypointDoc2> localClass = WaypointDoc2.class;
        WaypointDoc2 localVal = waypointDoc;
        TypeAdapter<WaypointDoc2> localTypeAdapter = AdapterLookup.adapterFor(gson, localClass, localVal);
        localTypeAdapter.write(jw, localVal);
      }
    }
    toJsonBody$65(gson, jw, indexWriter);
  }


  /**
   * Fields are read in whatever order they appear and dispatched one by one by id.
   */
  public void fromJson$134(Gson gson, JsonReader jr, FieldIdReader fieldIdReader) throws IOException {
    jr.beginObject();
    for(;jr.hasNext();) {
      int fieldId = fieldIdReader.selectName(jr);
      fromJsonField$134(gson, jr, fieldId);
    }
    jr.endObject();
  }


  // Reads one field by its numeric id; unknown ids go to the parent class
  protected void fromJsonField$134(Gson gson, JsonReader jr, int fieldId) throws IOException {
    // True when the next value is not JSON null.
    boolean isPeekedNull = (jr.peek() != JsonToken.NULL);
    switch (fieldId) {
      case 515: {
        if(isPeekedNull) {
          TypeAdapter<WaypointDoc2> tadp$515 = gson.getAdapter(WaypointDoc2.class);
          this.waypointDoc = tadp$515.read(jr);
        } else {
          this.waypointDoc = null;
          // Consuming the null token keeps the reader aligned for the next name.
          jr.nextNull();
        }
      }
        break;
      default: {
        fromJsonField$65(gson, jr, fieldId);
      }
    }
  }

}
