/*
 * Holds one node's data (texts, images, child and related ids, map position, attachments,
 * questions and display flags) and converts it to and from a compact JSON form whose property
 * names are integer ids. fromJson walks an object's properties, uses FieldIdReader to turn each
 * name into an id, and passes that id to fromJsonField, which reads exactly one value into the
 * matching field. toJsonBody writes the fields under their ids through IndexWriter, and toJson
 * wraps that in an object. Both directions share one id table, so a field's id in a read case must
 * equal the id passed to writeName for it. Several list getters replace a null list with a new
 * empty one and keep it, so callers can add to what they get back.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import static app.gson.adapters.AdapterLookup.adapterFor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading JSON into an existing instance assigns only the properties present in the input. Absent
 * properties keep their current or initial values, so zoom, for example, stays 12 if the JSON has
 * no zoom.
 */
public class Node implements HasAttachments, IHotelNode {

  /**
   * Candidate values for lview. The shown code stores lview from setLview or from JSON without
   * comparing it to these constants.
   */
  public static final String LVIEW_GALLERY = "GALLERY";
  public static final String LVIEW_ROND = "ROND";
  public static final String LVIEW_LIST = "LIST";
  public static final String LVIEW_CARD = "CARD";
  public static final String LVIEW_KLST = "KLST";
  public static final String LVIEW_EDGES = "EDGES";

  // Never equal to a field value, so each checked field is always written.
  private static final Object DEFAULT = new Object();

  /**
   * Public, and also reachable through getLat and setLat. As primitives they cannot hold null, so
   * a JSON null leaves the previous coordinate in place.
   */
  public double lat;
  public double lng;



  /**
   * Starts at 12 and keeps that value when the JSON omits zoom or gives null. toJsonBody always
   * writes it, so the default round-trips.
   */
  public int zoom = 12;

  /**
   * Starts as an empty map, but a JSON null replaces it with null, after which getImageDimensions
   * returns null.
   */
  public Map<String, int[]> imageDimensions = new HashMap<String, int[]>();

  /**
   * Stays null until getImages creates a list or JSON supplies one.
   */
  private List<String[]> images;
  private String[] mainImages;
  private Object[] videos;
  private Object[] videosnapshots;
  private String id;
  private int pressedSkip;
  private int pressedAnswer;
  private String lview;
  private String description;
  private Map<String, String> internalRefs;
  private List<String> mapObjects;
  private String key;
  private String extendedNodeId;
  private Link link;
  private String name;
  private String type;
  private String activityClassName;
  private String roomNumber;
  private String slug;
  private String icoSmall;
  private String icoMap;
  private String visibleConditions;
  private String unlockConditions;
  private boolean mapOnly;
  private boolean mapClustering;

  private String parentId;
  private String ownerType;
  private String ownerId;
  private boolean isPriceCategory;
  /**
   * Written on every serialization even when it is still 0, because toJsonBody has no check for
   * primitives.
   */
  private int imageId=0;
  private int width;
  public boolean hasChildConditions;
  /**
   * Defaults to true. A JSON null for showBackground does not reset it to false; it keeps whatever
   * it held.
   */
  private boolean showBackground=true;
  private String moreInfoLinkTitle;
  private String moreInfoLink;

  private String[] bgVertical;
  private String[] bgHorizontal;

  /**
   * These four lists start empty. A JSON null sets them to null, and their getters then put a
   * fresh empty list back. addChildNodeId uses the field directly, so it throws
   * NullPointerException while childNodeIds is null.
   */
  private List<String> childNodeIds = new ArrayList<String>();
  private List<String> poiIds = new ArrayList<String>();
  private List<String> advIds = new ArrayList<String>();
  private List<String> speIds = new ArrayList<String>();

  private Map<String, Object> params;

  private Date created;
  private Date updated;
  private List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
  private List<Question> userProfile;
  private String userProfileCorrectAnswers;
  /**
   * attachments holds one NamedList per addAttachment call, holding base file names.
   * attachmentUrls is a single flat list of the full paths from all calls. Nothing links a URL to
   * its group except insertion order.
   */
  private List<NamedList> attachments = new ArrayList<NamedList>();
  private List<String> attachmentUrls = new ArrayList<String>();
  private boolean fromAttachment=false;
  private String galleryFontColor;
  private String galleryBGColor;
  private String galleryGradientBGColor;
  private RegionLocation location;
  private boolean textUnderChildren;
  /**
   * Older counterpart of attachments, filled by addDocument with the same shape but without main
   * and shortcut files.
   */
  @Deprecated
  private List<NamedList> documents = new ArrayList<NamedList>();
  @Deprecated
  private List<String> documentUrls = new ArrayList<String>();

  /**
   * Created empty on demand by getHref, so callers of getHref never see null. The raw field can
   * still be null when serialized.
   */
  @Deprecated
  private Map<String, Object> href;


  /**
   * Builds one NamedList from the name, main file and shortcut file, and appends it to
   * attachments. A null paths argument throws NullPointerException at paths.size() before anything
   * is changed.
   */
  @Override
  public void addAttachment(String name, String fileMain,
      String fileShortcut, List<String> paths) {
    NamedList na = new NamedList();
    na.setName(name);
    na.setFileMain(fileMain);
    na.setFileShortcut(fileShortcut);

    // Presized to the path count, since exactly one base name is added per path.
    List<String> attachedFiles = new ArrayList<String>(paths.size());
    for (String string : paths) {
      // File.getName keeps only the last path segment, so "/media/x/plan.pdf" becomes "plan.pdf".
      // A bare "plan.pdf" stays as it is.
      attachedFiles.add(new File(string).getName());
    }
    // The full paths go to the shared attachmentUrls list without checking for duplicates. If a
    // JSON null has set that list to null, this line throws NullPointerException after the names
    // were built but before the NamedList is stored.
    attachmentUrls.addAll(paths);
    na.setList(attachedFiles);

    attachments.add(na);
  }

  /**
   * Appends without a null check or a duplicate check. The same id added twice appears twice in
   * childNodeIds and in the JSON.
   */
  public void addChildNodeId(String skuId) {
    childNodeIds.add(skuId);
  }

  @Deprecated
  public void addDocument(String name, List<String> paths) {
    NamedList na = new NamedList();
    na.setName(name);

    List<String> attachedFiles = new ArrayList<String>(paths.size());
    for (String string : paths) {
      attachedFiles.add(new File(string).getName());
    }
    documentUrls.addAll(paths);
    na.setList(attachedFiles);

    documents.add(na);
  }

  public String getActivityClassName() {
    return activityClassName;
  }

  /**
   * The new list is stored in the field, so later additions made through the returned list stay in
   * the node and are serialized by toJsonBody.
   */
  public List<String> getAdvIds() {
    if (advIds==null) {
      advIds = new ArrayList<String>();
    }
    return advIds;
  }

  /**
   * Returns the field as is, with no lazy creation, so it is null after the JSON gave
   * attachmentUrls as null.
   */
  public List<String> getAttachmentUrls() {
    return attachmentUrls;
  }

  /**
   * Lazily restores an empty list after a JSON null or setAttachments(null), so addAttachment's
   * attachments.add call succeeds after this getter has run.
   */
  public List<NamedList> getAttachments() {
    if (attachments==null) {
      attachments = new ArrayList<NamedList>();
    }
    return attachments;
  }

  public String[] getBgHorizontal() {
    return bgHorizontal;
  }

  public String[] getBgVertical() {
    return bgVertical;
  }

  /**
   * Same lazy replacement as getAdvIds. After a JSON null, calling this before addChildNodeId
   * avoids its NullPointerException.
   */
  public List<String> getChildNodeIds() {
    if (childNodeIds==null) {
      childNodeIds = new ArrayList<String>();
    }

    return childNodeIds;
  }

  public Date getCreated() {
    return created;
  }

  public String getDescription() {
    return description;
  }

  @Deprecated
  public List<String> getDocumentUrls() {
    return documentUrls;
  }

  @Deprecated
  public List<NamedList> getDocuments() {
    if (documents==null) {
      documents = new ArrayList<NamedList>();
    }
    return documents;
  }

  public String getExtendedNodeId() {
    return extendedNodeId;
  }

  public String getGalleryBGColor() {
    return galleryBGColor;
  }

  public String getGalleryFontColor() {
    return galleryFontColor;
  }

  public String getGalleryGradientBGColor() {
    return galleryGradientBGColor;
  }

  @Override
  public Map<String, Object> getHref() {
    if (href==null) {
      href = new HashMap<String, Object>();
    }
    return href;
  }

  public String getIcoMap() {
    return icoMap;
  }

  public String getIcoSmall() {
    return icoSmall;
  }

  @Override
  public String getId() {
    return id;
  }

  public Map<String, int[]> getImageDimensions() {
    return imageDimensions;
  }

  @Override
  public int getImageId() {
    return imageId;
  }

  public int getWidth() {
    return width;
  }

  @Override
  public List<String[]> getImages() {
    if (images==null) {
      images = new ArrayList<String[]>();
    }
    return images;
  }

  public Map<String, String> getInternalRefs() {
    return internalRefs;
  }

  public String getKey() {
    return key;
  }

  public double getLat() {
    return lat;
  }

  @Override
  public Link getLink() {
    return link;
  }

  public double getLng() {
    return lng;
  }

  public RegionLocation getLocation() {
    return location;
  }

  public String getLview() {
    return lview;
  }

  public String[] getMainImages() {
    return mainImages;
  }

  public List<String> getMapObjects() {
    return mapObjects;
  }

  public String getMoreInfoLink() {
    return moreInfoLink;
  }

  public String getMoreInfoLinkTitle() {
    return moreInfoLinkTitle;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public String getOwnerType() {
    return ownerType;
  }

  public Map<String, Object> getParams() {
    return params;
  }

  public String getParentId() {
    return parentId;
  }

  /**
   * Same lazy replacement as getAdvIds, applied to poiIds.
   */
  public List<String> getPoiIds() {
    if (poiIds==null) {
      poiIds = new ArrayList<String>();
    }
    return poiIds;
  }

  public int getPressedAnswer() {
    return pressedAnswer;
  }

  public int getPressedSkip() {
    return pressedSkip;
  }

  public List<QuestionItem> getQuestionItems() {
    return questionItems;
  }

  public String getRoomNumber() {
    return roomNumber;
  }

  public String getSlug() {
    return slug;
  }

  /**
   * Same lazy replacement as getAdvIds, applied to speIds.
   */
  public List<String> getSpeIds() {
    if (speIds==null) {
      speIds = new ArrayList<String>();
    }
    return speIds;
  }

  @Override
  public String getType() {
    return type;
  }

  public String getUnlockConditions() {
    return unlockConditions;
  }

  public Date getUpdated() {
    return updated;
  }

  public List<Question> getUserProfile() {
    return userProfile;
  }

  public String getUserProfileCorrectAnswers() {
    return userProfileCorrectAnswers;
  }

  public Object[] getVideos() {
    return videos;
  }

  public Object[] getVideosnapshots() {
    return videosnapshots;
  }

  public String getVisibleConditions() {
    return visibleConditions;
  }

  public int getZoom() {
    return zoom;
  }

  public boolean isFromAttachment() {
    return fromAttachment;
  }

  public boolean isHasChildConditions() {
    return hasChildConditions;
  }

  public boolean isMapClustering() {
    return mapClustering;
  }

  public boolean isMapOnly() {
    return mapOnly;
  }

  public boolean isPriceCategory() {
    return isPriceCategory;
  }

  public boolean isShowBackground() {
    return showBackground;
  }

  public boolean isTextUnderChildren() {
    return textUnderChildren;
  }

  public void setActivityClassName(String activityClassName) {
    this.activityClassName = activityClassName;
  }

  public void setAdvIds(List<String> advIds) {
    this.advIds = advIds;
  }

  public void setAttachments(List<NamedList> attachments) {
    this.attachments = attachments;
  }

  public void setBgHorizontal(String[] bgHorizontal) {
    this.bgHorizontal = bgHorizontal;
  }

  public void setBgVertical(String[] bgVertical) {
    this.bgVertical = bgVertical;
  }

  public void setChildNodeIds(List<String> childNodeIds) {
    this.childNodeIds = childNodeIds;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Deprecated
  public void setDocuments(List<NamedList> documents) {
    this.documents = documents;
  }

  public void setExtendedNodeId(String extendedNodeId) {
    this.extendedNodeId = extendedNodeId;
  }

  public void setFromAttachment(boolean fromAttachment) {
    this.fromAttachment = fromAttachment;
  }

  public void setGalleryBGColor(String galleryBGColor) {
    this.galleryBGColor = galleryBGColor;
  }

  public void setGalleryFontColor(String galleryFontColor) {
    this.galleryFontColor = galleryFontColor;
  }

  public void setGalleryGradientBGColor(String galleryGradientBGColor) {
    this.galleryGradientBGColor = galleryGradientBGColor;
  }

  public void setHasChildConditions(boolean hasChildConditions) {
    this.hasChildConditions = hasChildConditions;
  }

  public void setHref(Map<String, Object> href) {
    this.href = href;
  }

  public void setIcoMap(String icoMap) {
    this.icoMap = icoMap;
  }

  public void setIcoSmall(String icoSmall) {
    this.icoSmall = icoSmall;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImageDimensions(Map<String, int[]> imageDimensions) {
    this.imageDimensions = imageDimensions;
  }

  public void setImageId(int image_id) {
    this.imageId = image_id;
  }

  public void setImages(List<String[]> images) {
    this.images = images;
  }

  public void setInternalRefs(Map<String, String> internalRefs) {
    this.internalRefs = internalRefs;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLink(Link link) {
    this.link = link;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }

  public void setLocation(RegionLocation location) {
    this.location = location;
  }

  public void setLview(String lview) {
    this.lview = lview;
  }

  public void setMainImages(String[] mainImages) {
    this.mainImages = mainImages;
  }

  public void setMapClustering(boolean mapClustering) {
    this.mapClustering = mapClustering;
  }

  public void setMapObjects(List<String> mapObjects) {
    this.mapObjects = mapObjects;
  }

  public void setMapOnly(boolean mapOnly) {
    this.mapOnly = mapOnly;
  }

  public void setMoreInfoLink(String moreInfoLink) {
    this.moreInfoLink = moreInfoLink;
  }

  public void setMoreInfoLinkTitle(String moreInfoLinkTitle) {
    this.moreInfoLinkTitle = moreInfoLinkTitle;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public void setOwnerType(String ownerType) {
    this.ownerType = ownerType;
  }

  public void setParams(Map<String, Object> params) {
    this.params = params;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public void setPoiIds(List<String> poiIds) {
    this.poiIds = poiIds;
  }

  public void setPressedAnswer(int pressedAnswer) {
    this.pressedAnswer = pressedAnswer;
  }

  public void setPressedSkip(int pressedSkip) {
    this.pressedSkip = pressedSkip;
  }

  /**
   * Writes the isPriceCategory field read by isPriceCategory(). In JSON the same flag travels
   * under id 617.
   */
  public void setPriceCategory(boolean isPriceCategory) {
    this.isPriceCategory = isPriceCategory;
  }

  public void setQuestionItems(List<QuestionItem> questionItems) {
    this.questionItems = questionItems;
  }

  public void setRoomNumber(String roomNumber) {
    this.roomNumber = roomNumber;
  }

  public void setShowBackground(boolean showBackground) {
    this.showBackground = showBackground;
  }

  public void setSlug(String slug) {
    this.slug = slug;
  }

  public void setSpeIds(List<String> speIds) {
    this.speIds = speIds;
  }

  public void setTextUnderChildren(boolean textUnderChildren) {
    this.textUnderChildren = textUnderChildren;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUnlockConditions(String unlockConditions) {
    this.unlockConditions = unlockConditions;
  }

  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  public void setUserProfile(List<Question> userProfile) {
    this.userProfile = userProfile;
  }

  public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
    this.userProfileCorrectAnswers = userProfileCorrectAnswers;
  }

  public void setVideos(Object[] videos) {
    this.videos = videos;
  }

  public void setVideosnapshots(Object[] videosnapshots) {
    this.videosnapshots = videosnapshots;
  }

  public void setVisibleConditions(String visibleConditions) {
    this.visibleConditions = visibleConditions;
  }

  public void setZoom(int zoom) {
    this.zoom = zoom;
  }

  // Reads a string value, taking a boolean value as its text.
  private static String readNullableString(JsonReader reader) throws IOException {
    // Callers only reach this after checking that the token is not JSON null.
    // JsonReader.nextString also accepts numbers and returns their literal text, so 42 becomes
    // "42" and true becomes "true". An object or array here makes nextString throw
    // IllegalStateException.
    if (reader.peek() != JsonToken.BOOLEAN) {
      return reader.nextString();
    }
    return Boolean.toString(reader.nextBoolean());
  }

  /**
   * Expects the reader to be positioned at the start of a JSON object, and reads properties until
   * hasNext reports the end of it.
   */
  public void fromJson(Gson gson, JsonReader reader, FieldIdReader fir) throws IOException {
      reader.beginObject();
      while (reader.hasNext()) {
        // fromJsonField reads a value right away, so the property name has already been consumed
        // at this point. Ids with no case in fromJsonField fall to its default branch, and their
        // value is skipped.
        int fieldId = fir.selectName(reader);
        fromJsonField(gson, reader, fieldId);
      }
      // endObject only succeeds when every property value was consumed, which is why each branch
      // of fromJsonField must read or skip exactly one value.
      reader.endObject();
  }

  /**
   * Must consume exactly one JSON value for the given id and leave the reader at the next name or
   * at the object's end. Every branch returns, so the loop body runs once per call.
   */
  public void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
  while (true) {
  // isShow is false only for a JSON null. The null branches then consume it with nextNull.
  // Reference fields are set to null, while primitive fields keep their prior value, because null
  // cannot be stored in them.
  boolean isShow = reader.peek()!=JsonToken.NULL;
  switch (fieldId) {

  case 8/*videos*/:
    // Read with Gson's adapter for Object[], which the same Gson instance also supplies for
    // writing in toJsonBody.
    if (isShow) videos = gson.getAdapter(Object[].class).read(reader);
    else {videos=null;reader.nextNull();}
    return;
  case 16/*mapObjects*/:
    if (isShow) mapObjects = gson.getAdapter(new NodemapObjectsTypeToken()).read(reader);
    else {mapObjects=null;reader.nextNull();}
    return;
  case 40/*attachments*/:
    if (isShow) attachments = gson.getAdapter(new NodeattachmentsTypeToken()).read(reader);
    else {attachments=null;reader.nextNull();}
    return;
  // these field ids are skipped along with their value
  case 94:
  case 121:
  case 217:
  case 262:
  case 326:
  case 362:
    reader.skipValue();
    return;
  case 102/*documentUrls*/:
    if (isShow) documentUrls = gson.getAdapter(new NodedocumentUrlsTypeToken()).read(reader);
    else {documentUrls=null;reader.nextNull();}
    return;
  case 120/*userProfile*/:
    if (isShow) userProfile = gson.getAdapter(new NodeuserProfileTypeToken()).read(reader);
    else {userProfile=null;reader.nextNull();}
    return;
  case 129/*videosnapshots*/:
    if (isShow) videosnapshots = gson.getAdapter(Object[].class).read(reader);
    else {videosnapshots=null;reader.nextNull();}
    return;
  case 140/*hasChildConditions*/:
    // The Boolean returned by Gson's adapter is unboxed into the primitive field. Null cannot
    // arrive here because the null case took the other branch.
    if (isShow) hasChildConditions = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 164/*id*/:
    // The id accepts a JSON string, number or boolean as text. For example, a JSON 17 becomes
    // "17".
    if (isShow) id = readNullableString(reader);
    else {id=null;reader.nextNull();}
    return;
  case 177/*params*/:
    if (isShow) params = gson.getAdapter(new NodeparamsTypeToken()).read(reader);
    else {params=null;reader.nextNull();}
    return;
  case 200/*activityClassName*/:
    if (isShow) activityClassName = readNullableString(reader);
    else {activityClassName=null;reader.nextNull();}
    return;
  case 204/*extendedNodeId*/:
    if (isShow) extendedNodeId = readNullableString(reader);
    else {extendedNodeId=null;reader.nextNull();}
    return;
  case 218/*poiIds*/:
    if (isShow) poiIds = gson.getAdapter(new NodepoiIdsTypeToken()).read(reader);
    else {poiIds=null;reader.nextNull();}
    return;
  case 219/*speIds*/:
    if (isShow) speIds = gson.getAdapter(new NodespeIdsTypeToken()).read(reader);
    else {speIds=null;reader.nextNull();}
    return;
  case 222/*moreInfoLinkTitle*/:
    if (isShow) moreInfoLinkTitle = readNullableString(reader);
    else {moreInfoLinkTitle=null;reader.nextNull();}
    return;
  case 226/*parentId*/:
    if (isShow) parentId = readNullableString(reader);
    else {parentId=null;reader.nextNull();}
    return;
  case 241/*ownerType*/:
    if (isShow) ownerType = readNullableString(reader);
    else {ownerType=null;reader.nextNull();}
    return;
  case 246/*fromAttachment*/:
    if (isShow) fromAttachment = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 263/*lat*/:
    // The Double from the adapter is unboxed. lng at id 507 is handled the same way.
    if (isShow) lat = gson.getAdapter(Double.class).read(reader);
    else {reader.nextNull();}
    return;
  case 271/*internalRefs*/:
    if (isShow) internalRefs = gson.getAdapter(new NodeinternalRefsTypeToken()).read(reader);
    else {internalRefs=null;reader.nextNull();}
    return;
  case 295/*bgHorizontal*/:
    if (isShow) bgHorizontal = gson.getAdapter(String[].class).read(reader);
    else {bgHorizontal=null;reader.nextNull();}
    return;
  case 308/*pressedAnswer*/:
    // nextInt reads a number or a numeric string: 7 and "7" both give 7, while 7.5 or "abc" throw
    // NumberFormatException. That exception is rewrapped as JsonSyntaxException, so callers see
    // Gson's usual parse error.
    if (isShow) { try {pressedAnswer = reader.nextInt();} catch (NumberFormatException e) {throw new JsonSyntaxException(e);} }
    else {reader.nextNull();}
    return;
  case 312/*icoSmall*/:
    if (isShow) icoSmall = readNullableString(reader);
    else {icoSmall=null;reader.nextNull();}
    return;
  case 324/*unlockConditions*/:
    if (isShow) unlockConditions = readNullableString(reader);
    else {unlockConditions=null;reader.nextNull();}
    return;
  case 338/*ownerId*/:
    if (isShow) ownerId = readNullableString(reader);
    else {ownerId=null;reader.nextNull();}
    return;
  case 345/*questionItems*/:
    if (isShow) questionItems = gson.getAdapter(new NodequestionItemsTypeToken()).read(reader);
    else {questionItems=null;reader.nextNull();}
    return;
  case 346/*galleryBGColor*/:
    if (isShow) galleryBGColor = readNullableString(reader);
    else {galleryBGColor=null;reader.nextNull();}
    return;
  case 350/*imageId*/:
    // Same integer rule as pressedAnswer. A JSON null leaves imageId at its current value,
    // initially 0.
    if (isShow) { try {imageId = reader.nextInt();} catch (NumberFormatException e) {throw new JsonSyntaxException(e);} }
    else {reader.nextNull();}
    return;
  case 361/*advIds*/:
    if (isShow) advIds = gson.getAdapter(new NodeadvIdsTypeToken()).read(reader);
    else {advIds=null;reader.nextNull();}
    return;
  case 376/*icoMap*/:
    if (isShow) icoMap = readNullableString(reader);
    else {icoMap=null;reader.nextNull();}
    return;
  case 379/*childNodeIds*/:
    if (isShow) childNodeIds = gson.getAdapter(new NodechildNodeIdsTypeToken()).read(reader);
    else {childNodeIds=null;reader.nextNull();}
    return;
  case 386/*key*/:
    if (isShow) key = readNullableString(reader);
    else {key=null;reader.nextNull();}
    return;
  case 393/*galleryGradientBGColor*/:
    if (isShow) galleryGradientBGColor = readNullableString(reader);
    else {galleryGradientBGColor=null;reader.nextNull();}
    return;
  case 411/*documents*/:
    if (isShow) documents = gson.getAdapter(new NodedocumentsTypeToken()).read(reader);
    else {documents=null;reader.nextNull();}
    return;
  case 413/*textUnderChildren*/:
    if (isShow) textUnderChildren = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 423/*slug*/:
    if (isShow) slug = readNullableString(reader);
    else {slug=null;reader.nextNull();}
    return;
  case 437/*name*/:
    if (isShow) name = readNullableString(reader);
    else {name=null;reader.nextNull();}
    return;
  case 444/*updated*/:
    if (isShow) updated = gson.getAdapter(Date.class).read(reader);
    else {updated=null;reader.nextNull();}
    return;
  case 449/*roomNumber*/:
    if (isShow) roomNumber = readNullableString(reader);
    else {roomNumber=null;reader.nextNull();}
    return;

  case 452/*description*/:
    if (isShow) description = readNullableString(reader);
    else {description=null;reader.nextNull();}
    return;
  case 476/*mapOnly*/:
    if (isShow) mapOnly = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 481/*location*/:
    if (isShow) location = gson.getAdapter(RegionLocation.class).read(reader);
    else {location=null;reader.nextNull();}
    return;
  case 491/*type*/:
    if (isShow) type = readNullableString(reader);
    else {type=null;reader.nextNull();}
    return;
  case 496/*href*/:
    if (isShow) href = gson.getAdapter(new NodehrefTypeToken()).read(reader);
    else {href=null;reader.nextNull();}
    return;
  case 500/*attachmentUrls*/:
    if (isShow) attachmentUrls = gson.getAdapter(new NodeattachmentUrlsTypeToken()).read(reader);
    else {attachmentUrls=null;reader.nextNull();}
    return;
  case 504/*userProfileCorrectAnswers*/:
    if (isShow) userProfileCorrectAnswers = readNullableString(reader);
    else {userProfileCorrectAnswers=null;reader.nextNull();}
    return;
  case 505/*images*/:
    if (isShow) images = gson.getAdapter(new NodeimagesTypeToken()).read(reader);
    else {images=null;reader.nextNull();}
    return;
  case 507/*lng*/:
    if (isShow) lng = gson.getAdapter(Double.class).read(reader);
    else {reader.nextNull();}
    return;
  case 517/*lview*/:
    if (isShow) lview = readNullableString(reader);
    else {lview=null;reader.nextNull();}
    return;
  case 528/*galleryFontColor*/:
    if (isShow) galleryFontColor = readNullableString(reader);
    else {galleryFontColor=null;reader.nextNull();}
    return;
  case 538/*mapClustering*/:
    if (isShow) mapClustering = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 561/*showBackground*/:
    if (isShow) showBackground = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 562/*visibleConditions*/:
    if (isShow) visibleConditions = readNullableString(reader);
    else {visibleConditions=null;reader.nextNull();}
    return;
  case 563/*pressedSkip*/:
    if (isShow) { try {pressedSkip = reader.nextInt();} catch (NumberFormatException e) {throw new JsonSyntaxException(e);} }
    else {reader.nextNull();}
    return;
  case 572/*created*/:
    if (isShow) created = gson.getAdapter(Date.class).read(reader);
    else {created=null;reader.nextNull();}
    return;
  case 577/*mainImages*/:
    if (isShow) mainImages = gson.getAdapter(String[].class).read(reader);
    else {mainImages=null;reader.nextNull();}
    return;
  case 594/*imageDimensions*/:
    // A null here replaces the initially empty map with null, unlike the lists that have lazy
    // getters.
    if (isShow) imageDimensions = gson.getAdapter(new NodeimageDimensionsTypeToken()).read(reader);
    else {imageDimensions=null;reader.nextNull();}
    return;
  case 599/*link*/:
    if (isShow) link = gson.getAdapter(Link.class).read(reader);
    else {link=null;reader.nextNull();}
    return;
  case 603/*moreInfoLink*/:
    if (isShow) moreInfoLink = readNullableString(reader);
    else {moreInfoLink=null;reader.nextNull();}
    return;
  case 617/*isPriceCategory*/:
    if (isShow) isPriceCategory = gson.getAdapter(Boolean.class).read(reader);
    else {reader.nextNull();}
    return;
  case 622/*bgVertical*/:
    if (isShow) bgVertical = gson.getAdapter(String[].class).read(reader);
    else {bgVertical=null;reader.nextNull();}
    return;
  case 624/*zoom*/:
    // With {"zoom": null} zoom stays 12, and with {"zoom": 15.5} reading fails with
    // JsonSyntaxException.
    if (isShow) { try {zoom = reader.nextInt();} catch (NumberFormatException e) {throw new JsonSyntaxException(e);} }
    else {reader.nextNull();}
    return;
  // An id with no case consumes its whole value, including nested arrays or objects, so reading
  // stays aligned with the next property.
  default:
    reader.skipValue();
    return;
  }
  }
  }


  /**
   * Writes one complete JSON object. Use toJsonBody directly only when the caller has already
   * opened an object to add these properties to.
   */
  public void toJson(Gson gson, JsonWriter writer, IndexWriter ir) throws IOException {
  writer.beginObject();
  toJsonBody(gson, writer, ir);
  writer.endObject();
  }

  /**
   * Writes name and value pairs without opening an object, so the caller must have called
   * beginObject. The property order here is fixed and unrelated to the ids, and fromJsonField
   * accepts any order. Each id passed to writeName has a matching case in fromJsonField, so
   * renumbering a field means changing both places.
   */
  public void toJsonBody(Gson gson, JsonWriter writer, IndexWriter ir) throws IOException {

  // This condition always holds, so a null id still reaches writer.value.
  if (DEFAULT != id) {
    ir.writeName(writer,164);
    writer.value(id);
  }
  if (DEFAULT != type) {
    ir.writeName(writer,491);
    writer.value(type);
  }
  if (DEFAULT != name) {
    ir.writeName(writer,437);
    writer.value(name);
  }
  if (DEFAULT != description) {
    ir.writeName(writer,452);
    writer.value(description);
  }

  if (DEFAULT != images) {
    ir.writeName(writer,505);
    // The type token fixes the generic list type for the adapter returned by adapterFor, which
    // then writes the list or its null.
    TypeAdapter<List<String[]>> adapter = adapterFor(gson, new NodeimagesTypeToken(), images);
    adapter.write(writer, images);
  }
  if (DEFAULT != mainImages) {
    ir.writeName(writer,577);
    TypeAdapter<String[]> adapter = adapterFor(gson, String[].class, mainImages);
    adapter.write(writer, mainImages);
  }
  if (DEFAULT != imageDimensions) {
    ir.writeName(writer,594);
    TypeAdapter<Map<String, int[]>> adapter = adapterFor(gson, new NodeimageDimensionsTypeToken(), imageDimensions);
    adapter.write(writer, imageDimensions);
  }
  if (DEFAULT != bgVertical) {
    ir.writeName(writer,622);
    TypeAdapter<String[]> adapter = adapterFor(gson, String[].class, bgVertical);
    adapter.write(writer, bgVertical);
  }
  if (DEFAULT != bgHorizontal) {
    ir.writeName(writer,295);
    TypeAdapter<String[]> adapter = adapterFor(gson, String[].class, bgHorizontal);
    adapter.write(writer, bgHorizontal);
  }

  if (DEFAULT != icoSmall) {
    ir.writeName(writer,312);
    writer.value(icoSmall);
  }
  if (DEFAULT != icoMap) {
    ir.writeName(writer,376);
    writer.value(icoMap);
  }
  if (DEFAULT != videos) {
    ir.writeName(writer,8);
    TypeAdapter<Object[]> adapter = adapterFor(gson, Object[].class, videos);
    adapter.write(writer, videos);
  }
  if (DEFAULT != videosnapshots) {
    ir.writeName(writer,129);
    TypeAdapter<Object[]> adapter = adapterFor(gson, Object[].class, videosnapshots);
    adapter.write(writer, videosnapshots);
  }
  if (DEFAULT != lview) {
    ir.writeName(writer,517);
    writer.value(lview);
  }
  if (DEFAULT != roomNumber) {
    ir.writeName(writer,449);
    writer.value(roomNumber);
  }
  if (DEFAULT != activityClassName) {
    ir.writeName(writer,200);
    writer.value(activityClassName);
  }
  // Primitives are written with no check. Integer.valueOf selects JsonWriter's Number overload of
  // value.
  ir.writeName(writer,350);
  writer.value(Integer.valueOf(imageId));

  if (DEFAULT != key) {
    ir.writeName(writer,386);
    writer.value(key);
  }
  if (DEFAULT != extendedNodeId) {
    ir.writeName(writer,204);
    writer.value(extendedNodeId);
  }
  if (DEFAULT != link) {
    ir.writeName(writer,599);
    TypeAdapter<Link> adapter = adapterFor(gson, Link.class, link);
    adapter.write(writer, link);
  }
  // These three flags are always written, so false values are stored explicitly rather than left
  // out.
  ir.writeName(writer,561);
  writer.value(showBackground);
  ir.writeName(writer,617);
  writer.value(isPriceCategory);
  ir.writeName(writer,140);
  writer.value(hasChildConditions);
  if (DEFAULT != childNodeIds) {
    ir.writeName(writer,379);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodechildNodeIdsTypeToken(), childNodeIds);
    adapter.write(writer, childNodeIds);
  }
  if (DEFAULT != poiIds) {
    ir.writeName(writer,218);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodepoiIdsTypeToken(), poiIds);
    adapter.write(writer, poiIds);
  }
  if (DEFAULT != advIds) {
    ir.writeName(writer,361);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodeadvIdsTypeToken(), advIds);
    adapter.write(writer, advIds);
  }
  if (DEFAULT != speIds) {
    ir.writeName(writer,219);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodespeIdsTypeToken(), speIds);
    adapter.write(writer, speIds);
  }
  if (DEFAULT != params) {
    ir.writeName(writer,177);
    TypeAdapter<Map<String, Object>> adapter = adapterFor(gson, new NodeparamsTypeToken(), params);
    adapter.write(writer, params);
  }
  if (DEFAULT != questionItems) {
    ir.writeName(writer,345);
    TypeAdapter<List<QuestionItem>> adapter = adapterFor(gson, new NodequestionItemsTypeToken(), questionItems);
    adapter.write(writer, questionItems);
  }
  if (DEFAULT != userProfile) {
    ir.writeName(writer,120);
    TypeAdapter<List<Question>> adapter = adapterFor(gson, new NodeuserProfileTypeToken(), userProfile);
    adapter.write(writer, userProfile);
  }
  if (DEFAULT != userProfileCorrectAnswers) {
    ir.writeName(writer,504);
    writer.value(userProfileCorrectAnswers);
  }
  // Both counters are written on every call, including when they are 0.
  ir.writeName(writer,563);
  writer.value(Integer.valueOf(pressedSkip));
  ir.writeName(writer,308);
  writer.value(Integer.valueOf(pressedAnswer));
  if (DEFAULT != attachments) {
    ir.writeName(writer,40);
    TypeAdapter<List<NamedList>> adapter = adapterFor(gson, new NodeattachmentsTypeToken(), attachments);
    adapter.write(writer, attachments);
  }
  if (DEFAULT != attachmentUrls) {
    ir.writeName(writer,500);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodeattachmentUrlsTypeToken(), attachmentUrls);
    adapter.write(writer, attachmentUrls);
  }
  if (DEFAULT != href) {
    ir.writeName(writer,496);
    TypeAdapter<Map<String, Object>> adapter = adapterFor(gson, new NodehrefTypeToken(), href);
    adapter.write(writer, href);
  }
  if (DEFAULT != documents) {
    ir.writeName(writer,411);
    TypeAdapter<List<NamedList>> adapter = adapterFor(gson, new NodedocumentsTypeToken(), documents);
    adapter.write(writer, documents);
  }
  if (DEFAULT != documentUrls) {
    ir.writeName(writer,102);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodedocumentUrlsTypeToken(), documentUrls);
    adapter.write(writer, documentUrls);
  }
  if (DEFAULT != created) {
    ir.writeName(writer,572);
    TypeAdapter<Date> adapter = adapterFor(gson, Date.class, created);
    adapter.write(writer, created);
  }
  if (DEFAULT != updated) {
    ir.writeName(writer,444);
    TypeAdapter<Date> adapter = adapterFor(gson, Date.class, updated);
    adapter.write(writer, updated);
  }
  if (DEFAULT != parentId) {
    ir.writeName(writer,226);
    writer.value(parentId);
  }
  // Always written, so a node read back keeps its fromAttachment flag even when it is false.
  ir.writeName(writer,246);
  writer.value(fromAttachment);

  if (DEFAULT != galleryFontColor) {
    ir.writeName(writer,528);
    writer.value(galleryFontColor);
  }
  if (DEFAULT != galleryBGColor) {
    ir.writeName(writer,346);
    writer.value(galleryBGColor);
  }
  if (DEFAULT != galleryGradientBGColor) {
    ir.writeName(writer,393);
    writer.value(galleryGradientBGColor);
  }
  if (DEFAULT != location) {
    ir.writeName(writer,481);
    TypeAdapter<RegionLocation> adapter = adapterFor(gson, RegionLocation.class, location);
    adapter.write(writer, location);
  }
  if (DEFAULT != internalRefs) {
    ir.writeName(writer,271);
    TypeAdapter<Map<String, String>> adapter = adapterFor(gson, new NodeinternalRefsTypeToken(), internalRefs);
    adapter.write(writer, internalRefs);
  }
  if (DEFAULT != mapObjects) {
    ir.writeName(writer,16);
    TypeAdapter<List<String>> adapter = adapterFor(gson, new NodemapObjectsTypeToken(), mapObjects);
    adapter.write(writer, mapObjects);
  }
  if (DEFAULT != moreInfoLinkTitle) {
    ir.writeName(writer,222);
    writer.value(moreInfoLinkTitle);
  }

  if (DEFAULT != moreInfoLink) {
    ir.writeName(writer,603);
    writer.value(moreInfoLink);
  }

  // Booleans go through JsonWriter.value(boolean) directly, so they do not pass through an
  // adapter.
  ir.writeName(writer,476);
  writer.value(mapOnly);
  ir.writeName(writer,538);
  writer.value(mapClustering);
  ir.writeName(writer,413);
  writer.value(textUnderChildren);
  if (DEFAULT != ownerId) {
    ir.writeName(writer,338);
    writer.value(ownerId);
  }
  if (DEFAULT != ownerType) {
    ir.writeName(writer,241);
    writer.value(ownerType);
  }
  if (DEFAULT != slug) {
    ir.writeName(writer,423);
    writer.value(slug);
  }
  ir.writeName(writer,263);
  // lat is boxed to Double for the adapter from adapterFor, which is looked up with double.class.
  TypeAdapter<Double> adapter1 = adapterFor(gson, double.class, lat);
  adapter1.write(writer, lat);
  ir.writeName(writer,507);
  TypeAdapter<Double> adapter2 = adapterFor(gson, double.class, lng);
  adapter2.write(writer, lng);

  // Always written, so a node that never set zoom still carries 12 in its JSON.
  ir.writeName(writer,624);
  writer.value(Integer.valueOf(zoom));

  // The two condition strings are the last properties written. toJson closes the object after this
  // method returns.
  if (DEFAULT != visibleConditions) {
    ir.writeName(writer,562);
    writer.value(visibleConditions);
  }
  if (DEFAULT != unlockConditions) {
    ir.writeName(writer,324);
    writer.value(unlockConditions);
  }
  }


}
