/*
 * Presents a PoiDoc data record as a Poi. Most getters and setters read or write fields of the
 * held poiDoc, while id, date, device id, the user-defined flag and, once they take over, the
 * audio and video lists live in the Poi parent. Derived views are rebuilt on each call: areas from
 * a flat coordinate list and photo slot arrays from image file names. The two useSuper flags
 * switch audio and video from the document to the parent's lists after the first read or any set.
 * The JSON methods write and read poiDoc, both flags and databaseName under numeric field ids, and
 * hand the parent's fields to its own methods.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.geometry.CircleArea;
import com.cyrotia.mtg.model.mobile.geometry.IArea;
import com.cyrotia.mtg.model.mobile.geometry.PolygonArea;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import crash.log.AppLog;

import com.cyrotia.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper around the data binding class: stores the PoiDoc object
 * and exposes it through the Poi methods used by the app.
 */
public class PoiDocWrapper extends Poi implements ILabelledImage{

  private static final String TAG = "PoiDocWrapper";
  /**
   * The backing record. Getters and setters dereference it directly, so it must be non-null before
   * any of them run.
   */
  private PoiDoc poiDoc;
  /**
   * Set only through setDatabaseName and JSON reading; the two-argument constructor leaves it
   * unset.
   */
  private String databaseName;
  /**
   * False until getAudioFiles first builds the list or setAudioFiles is called. Once true, audio
   * comes from the parent and poiDoc.audio is no longer read.
   */
  private boolean useSuperForAudio = false;
  private boolean useSuperForVideo = false;
  
  /**
   * Slot index for each image size type in the three-element arrays built by getMainPhotos and
   * getPhotos.
   */
  public static Map<String, Integer> imagePlacement = new HashMap<String, Integer>(3);

  static {
    String tmpKey; Integer val;

    tmpKey = "mobile"; val = 0; imagePlacement.put(tmpKey, val);
    tmpKey = "tablet"; val = 2; imagePlacement.put(tmpKey, val);
    tmpKey = "thumb"; val = 1; imagePlacement.put(tmpKey, val);
  }

  /**
   * Starts with an empty PoiDoc so setters work at once. Both media flags start false, so the
   * first read of audio or video builds from this document.
   */
  public PoiDocWrapper() {
    poiDoc = new PoiDoc();
    useSuperForAudio = false;
    useSuperForVideo = false;
  }

  /**
   * A null PoiDoc is logged but still stored, so later getters fail on it. The second argument
   * becomes the Poi id through setId; databaseName is not set.
   */
  public PoiDocWrapper(PoiDoc pdoc, String dbName) {
    if(pdoc == null) {
      AppLog.wtf(TAG, "PoiDoc passed IS NULL!!!!");
    }
    poiDoc = pdoc;
    setId(dbName);
  }

  @Override
  public boolean equals(Object that) {
    return super.equals(that);
  }

  @Override
  public List<IArea> getAreas() {
    // A missing coordinate list yields null, not an empty list.
    if(poiDoc.area == null) return null;

    List<IArea> areas = new ArrayList<IArea>();
    int ls = poiDoc.area.size();
    // The number of values picks the shape. One value is a radius, an even count of six or more is
    // lat/lng pairs, and anything else is rejected, including an empty list.
    if(ls == 1) {
      // radius
      areas.add(new CircleArea(new LatLng(poiDoc.lat, poiDoc.lng), poiDoc.area.get(0)));
    }
    else if(ls >= 6 && ls % 2 == 0){
      // polygon
      Double[] pointsArray = poiDoc.area.toArray(new Double[ls]);
      // Pairs consecutive values as latitude then longitude; for example, 8 values give 4 points,
      // (v0,v1) through (v6,v7).
      ArrayList<LatLng> tmpList = new ArrayList<LatLng>();
      for(int i = 0; i < ls; i += 2) {
        tmpList.add(new LatLng(pointsArray[i], pointsArray[i+1]));
      }
      areas.add(new PolygonArea(tmpList.toArray(new LatLng[ls/2])));
    }
    else {
      // Counts 0, 2, 3, 4 and 5, and any odd count above 5, end here. The exception propagates to
      // callers such as toString.
      String msg = "Wrong number (" + ls + ") of coordinates for area!!!";
      AppLog.wtf(TAG, msg);
      throw new IllegalArgumentException(msg);
    }
    return areas;
  }

  @Override
  public List<NamedList> getAttachments() {
    return poiDoc.attachments;
  }

  @Override
  public List<AudioFile> getAudioFiles() {
    // After the first call or a setAudioFiles, the parent's stored list is returned, so later
    // changes to poiDoc.audio are not seen.
    if(useSuperForAudio) return super.getAudioFiles();
    List<AudioFile> files = new ArrayList<AudioFile>();
    // One empty list instance is shared by every AudioFile built here.
    List<Number> vs = new ArrayList<Number>();
    if(poiDoc.audio != null) {
      for(Object f : poiDoc.audio) {
        files.add(new AudioFile(f.toString(), vs));
      }
    }

    // Storing the list in the parent and setting the flag makes later calls return this same list.
    super.setAudioFiles(files);
    useSuperForAudio = true;

    return files;
  }

  @Override
  public String getBoard() {
    return poiDoc.board;
  }

  @Override
  public String getBody() {
    return (poiDoc.body != null) ? poiDoc.body : "";
  }

  @Override
  public String getBodyLong() {
    return (poiDoc.bodyLong != null) ? poiDoc.bodyLong : "";}

  @Override
  public Contact getContact() {
    return poiDoc.contact;
  }

  public String getDatabaseName() {
    return this.databaseName;
  }

  @Override
  public Long getDate() {
    return super.getDate();
  }

  @Override
  public String getDestinationId() {
    return poiDoc.destinationId;
  }

  @Override
  public String getDeviceId() {
    return super.getDeviceId();
  }

  @Override
  public String getId() {
    return super.getId();
  }

  public int getImageInterval() {
    return poiDoc.imageInterval;
  }

  public Map<String, String> getImageNodeIds() {
    return poiDoc.imageNodeIds;
  }

  public Map<String, String> getImageNodeTitles() {
    return poiDoc.imageNodeTitles;
  }

  @Override
  public String getImg() {
    String [] mps = getMainPhotos();
    String ret = null;
    if(mps != null && mps.length != 0) {
      // Builds a relative path from the id and the slot 0 image; for example, id "p7" and
      // "a-tablet.jpg" give "poi/1/p7/a-tablet.jpg".
      ret = "poi/1/" + getId() + "/" + mps[0];
    }
    return ret;
  }

  @Override
  public LatLng getLocation() {
    return new LatLng(poiDoc.lat, poiDoc.lng);
  }

  @Override
  public String[] getMainPhotos() {
    // With no image list the method returns null.
    if(poiDoc.mainImages == null) {
      new StringBuilder("mainImages is null!! (poiId:").append(getId()).append(")");
    }
    else {
      String[] ret = new String[3];
      String tmpImg = null;
      // Entries are handled in order, and later ones overwrite earlier slots. On a small device,
      // ["a-mobile.jpg","a-tablet.jpg","a-thumb.jpg"] ends with slots 0 and 2 holding a-tablet.jpg
      // and slot 1 holding a-thumb.jpg.
      for(int i = 0; i < poiDoc.mainImages.length; i++) {
        tmpImg = poiDoc.mainImages[i].toString();
        // The type is the text between the first dash and the last dot, so "x-tablet.jpg" gives
        // "tablet". With no dash the text starts at index 0, and a name without a dot makes
        // substring throw.
        int lastDash = tmpImg.indexOf('-');
        int lastDot = tmpImg.lastIndexOf('.');
        String iT = tmpImg.substring(lastDash+1, lastDot);
        // Mobile images count only on small devices. Elsewhere they are skipped, and tablet images
        // fill those slots.
        if(iT.equals("mobile")) {
          if (AppData.getInstance().isSmallDevice()) {
            ret[imagePlacement.get("mobile")] = tmpImg;
            ret[imagePlacement.get("tablet")] = tmpImg;
          }
        } else if(iT.equals("tablet")) {
          ret[imagePlacement.get("mobile")] = tmpImg;
          ret[imagePlacement.get("tablet")] = tmpImg;
        } else {
          // Any type other than mobile or tablet, such as thumb, lands in slot 1.
          ret[imagePlacement.get("thumb")] = tmpImg;
        }
      }
      return ret;
    }
    return null;
  }

  @Override
  public String getName() {
    return getTitle();
  }

  @Override
  public String getPartnerId() {
    return poiDoc.partnerId;
  }

  @Override
  public Map<String, int[]> getPhotoDimensions() {
    return poiDoc.imageDimensions;
  }

  @Override
  public List<String[]> getPhotos() {

    List<String[]> ret = new ArrayList<String[]>();
    String tmpImg = null;

    // No images gives an empty list rather than null, unlike getMainPhotos.
    if(poiDoc.images == null) return ret;

    // Images are taken in consecutive groups of three, with one slot array per group. For example,
    // 7 images give 3 arrays, and the last is built from image 7 alone.
    for(int i = 0; i < poiDoc.images.length; i += 3) {
      String [] thisPass = new String[3];
      // Placement within a group follows the same rules as getMainPhotos, so a group may leave
      // slots null.
      for(int j = 0; j < 3; j++) {
        if(i+j >= poiDoc.images.length) break;
        tmpImg = poiDoc.images[i+j].toString();
        int lastDash = tmpImg.indexOf('-');
        int lastDot = tmpImg.lastIndexOf('.');
        String iT = tmpImg.substring(lastDash+1, lastDot);
        if (iT.equals("mobile")) {
          if (AppData.getInstance().isSmallDevice()) {
            thisPass[imagePlacement.get("mobile")] = tmpImg;
            thisPass[imagePlacement.get("tablet")] = tmpImg;
          }
        } else if(iT.equals("tablet")) {
          thisPass[imagePlacement.get("mobile")] = tmpImg;
          thisPass[imagePlacement.get("tablet")] = tmpImg;
        }else {
          thisPass[imagePlacement.get("thumb")] = tmpImg;
        }
      }
      ret.add(thisPass);
    }
    return ret;
  }

  @Override
  public QRCodeData getQrCodeData() {
    return poiDoc.qrCodeData;
  }

  @Override
  public String getSubDestinationNodeId() {
    return poiDoc.subDestinationNodeId;
  }

  @Override
  public List<String> getTagKeys() {
    return poiDoc.tagKeys;
  }

  @Override
  public String getTagPic() {
    return poiDoc.tagPic;
  }

  @Override
  public List<String> getTags() {
    return poiDoc.tags;
  }

  @Override
  public String getTitle() {
    // A null title reads as an empty string, and getName returns the same value.
    return (poiDoc.title != null) ? poiDoc.title : "";
  }

  @Override
  public List<VideoFile> getVideoFiles() {
    // Caches the same way as getAudioFiles. The first call builds VideoFile objects with only the
    // URL set and stores them in the parent.
    if(useSuperForVideo) return super.getVideoFiles();

    List<VideoFile> files = new ArrayList<VideoFile>();
    if(poiDoc.video != null) {
      for(Object f : poiDoc.video) {
        VideoFile newF = new VideoFile();
        newF.setUrl(f.toString());
        files.add(newF);
      }
    }

    super.setVideoFiles(files);
    useSuperForVideo = true;

    return files;
  }

  @Override
  public String getVideoUrl() {
    return poiDoc.videoUrl;
  }

  @Override
  public PoiViewType getViewType() {
    return poiDoc.viewType;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public boolean isAutoPlay() {
    return poiDoc.autoPlay;
  }

  @Override
  public boolean isNomoney() {
    return poiDoc.nomoney;
  }

  @Override
  public boolean isShowOnMap() {
    return poiDoc.showOnMap;
  }

  @Override
  public boolean isUserDefined() {
    return super.isUserDefined();
  }

  @Override
  public boolean isUserTracking() {
    return poiDoc.userTracking;
  }



  @Override
  public void setAreas(List<IArea> areas) {
    // areas must not be null. The resulting list replaces poiDoc.area entirely.
    List<Double> list = new ArrayList<Double>();

    // getAreas reads the stored values back as the same single area only when areas holds one
    // circle or one polygon of at least three points.
    for(IArea ia : areas) {
      if(ia instanceof CircleArea) {
        CircleArea ca = (CircleArea) ia;
        double r = ca.getRadius();

        // A circle is stored as its radius alone; getAreas centres it on the POI location.
        list.add(r);
      } else if(ia instanceof PolygonArea) {
        LatLng[] points = ((PolygonArea) ia).getPoints();
        // Each point adds latitude then longitude, the order getAreas expects.
        for(int i = 0; i < points.length; i++) {
          LatLng p = points[i];
          list.add(p.getLat());
          list.add(p.getLng());
        }
      } else {
        // Any other IArea implementation aborts before poiDoc.area is touched.
        throw new IllegalArgumentException("Area of the unsupported type!!!");
      }
    }
    this.poiDoc.area = list;
  }

  @Override
  public void setAudioFiles(List<AudioFile> audioFiles) {
    super.setAudioFiles(audioFiles);
    // Also stops getAudioFiles from rebuilding the list from poiDoc.audio.
    useSuperForAudio = true;
  }

  @Override
  public void setAutoPlay(boolean autoPlay) {
    this.poiDoc.autoPlay = autoPlay;
  }

  @Override
  public void setBoard(String board) {
    this.poiDoc.board = board;
  }

  @Override
  public void setBody(String body) {
    this.poiDoc.body = body;
  }

  @Override
  public void setBodyLong(String bodyLong) {
    this.poiDoc.bodyLong = bodyLong;
  }

  @Override
  public void setContact(Contact contact) {
    this.poiDoc.contact = contact;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  @Override
  public void setDate(Long date) {
    super.setDate(date);
  }

  @Override
  public void setDestinationId(String destinationId) {
    this.poiDoc.destinationId = destinationId;
  }

  @Override
  public void setDeviceId(String deviceId) {
    super.setDeviceId(deviceId);
  }

  @Override
  public void setId(String id) {
    super.setId(id);
  }

  /**
   * Ignored; getImg derives the path from the id and the main photos.
   */
  @Override
  public void setImg(String img) {
  }

  @Override
  public void setLocation(LatLng location) {
    // location must not be null; both coordinates are copied into the record.
    this.poiDoc.lat = location.getLat();
    this.poiDoc.lng = location.getLng();
  }

  /**
   * Ignored; the name is the title, which is set through setTitle.
   */
  @Override
  public void setName(String name) {
  }

  @Override
  public void setNomoney(boolean nomoney) {
    this.poiDoc.nomoney = nomoney;
  }

  @Override
  public void setPartnerId(String partnerId) {
    this.poiDoc.partnerId = partnerId;
  }

  @Override
  public void setPhotos(List<String[]> photos) {
    // Flattens the groups back into one list and drops null slots. A name held in two slots of a
    // group is added twice.
    List<String> flat = new ArrayList<String>();
    for(String[] group : photos) {
      for(String name : group) {
        if(name != null) flat.add(name);
      }
    }
    this.poiDoc.images = flat.toArray();
  }

  @Override
  public void setQrCodeData(QRCodeData qrCodeData) {
    this.poiDoc.qrCodeData = qrCodeData;
  }

  @Override
  public void setSubDestinationNodeId(String subDstNodeId) {
    this.poiDoc.subDestinationNodeId = subDstNodeId;
  }

  @Override
  public void setTagKeys(List<String> tagKeys) {
    this.poiDoc.tagKeys = tagKeys;
  }

  @Override
  public void setTagPic(String tagPic) {
    this.poiDoc.tagPic = tagPic;
  }

  @Override
  public void setTags(List<String> tags) {
    this.poiDoc.tags = tags;
  }

  @Override
  public void setTitle(String title) {
    this.poiDoc.title = title;
  }

  @Override
  public void setUserDefined(boolean userDefined) {
    super.setUserDefined(userDefined);
  }

  @Override
  public void setUserTracking(boolean userTracking) {
    this.poiDoc.userTracking = userTracking;
  }

  @Override
  public void setVideoFiles(List<VideoFile> videoFiles) {
    super.setVideoFiles(videoFiles);
    // Also stops getVideoFiles from rebuilding the list from poiDoc.video.
    useSuperForVideo = true;
  }

  @Override
  public void setViewType(PoiViewType viewType) {
    this.poiDoc.viewType = viewType;
  }

  @Override
  public String toString() {
    // Calls getAreas, so a bad coordinate count makes toString throw as well.
    return super.toString()
        + ":: id=" + getId() + " title=" + getTitle() + " areas=" + CommonUtils.listItemsToString(getAreas());
  }


  /**
   * Wraps the body in a JSON object; fromJson$124 reads the same shape back.
   */
  public void toJson$124(Gson gson, JsonWriter jw, IndexWriter indexWriter) throws IOException {
    jw.beginObject();
    toJsonBody$124(gson, jw, indexWriter);
    jw.endObject();
  }

  protected void toJsonBody$124(Gson gson, JsonWriter jw, IndexWriter indexWriter) throws IOException {
    {
      // always true: the reference comparison never matches
      if ((Object) this != poiDoc) {
        // Each value is preceded by a numeric field id written by indexWriter. fromJsonField$124
        // matches the same ids: 618 for poiDoc, 189 for the audio flag, 521 for the video flag and
        // 335 for databaseName.
        indexWriter.writeName(jw, 618);
        Class localClass = PoiDoc.class;
        PoiDoc localVal = poiDoc;
        TypeAdapter localTypeAdapter = AdapterLookup.adapterFor(gson, localClass, localVal);
        localTypeAdapter.write(jw, localVal);
      }
    }
    // The flags are stored so that a restored wrapper keeps using the parent's media lists if
    // those had taken over.
    indexWriter.writeName(jw, 189);
    jw.value(useSuperForAudio);
    indexWriter.writeName(jw, 521);
    jw.value(useSuperForVideo);
    {
      if ((Object) this != databaseName) {
        indexWriter.writeName(jw, 335);
        jw.value(databaseName);
      }
    }
    // The parent's fields follow in the same object, so parent and subclass ids must not collide.
    toJsonBody$51(gson, jw, indexWriter);
  }

  /**
   * Fields may arrive in any order. Each name is turned into an id and dispatched one at a time.
   */
  public void fromJson$124(Gson gson, JsonReader jr, FieldIdReader fieldIdReader) throws IOException {
    jr.beginObject();
    for(;jr.hasNext();) {
      int fieldId = fieldIdReader.selectName(jr);
      fromJsonField$124(gson, jr, fieldId);
    }
    jr.endObject();
  }

  // Reads one field by its numeric id; unknown ids go to the parent class
  protected void fromJsonField$124(Gson gson, JsonReader jr, int fieldId) throws IOException {
    // True when the next value is present, meaning it is not JSON null.
    boolean isPeekedNull = (jr.peek() != JsonToken.NULL);
    switch (fieldId) {
      case 83:
      case 547:
        // these ids are read by the parent class
        fromJsonField$51(gson, jr, fieldId);
        break;
      case 618: {
        if(isPeekedNull) {
          TypeAdapter tadp$618 = gson.getAdapter(PoiDoc.class);
          this.poiDoc = ((PoiDoc) tadp$618.read(jr));
        } else {
          this.poiDoc = null;
          // A null value must still be consumed so the reader moves on to the next name.
          jr.nextNull();
        }
      }
        break;
      case 189: {
        if(isPeekedNull) {
          TypeAdapter tadp$189 = gson.getAdapter(Boolean.class);
          this.useSuperForAudio = (Boolean) tadp$189.read(jr);
        } else {
          // A null flag leaves the current value unchanged.
          jr.nextNull();
        }
      }
        break;
      case 335: {
        if(isPeekedNull) {
          JsonToken token = jr.peek();
          // A boolean is kept as its text, so true becomes "true". Other tokens go through
          // nextString, which also accepts numbers.
          if(token != JsonToken.BOOLEAN) {
            this.databaseName = jr.nextString();
          } else {
            boolean asB = jr.nextBoolean();
            this.databaseName = Boolean.toString(asB);
          }
        } else {
          this.databaseName = null;
          jr.nextNull();
        }
      }
        break;
      case 521: {
        if(isPeekedNull) {
          TypeAdapter tadp$521 = gson.getAdapter(Boolean.class);
          this.useSuperForVideo = (Boolean) tadp$521.read(jr);
        } else {
          jr.nextNull();
        }
      }
        break;
      default: {
        fromJsonField$51(gson, jr, fieldId);
      }
    }
  }

}
