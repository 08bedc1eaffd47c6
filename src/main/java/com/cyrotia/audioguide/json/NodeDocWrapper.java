/*
 * Adapts a NodeDoc record to the Node API. Most getters and setters read and write nodeDoc's
 * fields directly. The activity class name, params, id, image id, documents, attachment URLs and
 * background flag stay in Node's own fields. JSON uses numeric field ids: 301 for nodeDoc and 335
 * for databaseName, with every other id handled by Node. Image getters sort file names by the
 * suffix between the first '-' and the last '.' into three-slot groups, using AppData's
 * small-device flag, and background and image paths are resolved against the container's city and
 * then hotel media maps. Almost every accessor dereferences nodeDoc, so a wrapper made with the
 * no-argument constructor needs fromJson$137 or the NodeDoc constructor before use.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import crash.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It holds NodeDoc inside but implements Node interface, passes most data to nested obj
 */
public class NodeDocWrapper extends Node implements ILabelledImage {

	/**
	 * Holds nearly all node data. Accessors use it without a null check, so it must be set before
	 * any of them is called.
	 */
	private NodeDoc nodeDoc;
	/**
	 * Kept outside nodeDoc and serialized under id 335. Only its own getter and setter here touch
	 * it.
	 */
	private String databaseName;

	/**
	 * Maps a resolution suffix to its slot in each three-element image group: mobile 0, thumb 1,
	 * tablet 2.
	 */
	private static Map<String, Integer> imagePlacement = new HashMap<>(3);
	static {
		imagePlacement.put("mobile", 0);
		imagePlacement.put("tablet", 2);
		imagePlacement.put("thumb", 1);
	}
	
	public NodeDocWrapper() {
	}

	public NodeDocWrapper(NodeDoc nodeDoc) {
		this.nodeDoc = nodeDoc;
		// The screen and extras of an ACTIVITY node live in the Node fields.
		if (nodeDoc != null) {
			setActivityClassName(nodeDoc.activityClassName);
			setParams(nodeDoc.params);
		}
	}

	/**
	 * Fields are dispatched one at a time by the id that fieldIdReader resolves from each name, so
	 * they may arrive in any order.
	 */
	public void fromJson$137(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			fromJsonField$137(gson, reader, fieldIdReader.selectName(reader));
		}
		reader.endObject();
	}

	// 301 is the serialized id of nodeDoc, 335 of databaseName; other ids go to the Node fields
	protected void fromJsonField$137(Gson gson, JsonReader reader, int fieldId) throws IOException {
		boolean hasValue;
		do {
			hasValue = reader.peek() != JsonToken.NULL;
		} while (false);
		// A null value is consumed with nextNull so the reader stays aligned with the next field
		// name.
		if (fieldId == 301) {
			if (hasValue) {
				nodeDoc = gson.getAdapter(NodeDoc.class).read(reader);
				return;
			}
			nodeDoc = null;
			reader.nextNull();
			return;
		}
		if (fieldId == 335) {
			if (hasValue) {
				// A boolean token is stored as its text, so true becomes "true". String and number
				// tokens are read through nextString.
				if (reader.peek() != JsonToken.BOOLEAN) {
					databaseName = reader.nextString();
					return;
				}
				databaseName = Boolean.toString(reader.nextBoolean());
				return;
			}
			databaseName = null;
			reader.nextNull();
			return;
		}
		// Ids other than 301 and 335 belong to Node's own fields.
		super.fromJsonField(gson, reader, fieldId);
	}

	public void toJson$137(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody$137(gson, writer, indexWriter);
		writer.endObject();
	}

	/**
	 * Writes into an object that toJson$137 has already opened. Names are the numeric ids that
	 * fromJsonField$137 expects, followed by Node's fields.
	 */
	protected void toJsonBody$137(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		if ((Object) this != this.nodeDoc) {
			indexWriter.writeName(writer, 301);
			NodeDoc doc = this.nodeDoc;
			AdapterLookup.adapterFor(gson, NodeDoc.class, doc).write(writer, doc);
		}
		if ((Object) this != databaseName) {
			indexWriter.writeName(writer, 335);
			writer.value(databaseName);
		}
		super.toJsonBody(gson, writer, indexWriter);
	}

	@Override
	public List<String[]> getImages() {
		List<String[]> images = new ArrayList<>();
		
		// With no photos an empty list is returned, not null.
		if (nodeDoc.photos == null) {
			return images;
		}
		
		// A single photo is not parsed for a suffix and fills all three slots. For example,
		// ["hall.jpg"] gives [[hall.jpg, hall.jpg, hall.jpg]], and the entry must be a String for
		// the cast.
		if (nodeDoc.photos.length == 1) {
			String photo = (String) nodeDoc.photos[0];
			String[] imageGroup = new String[3];
			imageGroup[imagePlacement.get("mobile")] = photo;
			imageGroup[imagePlacement.get("tablet")] = photo;
			imageGroup[imagePlacement.get("thumb")] = photo;
			
			images.add(imageGroup);
			
			return images;
		}

		
		// Photos are taken three at a time, each run making one group, and a later entry
		// overwrites a slot an earlier one set. For example, [a-thumb.jpg, a-mobile.jpg,
		// a-tablet.jpg] yields [a-tablet.jpg, a-thumb.jpg, a-tablet.jpg] on any device, because
		// tablet comes last.
		for (int i = 0; i < nodeDoc.photos.length; i+=3) {
			String[] array = new String[3];
			for (int j = 0; j < 3; j++) {
				if (i + j < nodeDoc.photos.length) {
					String photo = nodeDoc.photos[i + j].toString();
					// For "lobby-tablet.jpg" the '-' is at 5 and the '.' at 12, giving "tablet".
					// Without a '-' the whole base name is compared and ends up in the thumb slot.
					// Without a '.' substring throws StringIndexOutOfBoundsException.
					String resolution = photo.substring(photo.indexOf('-') + 1, photo.lastIndexOf('.'));
					if (resolution.equals("mobile")) {
						// A mobile file is placed only on small devices. Otherwise the mobile and
						// tablet slots come from the tablet file.
						if (AppData.getInstance().isSmallDevice()) {
							array[imagePlacement.get("mobile")] = photo;
							array[imagePlacement.get("tablet")] = photo;
						}
					} else if (resolution.equals("tablet")) {
						array[imagePlacement.get("mobile")] = photo;
						array[imagePlacement.get("tablet")] = photo;
					} else {
						array[imagePlacement.get("thumb")] = photo;
					}
				}
			}
			// The group is added even when slots stay null, as in a final group of one or two
			// entries.
			images.add(array);
		}
		return images;
	}

	@Override
	public void setImages(List<String[]> images) {
		// Flattens the groups in order and drops null slots. getImages later regroups the result
		// strictly by threes.
		List<String> photos = new ArrayList<>();
		for (String[] group : images) {
			for (String photo : group) {
				if (photo != null) {
					photos.add(photo);
				}
			}
		}
		nodeDoc.photos = photos.toArray();
	}

	@Override
	public Map<String, int[]> getImageDimensions() {
		return nodeDoc.photoDimensions;
	}

	@Override
	public List<NamedList> getDocuments() {
		return super.getDocuments();
	}

	@Override
	public void setDocuments(List<NamedList> documents) {
		super.setDocuments(documents);
	}

	@Override
	public String getName() {
		return nodeDoc.name;
	}

	@Override
	public void setName(String name) {
		nodeDoc.name = name;
	}

	@Override
	public String[] getMainImages() {
		// Unlike getImages, a missing list yields null here.
		if (nodeDoc.mainPhotos == null) {
			return null;
		}
		String[] array = new String[3];
		// Reads exactly the first three entries, so a shorter array throws
		// ArrayIndexOutOfBoundsException. The slot rules match getImages.
		for (int i = 0; i < 3; i++) {
			String photo = nodeDoc.mainPhotos[i].toString();
			String resolution = photo.substring(photo.indexOf('-') + 1, photo.lastIndexOf('.'));
			if (resolution.equals("mobile")) {
				if (AppData.getInstance().isSmallDevice()) {
					array[imagePlacement.get("mobile")] = photo;
					array[imagePlacement.get("tablet")] = photo;
				}
			} else if (resolution.equals("tablet")) {
				array[imagePlacement.get("mobile")] = photo;
				array[imagePlacement.get("tablet")] = photo;
			} else {
				array[imagePlacement.get("thumb")] = photo;
			}
		}
		return array;
	}

	@Override
	public String[] getBgHorizontal() {
		if (nodeDoc.bgHorizontal == null) {
			return null;
		}

		// Resolves each background name to a path of the same index.
		int size = nodeDoc.bgHorizontal.length;
		String[] result = new String[size];

		AppDataContainer containter = AppData.getInstance().getContainer();
		for (int i = 0; i < size; i++) {
			String bgHorizontal = null;
			
			if (containter != null) {
				// The city map is checked before the hotel map, and the mapped prefix is prepended
				// to the name. For example, a prefix "cdn/" with "bg.jpg" gives "cdn/bg.jpg".
				if (containter.cityMediaUrls != null && containter.cityMediaUrls
						.containsKey(nodeDoc.bgHorizontal[i].toString())) {
					bgHorizontal = containter.cityMediaUrls.get(nodeDoc.bgHorizontal[i].toString())
							+ nodeDoc.bgHorizontal[i].toString();
				}
				if (bgHorizontal == null) {
					if (containter.hotelMediaUrls != null && containter.hotelMediaUrls
							.containsKey(nodeDoc.bgHorizontal[i].toString())) {
						bgHorizontal = containter.hotelMediaUrls.get(nodeDoc.bgHorizontal[i].toString())
								+ nodeDoc.bgHorizontal[i].toString();
					}
				}
			}
			
			if (bgHorizontal == null) {
				// A name found in neither map falls back to the node path. For id "42" and
				// "bg.jpg" this gives "node/1/42/bg.jpg".
				bgHorizontal = "node/1/" + this.getId() + "/" + nodeDoc.bgHorizontal[i].toString();
			}
			result[i] =  bgHorizontal;
		}

		return result;
	}

	@Override
	public void setBgHorizontal(String[] bgHorizontal) {
		nodeDoc.bgHorizontal = bgHorizontal;
	}

	@Override
	public String[] getBgVertical() {
		// Resolved entry by entry exactly like getBgHorizontal: city map, then hotel map, then the
		// node path.
		if (nodeDoc.bgVertical == null) {
			return null;
		}

		int size = nodeDoc.bgVertical.length;
		String[] result = new String[size];

		AppDataContainer containter = AppData.getInstance().getContainer();
		for (int i = 0; i < size; i++) {
			String bgHorizontal = null;
			
			if (containter != null) {
				if (containter.cityMediaUrls != null && containter.cityMediaUrls
						.containsKey(nodeDoc.bgVertical[i].toString())) {
					bgHorizontal = containter.cityMediaUrls.get(nodeDoc.bgVertical[i].toString())
							+ nodeDoc.bgVertical[i].toString();
				}
				if (bgHorizontal == null) {
					if (containter.hotelMediaUrls != null && containter.hotelMediaUrls
							.containsKey(nodeDoc.bgVertical[i].toString())) {
						bgHorizontal = containter.hotelMediaUrls.get(nodeDoc.bgVertical[i].toString())
								+ nodeDoc.bgVertical[i].toString();
					}
				}
			}
			
			if (bgHorizontal == null) {
				bgHorizontal = "node/1/" + this.getId() + "/" + nodeDoc.bgVertical[i].toString();
			}
			result[i] =  bgHorizontal;
		}

		return result;
	}

	@Override
	public void setBgVertical(String[] bgVertical) {
		nodeDoc.bgVertical = bgVertical;
	}

	@Override
	public String getDescription() {
		return nodeDoc.description;
	}

	@Override
	public void setDescription(String description) {
		nodeDoc.description = description;
	}

	@Override
	public String getId() {
		return super.getId();
	}



	@Override
	public void setId(String id) {
		super.setId(id);
	}

	@Override
	public int getImageId() {
		return super.getImageId();
	}

	@Override
	public void setImageId(int imageId) {
		super.setImageId(imageId);
	}

	@Override
	public String getKey() {
		return nodeDoc.key;
	}

	@Override
	public void setKey(String key) {
		nodeDoc.key = key;
	}

	@Override
	public String getActivityClassName() {
		return super.getActivityClassName();
	}

	@Override
	public void setActivityClassName(String activityClassName) {
		super.setActivityClassName(activityClassName);
	}

	@Override
	public String getParentId() {
		return nodeDoc.parentId;
	}

	@Override
	public void setParentId(String parentId) {
		nodeDoc.parentId = parentId;
	}

	@Override
	public List<String> getAdvIds() {
		return nodeDoc.advIds;
	}

	@Override
	public void setAdvIds(List<String> advIds) {
		nodeDoc.advIds = advIds;
	}

	@Override
	public List<String> getPoiIds() {
		return nodeDoc.poiIds;
	}

	@Override
	public void setPoiIds(List<String> poiIds) {
		nodeDoc.poiIds = poiIds;
	}

	@Override
	public double getLat() {
		return nodeDoc.lat;
	}

	@Override
	public double getLng() {
		return nodeDoc.lng;
	}

	@Override
	public List<String> getSpeIds() {
		return nodeDoc.speIds;
	}

	@Override
	public void setSpeIds(List<String> speIds) {
		nodeDoc.speIds = speIds;
	}

	@Override
	public String getVisibleConditions() {
		return nodeDoc.visibleConditions;
	}

	@Override
	public void setVisibleConditions(String visibleConditions) {
		nodeDoc.visibleConditions = visibleConditions;
	}

	@Override
	public boolean isHasChildConditions() {
		return nodeDoc.hasChildConditions;
	}

	@Override
	public void setHasChildConditions(boolean hasChildConditions) {
		nodeDoc.hasChildConditions = hasChildConditions;
	}

	@Override
	public String getType() {
		return nodeDoc.type;
	}

	@Override
	public void setType(String type) {
		nodeDoc.type = type;
	}

	@Override
	public String getUnlockConditions() {
		return nodeDoc.unlockConditions;
	}

	@Override
	public void setUnlockConditions(String unlockConditions) {
		nodeDoc.unlockConditions = unlockConditions;
	}

	@Override
	public List<Question> getUserProfile() {
		return nodeDoc.userProfile;
	}

	@Override
	public void setUserProfile(List<Question> userProfile) {
		nodeDoc.userProfile = userProfile;
	}

	@Override
	public String getUserProfileCorrectAnswers() {
		return nodeDoc.userProfileCorrectAnswers;
	}

	@Override
	public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
		nodeDoc.userProfileCorrectAnswers= userProfileCorrectAnswers;
	}

	@Override
	public Map<String, Object> getParams() {
		return super.getParams();
	}

	@Override
	public void setParams(Map<String, Object> params) {
		super.setParams(params);
	}

	@Override
	public String getIcoSmall() {
		return nodeDoc.icoSmall;
	}

	@Override
	public void setIcoSmall(String icoSmall) {
		nodeDoc.icoSmall = icoSmall;
	}

	@Override
	public String getIcoMap() {
		return nodeDoc.icoMap;
	}

	@Override
	public void setIcoMap(String icoMap) {
		nodeDoc.icoMap = icoMap;
	}

	@Override
	public String getLview() {
		return nodeDoc.lview;
	}

	@Override
	public void setLview(String lview) {
		nodeDoc.lview = lview;
	}

	@Override
	public List<String> getChildNodeIds() {
		return nodeDoc.childNodeIds;
	}

	@Override
	public void addChildNodeId(String nodeId) {
		// Needs nodeDoc.childNodeIds to be non-null.
		nodeDoc.childNodeIds.add(nodeId);
	}

	@Override
	public void setChildNodeIds(List<String> childNodeIds) {
		nodeDoc.childNodeIds = childNodeIds;
	}

	@Override
	public List<NamedList> getAttachments() {
		return nodeDoc.attachments;
	}

	@Override
	public List<String> getAttachmentUrls() {
		return super.getAttachmentUrls();
	}

	/**
	 * Stores only file names in the new NamedList and adds the full paths to the attachment URL
	 * list. For example, "/sdcard/a/menu.pdf" is listed as "menu.pdf". Both lists must already
	 * exist.
	 */
	public void addAttachment(String s, List<String> list) {
		NamedList attachment = new NamedList();
		attachment.setName(s);
		List<String> s1 = new ArrayList<>(list.size());
		for (String c : list) {
			s1.add(new File(c).getName());
		}
		this.getAttachmentUrls().addAll(list);
		attachment.setList(s1);
		this.getAttachments().add(attachment);
	}

	@Override
	public void setAttachments(List<NamedList> attachments) {
		nodeDoc.attachments = attachments;
	}

	@Override
	public String getImg() {
		try {
			// Uses slot 0, the mobile slot, of the first group from getImages, and resolves it
			// like the background paths.
			List<String[]> images = getImages();
			if (images != null && images.size() != 0 && images.get(0) != null
					&& images.get(0).length != 0) {

				String img = null;
				AppDataContainer containter = AppData.getInstance().getContainer();
				if (containter != null) {
					if (containter.cityMediaUrls != null && containter.cityMediaUrls
							.containsKey(images.get(0)[0])) {
						img = containter.cityMediaUrls.get(images.get(0)[0]) + images.get(0)[0];
					}
					if (img == null) {
						if (containter.hotelMediaUrls != null && containter.hotelMediaUrls
								.containsKey(images.get(0)[0])) {
							img = containter.hotelMediaUrls.get(images.get(0)[0]) + images.get(0)[0];
						}
					}
				}

				if (img == null) {
					// No media-map entry gives "node/1/<id>/<name>".
					img = "node/1/" + this.getId() + "/" + images.get(0)[0];
				}
				return img;
			}
		} catch (Exception ex) {
			// Exceptions such as a suffix parse failure in getImages are logged, and the method
			// then returns null.
			AppLog.error("NodeDocWrapper", "Exception!!!", ex);
		}

		return null;
	}

	/**
	 * Has no effect, because getImg always derives the path from the photos.
	 */
	@Override
	public void setImg(String img) {
	}

	@Override
	public boolean isFromAttachment() {
		return nodeDoc.fromAttachment;
	}

	@Override
	public void setFromAttachment(boolean fromAttachment) {
		nodeDoc.fromAttachment = fromAttachment;
	}

	@Override
	public int getPressedSkip() {
		return nodeDoc.pressedSkip;
	}

	@Override
	public int getPressedAnswer() {
		return nodeDoc.pressedAnswer;
	}

	@Override
	public void setPressedSkip(int pressedSkip) {
		nodeDoc.pressedSkip = pressedSkip;
	}

	@Override
	public void setPressedAnswer(int pressedAnswer) {
		nodeDoc.pressedAnswer = pressedAnswer;
	}

	@Override
	public List<QuestionItem> getQuestionItems() {
		// The values come from a HashMap, so their order is not guaranteed to follow the keys "0",
		// "1" and onward set by setQuestionItems.
		return new ArrayList<>(nodeDoc.questionItems.values());
	}

	@Override
	public void setQuestionItems(List<QuestionItem> priceItems) {
		// Keys each item by its list position, so the second item is stored under "1".
		Map<String, QuestionItem> questionItems = new HashMap<>();
		for (int i = 0; i < priceItems.size(); i++) {
			questionItems.put(String.valueOf(i),  priceItems.get(i));
		}
		nodeDoc.questionItems = questionItems;
	}

	@Override
	public List<String> getDocumentUrls() {
		return super.getDocumentUrls();
	}

	@Override
	public void addDocument(String s, List<String> list) {
		super.addDocument(s, list);
	}

	@Override
	public String getExtendedNodeId() {
		return nodeDoc.extendedNodeId;
	}

	@Override
	public void setExtendedNodeId(String extendedNodeId) {
		nodeDoc.extendedNodeId = extendedNodeId;
	}

	@Override
	public Date getUpdated() {
		return nodeDoc.updated;
	}

	@Override
	public void setUpdated(Date updated) {
		nodeDoc.updated = updated;
	}

	@Override
	public Date getCreated() {
		return nodeDoc.created;
	}

	@Override
	public void setCreated(Date created) {
		nodeDoc.created = created;
	}

	@Override
	public boolean isShowBackground() {
		return super.isShowBackground();
	}

	@Override
	public void setShowBackground(boolean showBackground) {
		super.setShowBackground(showBackground);
	}

	@Override
	public Link getLink() {
		return nodeDoc.link;
	}

	@Override
	public void setLink(Link link) {
		nodeDoc.link = link;
	}

	@Override
	public String getRoomNumber() {
		return nodeDoc.roomNumber;
	}

	@Override
	public void setRoomNumber(String roomNumber) {
		nodeDoc.roomNumber = roomNumber;
	}

	@Override
	public String getGalleryGradientBGColor() {
		return nodeDoc.galleryGradientBGColor;
	}

	@Override
	public void setGalleryGradientBGColor(String color) {
		nodeDoc.galleryGradientBGColor = color;
	}

	@Override
	public String getGalleryBGColor() {
		return nodeDoc.galleryBGColor;
	}

	@Override
	public void setGalleryBGColor(String color) {
		nodeDoc.galleryBGColor = color;
	}

	@Override
	public String getGalleryFontColor() {
		return nodeDoc.galleryFontColor;
	}

	@Override
	public void setGalleryFontColor(String color) {
		nodeDoc.galleryFontColor = color;
	}

	@Override
	public RegionLocation getLocation() {
		return nodeDoc.location;
	}

	@Override
	public void setLocation(RegionLocation location) {
		nodeDoc.location = location;
	}

	@Override
	public String getSlug() {
		return nodeDoc.slug;
	}

	@Override
	public void setSlug(String slug) {
		nodeDoc.slug = slug;
	}

	@Override
	public String getMoreInfoLinkTitle() {
		return nodeDoc.moreInfoLinkTitle;
	}

	@Override
	public void setMoreInfoLinkTitle(String moreInfoLinkTitle) {
		nodeDoc.moreInfoLinkTitle = moreInfoLinkTitle;
	}

	@Override
	public void setPriceCategory(boolean b) {
		nodeDoc.isPriceCategory = b;
	}

	@Override
	public boolean isPriceCategory() {
		return nodeDoc.isPriceCategory;
	}

	@Override
	public String getMoreInfoLink() {
		return nodeDoc.moreInfoLink;
	}

	@Override
	public void setMoreInfoLink(String moreInfoLink) {
		nodeDoc.moreInfoLink = moreInfoLink;
	}

	@Override
	public Object[] getVideos() {
		return nodeDoc.videos;
	}

	public List<String[]> getSnapshots() {
		List<String[]> snapshots = new ArrayList<>();
		
		if (nodeDoc.videosnapshots == null) {
			return snapshots;
		}
		
		// A single snapshot fills all three slots, as in getImages.
		if (nodeDoc.videosnapshots.length == 1) {
			String photo = (String) nodeDoc.videosnapshots[0];
			String[] imageGroup = new String[3];
			imageGroup[imagePlacement.get("mobile")] = photo;
			imageGroup[imagePlacement.get("tablet")] = photo;
			imageGroup[imagePlacement.get("thumb")] = photo;

			snapshots.add(imageGroup);

			return snapshots;
		}

		
		// Grouped by threes like getImages, except that a tablet file is placed only on devices
		// that are not small. On a small device only mobile files fill those slots.
		for (int i = 0; i < nodeDoc.videosnapshots.length; i+=3) {
			String[] array = new String[3];
			for (int j = 0; j < 3; j++) {
				if (i + j < nodeDoc.videosnapshots.length) {
					String photo = nodeDoc.videosnapshots[i + j].toString();
					String resolution = photo.substring(photo.indexOf('-') + 1, photo.lastIndexOf('.'));
					if (resolution.equals("mobile")) {
						if (AppData.getInstance().isSmallDevice()) {
							array[imagePlacement.get("mobile")] = photo;
							array[imagePlacement.get("tablet")] = photo;
						}
					} else if (resolution.equals("tablet")) {
						if (!AppData.getInstance().isSmallDevice()) {
							array[imagePlacement.get("mobile")] = photo;
							array[imagePlacement.get("tablet")] = photo;
						}
					} else {
						array[imagePlacement.get("thumb")] = photo;
					}
				}
			}
			snapshots.add(array);
		}
		return snapshots;
	}

	@Override
	public Object[] getVideosnapshots() {
		return nodeDoc.videosnapshots;
	}

	@Override
	public List<String> getMapObjects() {
		return nodeDoc.mapObjects;
	}

	@Override
	public void setMapObjects(List<String> mapObobjects) {
		nodeDoc.mapObjects = mapObobjects;
	}

	public boolean getMapOnly() {
		return nodeDoc.mapOnly;
	}

	public boolean getMapClustering() {
		return nodeDoc.mapClustering;
	}

	@Override
	public Map<String, Object> getHref() {
		return nodeDoc.href;
	}

	@Override
	public void setHref(Map<String, Object> href) {
		nodeDoc.href = href;
	}

	@Override
	public void setInternalRefs(Map<String, String> internalRefs) {
		nodeDoc.internalRefs = internalRefs;
	}

	@Override
	public Map<String, String> getInternalRefs() {
		return nodeDoc.internalRefs;
	}

	@Override
	public boolean isTextUnderChildren() {
		return nodeDoc.textUnderChildren;
	}

	@Override
	public String getOwnerType() {
		return nodeDoc.ownerType;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
}
