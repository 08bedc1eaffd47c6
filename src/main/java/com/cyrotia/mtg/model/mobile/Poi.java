/*
 * Holds one record of title and body text, a location, photo, audio and video references, tags,
 * areas, contact data and display flags, and converts it to and from a JSON object whose names map
 * to numeric field ids. Reading goes through fromJson$51, which opens the object and hands each
 * name, turned into an id by FieldIdReader, to fromJsonField$51. Writing goes through toJson$51,
 * which wraps toJsonBody$51 and writes every field under its id via IndexWriter. Equality and
 * hashing depend on id alone, and several list getters create an empty list on demand.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Poi  {

  /**
   * May stay null: unlike tags or photos, getAreas does not create an empty list.
   */
  private List<IArea> areas;
  /**
   * New instances start with an empty list, but a JSON null under id 40 or setAttachments(null)
   * can still leave it null.
   */
  private List<NamedList> attachments =new ArrayList<>();;
  private List<AudioFile> audioFiles;
  private String board;
  private String body;
  private String bodyLong;
  private Contact contact;
  /**
   * Boxed so that an absent or JSON-null value stays null; a primitive long could not express
   * that.
   */
  private Long date;
  /**
   * Public, so other code may read or assign it directly as well as through the accessors.
   */
  public String destinationId;
  private String deviceId;
  private String id;
  private LatLng location;
  private String[] mainPhotos;
  private String partnerId;
  /**
   * Each entry is a String array; getPhotos replaces a null list with a new empty one.
   */
  private List<String[]> photos;
  private String title;
  private List<VideoFile> videoFiles;
  private List<String> tags;
  private List<String> tagKeys;
  private String tagPic;
  private String tagKeyPic;
  private String videoUrl;
  /**
   * Primitive flag: a JSON null under id 272 is consumed without changing it, so it keeps false or
   * its previous value.
   */
  private boolean userDefined;
  private boolean userTracking;
  private boolean autoPlay;
  /**
   * Defaults to picture; only an id-35 value in the input, including an explicit null, replaces
   * it.
   */
  private PoiViewType viewType = PoiViewType.picture;
  private QRCodeData qrCodeData;
  /**
   * Starts true, and because a JSON null under id 575 is consumed without assignment, input can
   * only turn it off with an explicit false.
   */
  public boolean showOnMap = true;
  public String subDestinationNodeId;
  /**
   * Maps a string key to an int array; starts empty, but a JSON null under id 554 sets it to null.
   */
  public Map<String, int[]> photoDimensions = new HashMap<>();
  private boolean nomoney;

  public Poi() {
  }

  /**
   * Assigns the given values directly; mainPhotos, contact, date, qrCodeData and the flags keep
   * their field defaults, so attachments stays an empty list, viewType stays picture and showOnMap
   * stays true. The setters used for board, areas, tags and tagKeys are plain assignments, so the
   * caller's lists are stored rather than copied.
   */
  public Poi(String id, LatLng location, List<String[]> photos, String partnerId, String title, String body,
      String bodyLong, List<AudioFile> audioFiles, List<VideoFile> videoFiles, String board, List<IArea> areas,
      List<String> tags, List<String> tagKeys, String deviceId) {
    this.id = id;
    this.location = location;
    this.photos = photos;
    this.partnerId = partnerId;
    this.deviceId = deviceId;
    this.title = title;
    this.body = body;
    this.bodyLong = bodyLong;
    this.audioFiles = audioFiles;
    this.videoFiles = videoFiles;
    setBoard(board);
    setAreas(areas);
    setTags(tags);
    setTagKeys(tagKeys);
  }

  /**
   * Only id is compared, matching hashCode; two instances with null ids are equal even if every
   * other field differs.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Poi other = (Poi) obj;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    return true;
  }

  /**
   * Expects the reader positioned at the start of an object and consumes it through its closing
   * brace. Names absent from the input leave their fields untouched, so calling this on an already
   * filled instance merges the input into it rather than resetting it.
   */
  public void fromJson$51(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
    reader.beginObject();
    while (reader.hasNext()) {
      // The id returned here selects the case in fromJsonField$51, so it must come from the same
      // numbering that toJsonBody$51 writes.
      int nextFieldId = fieldIdReader.selectName(reader);
      fromJsonField$51(gson, reader, nextFieldId);
    }
    reader.endObject();
  }
  // fieldId is the numeric id of the JSON name; unknown ids are skipped
  @SuppressWarnings("unused")
  public void fromJsonField$51(Gson gson, JsonReader reader, int fieldId) throws IOException {
    // isNull holds true when the next token is anything other than JSON null, so each if branch
    // reads a value and each else branch consumes the null; peek does not advance the reader.
    boolean isNull = reader.peek()!= JsonToken.NULL;
    switch (fieldId) {
      // String fields accept a JSON boolean as its text, so true becomes "true"; numbers pass
      // through nextString as their literal text, and an object or array makes nextString throw.
      case 164: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            id = reader.nextString();
          } else {
            id = Boolean.toString(reader.nextBoolean());
          }
        }else{
          id = null;
          reader.nextNull();
        }
        break;
      }
      case 481: {
        if(isNull){
          // Nested values are read by whatever adapter the supplied Gson instance has for the
          // type.
          location = gson.getAdapter(LatLng.class).read(reader);
        }else{
          location = null;
          reader.nextNull();
        }
        break;
      }
      case 251: {
        if(isNull){
          // A TypeToken subclass carries the full generic type List<String[]>, which a plain class
          // literal cannot express, so Gson can choose the matching adapter.
          photos = gson.getAdapter(new PoiphotosTypeToken()).read(reader);
        }else{
          photos = null;
          reader.nextNull();
        }
        break;
      }
      case 404: {
        if(isNull){
          mainPhotos = gson.getAdapter(String[].class).read(reader);
        }else{
          mainPhotos = null;
          reader.nextNull();
        }
        break;
      }
      case 554: {
        if(isNull){
          photoDimensions = gson.getAdapter(new PoiphotoDimensionsTypeToken()).read(reader);
        }else{
          photoDimensions = null;
          reader.nextNull();
        }
        break;
      }
      case 147: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            partnerId = reader.nextString();
          } else {
            partnerId = Boolean.toString(reader.nextBoolean());
          }
        }else{
          partnerId = null;
          reader.nextNull();
        }
        break;
      }
      case 118: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            title = reader.nextString();
          } else {
            title = Boolean.toString(reader.nextBoolean());
          }
        }else{
          title = null;
          reader.nextNull();
        }
        break;
      }
      case 250: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            body = reader.nextString();
          } else {
            body = Boolean.toString(reader.nextBoolean());
          }
        }else{
          body = null;
          reader.nextNull();
        }
        break;
      }
      case 369: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            bodyLong = reader.nextString();
          } else {
            bodyLong = Boolean.toString(reader.nextBoolean());
          }
        }else{
          bodyLong = null;
          reader.nextNull();
        }
        break;
      }
      case 549: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            board = reader.nextString();
          } else {
            board = Boolean.toString(reader.nextBoolean());
          }
        }else{
          board = null;
          reader.nextNull();
        }
        break;
      }
      case 436: {
        if(isNull){
          audioFiles = gson.getAdapter(new PoiaudioFilesTypeToken()).read(reader);
        }else{
          audioFiles = null;
          reader.nextNull();
        }
        break;
      }
      case 80: {
        if(isNull){
          videoFiles = gson.getAdapter(new PoivideoFilesTypeToken()).read(reader);
        }else{
          videoFiles = null;
          reader.nextNull();
        }
        break;
      }
      case 272: {
        if(isNull){
          // The Boolean adapter's result is unboxed into the primitive field.
          userDefined = gson.getAdapter(Boolean.class).read(reader);
        }else{
          // The null is consumed without assigning, so userDefined keeps its current value instead
          // of resetting to false.
          reader.nextNull();
        }
        break;
      }
      case 6: {
        if(isNull){
          areas = gson.getAdapter(new PoiareasTypeToken()).read(reader);
        }else{
          areas = null;
          reader.nextNull();
        }
        break;
      }
      case 28: {
        if(isNull){
          tags = gson.getAdapter(new PoitagsTypeToken()).read(reader);
        }else{
          tags = null;
          reader.nextNull();
        }
        break;
      }
      case 486: {
        if(isNull){
          tagKeys = gson.getAdapter(new PoitagKeysTypeToken()).read(reader);
        }else{
          tagKeys = null;
          reader.nextNull();
        }
        break;
      }
      case 135: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            tagPic = reader.nextString();
          } else {
            tagPic = Boolean.toString(reader.nextBoolean());
          }
        }else{
          tagPic = null;
          reader.nextNull();
        }
        break;
      }
      case 532: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            tagKeyPic = reader.nextString();
          } else {
            tagKeyPic = Boolean.toString(reader.nextBoolean());
          }
        }else{
          tagKeyPic = null;
          reader.nextNull();
        }
        break;
      }
      case 35: {
        if(isNull){
          viewType = gson.getAdapter(PoiViewType.class).read(reader);
        }else{
          // An explicit JSON null overrides the picture default, so getViewType can return null
          // afterward.
          viewType = null;
          reader.nextNull();
        }
        break;
      }
      case 36: {

        if(isNull){
          autoPlay = gson.getAdapter(Boolean.class).read(reader);
        }else{
          reader.nextNull();
        }
        break;
      }
      case 380: {

        if(isNull){
          userTracking = gson.getAdapter(Boolean.class).read(reader);
        }else{
          reader.nextNull();
        }
        break;
      }
      case 87: {

        if(isNull){
          contact = gson.getAdapter(Contact.class).read(reader);
        }else{
          contact = null;
          reader.nextNull();
        }
        break;
      }
      case 10: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            deviceId = reader.nextString();
          } else {
            deviceId = Boolean.toString(reader.nextBoolean());
          }
        }else{
          deviceId = null;
          reader.nextNull();
        }
        break;
      }
      case 378: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            videoUrl = reader.nextString();
          } else {
            videoUrl = Boolean.toString(reader.nextBoolean());
          }
        }else{
          videoUrl = null;
          reader.nextNull();
        }
        break;
      }
      case 551: {

        if(isNull){
          date = gson.getAdapter(Long.class).read(reader);
        }else{
          date = null;
          reader.nextNull();
        }
        break;
      }
      case 163: {

        if(isNull){
          nomoney = gson.getAdapter(Boolean.class).read(reader);
        }else{
          reader.nextNull();
        }
        break;
      }
      case 508: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            subDestinationNodeId = reader.nextString();
          } else {
            subDestinationNodeId = Boolean.toString(reader.nextBoolean());
          }
        }else{
          subDestinationNodeId = null;
          reader.nextNull();
        }
        break;
      }
      case 555: {
        if(isNull){
          if (reader.peek() != JsonToken.BOOLEAN) {
            destinationId = reader.nextString();
          } else {
            destinationId = Boolean.toString(reader.nextBoolean());
          }
        }else{
          destinationId = null;
          reader.nextNull();
        }
        break;
      }
      case 408: {

        if(isNull){
          qrCodeData = gson.getAdapter(QRCodeData.class).read(reader);
        }else{
          qrCodeData = null;
          reader.nextNull();
        }
        break;
      }
      case 40: {
        if(isNull){
          // Replaces the initial empty list entirely; existing attachments are not merged with the
          // incoming ones.
          attachments = gson.getAdapter(new PoiattachmentsTypeToken()).read(reader);
        }else{
          attachments = null;
          reader.nextNull();
        }
        break;
      }
      case 575: {
        if(isNull){
          showOnMap = gson.getAdapter(Boolean.class).read(reader);
        }else{
          // As with the other primitive flags, the null is consumed and showOnMap keeps its value,
          // true by default.
          reader.nextNull();
        }
        break;
      }
      default:
        // Consuming the value, even a nested object or array, keeps the reader aligned on the next
        // name so the loop in fromJson$51 can continue.
        reader.skipValue();
    }
  }

  /**
   * Returns the stored list itself, which may be null.
   */
  public List<IArea> getAreas() {
    return areas;
  }
  public List<NamedList> getAttachments() {
    return attachments;
  }
  /**
   * Never returns null: a missing list is replaced by a new empty one that is kept, so later
   * writes through toJsonBody$51 see an empty list instead of null.
   */
  public List<AudioFile> getAudioFiles() {
    if(audioFiles == null)
      audioFiles= new ArrayList<>();
    return audioFiles;
  }
  public String getBoard() {
    return board;
  }

  public String getBody() {
    return body;
  }
  public String getBodyLong() {
    return bodyLong;
  }

  public Contact getContact() {
    return contact;
  }
  public Long getDate() {return date;}
  public String getDestinationId() {return destinationId;}

  public String getDeviceId() {return deviceId;}

  public String getId() {
    return id;
  }

  public LatLng getLocation() {
    return location;
  }

  public String[] getMainPhotos() {
    return mainPhotos;
  }

  public String getPartnerId() {
    return partnerId;
  }

  /**
   * May be null after a JSON null was read under id 554.
   */
  public Map<String,int[]> getPhotoDimensions() {
    return photoDimensions;
  }

  /**
   * Like getAudioFiles, creates and stores an empty list when none is set, so callers can add
   * photos to the result.
   */
  public List<String[]> getPhotos() {
    if(photos == null)
      photos = new ArrayList<>();
    return photos;
  }

  public QRCodeData getQrCodeData() {
    return qrCodeData;
  }
  public String getSubDestinationNodeId() {return subDestinationNodeId;}
  public String getTagKeyPic() {
    return tagKeyPic;
  }
  public List<String> getTagKeys() {
    if(tagKeys == null)
      tagKeys= new ArrayList<>();
    return tagKeys;
  }
  public String getTagPic() {
    return tagPic;
  }

  /**
   * Returns the held list itself, so changes made to it alter this object's tags.
   */
  public List<String> getTags() {
    if(tags == null)
      tags= new ArrayList<>();
    return tags;
  }

  public String getTitle() {
    return title;
  }

  public List<VideoFile> getVideoFiles() {
    if(videoFiles==null)
      videoFiles = new ArrayList<>();
    return videoFiles;
  }

  public String getVideoUrl() {
    return videoUrl;
  }
  public PoiViewType getViewType() {return viewType;}

  /**
   * Uses only id: a null id hashes to 31, and id "a" gives 31 * 1 + 97 = 128, so equal ids always
   * give equal hashes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public boolean isNomoney() {
    return nomoney;
  }

  public boolean isShowOnMap() {
    return showOnMap;
  }

  public boolean isUserDefined() {
    return userDefined;
  }

  public boolean isUserTracking() {
    return userTracking;
  }

  /**
   * Setters store the reference they receive without copying, so later changes to the caller's
   * list or array show through this object.
   */
  public void setAreas(List<IArea> areas) {
    this.areas = areas;
  }

  public void setAttachments(List<NamedList> attachments) {
    this.attachments = attachments;
  }

  public void setAudioFiles(List<AudioFile> audioFiles) {
    this.audioFiles = audioFiles;
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public void setBoard(String board) {
    this.board = board;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setBodyLong(String bodyLong) {
    this.bodyLong = bodyLong;
  }

  public void setContact(Contact contact) {
    this.contact = contact;
  }

  public void setDate(Long date) {
    this.date = date;
  }

  public void setDestinationId(String destinationId) {
    this.destinationId = destinationId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLocation(LatLng location) {
    this.location = location;
  }

  public void setMainPhotos(String[] mainPhotos) {
    this.mainPhotos = mainPhotos;
  }

  public void setNomoney(boolean nomoney) {
    this.nomoney = nomoney;
  }

  public void setPartnerId(String partnerId) {
    this.partnerId = partnerId;
  }

  public void setPhotoDimensions(Map<String, int[]> photoDimensions) {
    this.photoDimensions = photoDimensions;
  }

  public void setPhotos(List<String[]> photos) {
    this.photos = photos;
  }

  public void setQrCodeData(QRCodeData qrCodeData) {
    this.qrCodeData = qrCodeData;
  }

  public void setShowOnMap(boolean showOnMap) {
    this.showOnMap = showOnMap;
  }

  public void setSubDestinationNodeId(String subDestinationNodeId) {
    this.subDestinationNodeId = subDestinationNodeId;
  }

  public void setTagKeyPic(String tagKeyPic) {
    this.tagKeyPic = tagKeyPic;
  }

  public void setTagKeys(List<String> tagKeys) {
    this.tagKeys = tagKeys;
  }

  public void setTagPic(String tagPic) {
    this.tagPic = tagPic;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUserDefined(boolean userDefined) {
    this.userDefined = userDefined;
  }

  public void setUserTracking(boolean userTracking) {
    this.userTracking = userTracking;
  }

  public void setVideoFiles(List<VideoFile> videoFiles) {
    this.videoFiles = videoFiles;
  }

  public void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  public void setViewType(PoiViewType viewType) {
    this.viewType = viewType;
  }

  /**
   * Opens and closes the enclosing object around toJsonBody$51; call the body method directly only
   * when the caller already manages the object braces.
   */
  public void toJson$51(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
    writer.beginObject();
    toJsonBody$51(gson,writer,indexWriter);
    writer.endObject();
  }
  // Every field is written, null values included; the writer decides how nulls are emitted.
  public void toJsonBody$51(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
    // Each id here must equal the case label that reads the same field, such as 164 for id in both
    // methods; changing one side alone breaks the round trip.
    indexWriter.writeName(writer, 164);
    // writer.value with a String accepts null, so null strings need no separate branch here.
    writer.value(id);

    indexWriter.writeName(writer, 481);
    // Object and collection fields go through AdapterLookup with both the declared type and the
    // current value, and the returned adapter writes the value.
    AdapterLookup.adapterFor(gson, LatLng.class, location).write(writer, location);

    indexWriter.writeName(writer, 251);
    AdapterLookup.adapterFor(gson, new PoiphotosTypeToken(), photos).write(writer, photos);

    indexWriter.writeName(writer, 404);
    AdapterLookup.adapterFor(gson, String[].class, mainPhotos).write(writer, mainPhotos);

    indexWriter.writeName(writer, 554);
    AdapterLookup.adapterFor(gson, new PoiphotoDimensionsTypeToken(), photoDimensions).write(writer, photoDimensions);

    indexWriter.writeName(writer, 147);
    writer.value(partnerId);

    indexWriter.writeName(writer, 118);
    writer.value(title);

    indexWriter.writeName(writer, 250);
    writer.value(body);

    indexWriter.writeName(writer, 369);
    writer.value(bodyLong);

    indexWriter.writeName(writer, 549);
    writer.value(board);

    indexWriter.writeName(writer, 436);
    AdapterLookup.adapterFor(gson, new PoiaudioFilesTypeToken(), audioFiles).write(writer, audioFiles);

    indexWriter.writeName(writer, 80);
    AdapterLookup.adapterFor(gson, new PoivideoFilesTypeToken(), videoFiles).write(writer, videoFiles);

    indexWriter.writeName(writer, 272);
    // Primitive flags always produce a JSON boolean here, never null, while reading tolerates null
    // by keeping the old value.
    writer.value(userDefined);

    indexWriter.writeName(writer, 6);
    AdapterLookup.adapterFor(gson, new PoiareasTypeToken(), areas).write(writer, areas);

    indexWriter.writeName(writer, 28);
    AdapterLookup.adapterFor(gson, new PoitagsTypeToken(), tags).write(writer, tags);

    indexWriter.writeName(writer, 486);
    AdapterLookup.adapterFor(gson, new PoitagKeysTypeToken(), tagKeys).write(writer, tagKeys);

    indexWriter.writeName(writer, 135);
    writer.value(tagPic);

    indexWriter.writeName(writer, 532);
    writer.value(tagKeyPic);

    indexWriter.writeName(writer, 35);
    // viewType may be null here if the input set it null, in which case the adapter receives null.
    AdapterLookup.adapterFor(gson, PoiViewType.class, viewType).write(writer, viewType);

    indexWriter.writeName(writer, 36);
    writer.value(autoPlay);
    indexWriter.writeName(writer, 380);
    writer.value(userTracking);

    indexWriter.writeName(writer, 87);
    AdapterLookup.adapterFor(gson, Contact.class, contact).write(writer, contact);

    indexWriter.writeName(writer, 10);
    writer.value(deviceId);

    indexWriter.writeName(writer, 378);
    writer.value(videoUrl);

    indexWriter.writeName(writer, 551);
    AdapterLookup.adapterFor(gson, Long.class, date).write(writer, date);

    indexWriter.writeName(writer, 163);
    writer.value(nomoney);

    indexWriter.writeName(writer, 508);
    writer.value(subDestinationNodeId);

    indexWriter.writeName(writer, 555);
    writer.value(destinationId);

    indexWriter.writeName(writer, 408);
    AdapterLookup.adapterFor(gson, QRCodeData.class, qrCodeData).write(writer, qrCodeData);

    indexWriter.writeName(writer, 40);
    // attachments is written as whatever list is held, empty for a new instance unless replaced.
    AdapterLookup.adapterFor(gson, new PoiattachmentsTypeToken(), attachments).write(writer, attachments);

    indexWriter.writeName(writer, 575);
    // showOnMap is written last, but reading matches fields by id, so the order of names does not
    // matter when read back through fromJson$51.
    writer.value(showOnMap);
  }

}
