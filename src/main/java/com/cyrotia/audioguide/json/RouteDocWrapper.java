/*
 * Presents a RouteDoc2 record as a Route. Name, summary, photos, distance, duration and waypoints
 * are read from or written to routeDoc, while the id and any list given to setWaypoints stay in
 * the Route parent. getPhoto places up to three image names into slots by size type and device,
 * and getWaypoints wraps each stored waypoint record in a WaypointDocWrapper. The JSON methods
 * write and read routeDoc under a numeric field id and hand the parent's fields to its own
 * methods.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.json.WaypointDoc2;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.Waypoint;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteDocWrapper extends Route{

  /**
   * Left null by the no-argument constructor until fromJson reads it. Every delegating getter and
   * setter dereferences it.
   */
  RouteDoc2 routeDoc;
  /**
   * The slot order here differs from PoiDocWrapper: tablet takes slot 1 and thumb slot 2.
   */
  public static Map<String, Integer> imagePlacement = new HashMap<String, Integer>(3);

  static {
    String tmpKey; Integer val;
    tmpKey = "mobile"; val = 0; imagePlacement.put(tmpKey, val);
    tmpKey = "tablet"; val = 1; imagePlacement.put(tmpKey, val);
    tmpKey = "thumb"; val = 2; imagePlacement.put(tmpKey, val);
  }

  public RouteDocWrapper() {

  }

  public RouteDocWrapper(RouteDoc2 rdoc2) {
    this.routeDoc = rdoc2;
  }


  public long getDistanceMeters() {
    return routeDoc.distanceMeters;
  }

  public long getDurationMin() {
    return routeDoc.durationMin;
  }

  @Override
  public String getId() {
    return super.getId();
  }

  @Override
  public String getName() {
    return routeDoc.name;
  }

  @Override
  public String [] getPhoto() {
    String tmpImg = null;
    String [] ret = new String[3];
    // Only the first three names are examined, and routeDoc.photo must not be null.
    for(int i = 0; i < 3 && i < routeDoc.photo.length; i++) {
      tmpImg = routeDoc.photo[i].toString();
      int lastDash = tmpImg.indexOf('-');
      // The type is the text between the first dash and the last dot, so "r-thumb.png" gives
      // "thumb".
      int lastDot = tmpImg.lastIndexOf('.');
      String iT = tmpImg.substring(lastDash+1, lastDot);
      if(!imagePlacement.containsKey(iT)) {
        // unknown size goes to the first slot
        ret[0] = tmpImg;
      }
      else {
        ret[imagePlacement.get(iT)] = tmpImg;
      }
      // A name that contains the device's preferred size anywhere, not only in its type part, then
      // fills all three slots. On a small device, ["r-thumb.jpg","r-mobile.jpg"] ends with
      // r-mobile.jpg in every slot.
      if(AppData.getInstance().isSmallDevice()) {
        if(tmpImg.contains("mobile")) {
          ret[0] = tmpImg;
          ret[1] = tmpImg;
          ret[2] = tmpImg;
        }
      }else {
        if(tmpImg.contains("tablet")) {
          ret[0] = tmpImg;
          ret[1] = tmpImg;
          ret[2] = tmpImg;
        }
      }
    }
    return ret;
  }

  @Override
  public Map<String, int[]> getPhotoDimensions() {
    return routeDoc.photoDimensions;
  }

  @Override
  public String getSummary() {
    return routeDoc.summary;
  }

  @Override
  public List<Waypoint> getWaypoints() {
    // A new list of wrappers is built from routeDoc.waypoints on each call. Adding or removing
    // entries in the returned list does not change routeDoc, and routeDoc.waypoints must not be
    // null.
    List<Waypoint> ret = new ArrayList<Waypoint>();
    Gson gson = new Gson();
    for(WaypointDoc2 wpd : routeDoc.waypoints) {
      ret.add(new WaypointDocWrapper(wpd));
    }
    return ret;
  }

  public void setDistanceMeters(long distanceMeters) {
    routeDoc.distanceMeters = distanceMeters;
  }

  public void setDurationMin(long durationMin) {
    routeDoc.durationMin = durationMin;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
  }

  @Override
  public void setName(String name) {
    routeDoc.name = name;
  }

  @Override
  public void setPhoto(String [] photo) {
    routeDoc.photo = photo;
  }

  @Override
  public void setSummary(String summary) {
    routeDoc.summary = summary;
  }

  @Override
  public void setWaypoints(List<Waypoint> waypoints) {
    // Stores the list in the parent only; getWaypoints reads routeDoc.waypoints instead.
    super.setWaypoints(waypoints);
  }


  public void toJson$110(Gson gson, JsonWriter jw, IndexWriter indexWriter) throws IOException {
    jw.beginObject();
    toJsonBody$110(gson, jw, indexWriter);
    jw.endObject();
  }

  protected void toJsonBody$110(Gson gson, JsonWriter jw, IndexWriter indexWriter) throws IOException {
    {
      // always true: the reference comparison never matches
      if ((Object) this != this.routeDoc) {
        // Field id 406 holds the whole routeDoc, and fromJsonField$110 reads it back under the
        // same id. The parent's fields are written after it in the same object.
        indexWriter.writeName(jw, 406);
        Class<RouteDoc2> localClass = RouteDoc2.class;
        RouteDoc2 localVal = routeDoc;
        TypeAdapter<RouteDoc2> localTypeAdapter = AdapterLookup.adapterFor(gson, localClass, localVal);
        localTypeAdapter.write(jw, localVal);
      }
    }
    toJsonBody$130(gson, jw, indexWriter);
  }


  /**
   * Fields may come in any order. Each name becomes an id that fromJsonField$110 handles.
   */
  public void fromJson$110(Gson gson, JsonReader jr, FieldIdReader fieldIdReader) throws IOException {
    jr.beginObject();
    for(;jr.hasNext();) {
      int fieldId = fieldIdReader.selectName(jr);
      fromJsonField$110(gson, jr, fieldId);
    }
    jr.endObject();
  }


  // Reads one field by its numeric id; unknown ids go to the parent class
  protected void fromJsonField$110(Gson gson, JsonReader jr, int fieldId) throws IOException {
    // True when the next value is not JSON null.
    boolean isPeekedNull = (jr.peek() != JsonToken.NULL);
    switch (fieldId) {
      case 83:
        // this id is read by the parent class
        fromJsonField$130(gson, jr, fieldId);
        break;
      case 406: {
        if(isPeekedNull) {
          TypeAdapter<RouteDoc2> tadp$406 = gson.getAdapter(RouteDoc2.class);
          this.routeDoc = tadp$406.read(jr);
        } else {
          this.routeDoc = null;
          // The null token is consumed so reading can go on with the next name.
          jr.nextNull();
        }
      }
        break;
      default: {
        fromJsonField$130(gson, jr, fieldId);
      }
    }
  }

}
