/*
 * Holds one point of interest: details per language, media, tags, location, parent links and
 * publication flags, plus a version counter compared by isNotOlderThan. Static helpers read a
 * title, body or photo URL from a poi that may be null, and fall back to another language when the
 * requested one has no details. List and map getters create an empty collection on first access,
 * so callers can add to it without checking for null. Passing null to one of those setters makes
 * the next get create a fresh collection.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPoi implements PStatus, Versioned<SPoi> {

    private boolean active;

    private PoiArea area;

    private List<Attachment> attachments;

    private boolean canEdit;

    private String contactId;

    private String destinationId;

    private List<String> destinationIds;

    private Map<Language, PoiDetails> details;

    private String externalRef;

    private String getyourguideLink;

    private String id;

    private Point location;

    private ImageFile mainImage;

    private Business.DSTR_TYPE parentDistr;

    private String parentId;

    private Business.BUZ_TYPE parentType;

    private String partnerId;

    private STATUS pstatus;

    private List<ImageFile> photos;

    private String slug;

    /**
     * New instances start as SyncStatus.New, and only setStatus changes it.
     */
    private SyncStatus status = SyncStatus.New;

    private String subDestinationNodeId;

    private String tagKeyPic;

    private List<String> tagKeys;

    private String tagPic;

    private List<String> tags;

    /**
     * Starts at 0 and goes up by one per incrementVersion call. isNotOlderThan compares these
     * values between two instances.
     */
    private Long version = 0l;

    private PoiViewType viewType = PoiViewType.picture;

    private boolean autoPlay = false;

    private boolean userTracking = false;

    private boolean published = false;

    private int clickWeight = 0;

    /**
     * Passes code 2, so the result is the getBody text of whichever language getField settles on.
     */
    public static String getBody(SPoi poi, Language language) {
        return getField(poi, language, 2);
    }

    /**
     * Returns null when poi is null or has no details. If the requested language has no entry, it
     * scans Language.values() in declaration order and takes the first language that has one. So a
     * request for a missing language falls back to the earliest-declared language that is filled.
     * The chosen details are then read by field code.
     */
    private static String getField(SPoi poi, Language language, int field) {
        if (poi == null || poi.getDetails() == null || poi.getDetails().size() == 0) {
            return null;
        }
        PoiDetails details = null;
        if (poi.getDetails().get(language) == null) {
            for (Language lang : Language.values()) {
                if (poi.getDetails().get(lang) != null) {
                    details = poi.getDetails().get(lang);
                    break;
                }
            }
        } else details = poi.getDetails().get(language);
        return getFieldString(details, field);
    }

    // field: 1 = title, 2 = body, 3 = long body, 4 = board
    private static String getFieldString(PoiDetails details, int field) {
        if (details == null) {
            return null;
        } else if (field == 1) {
            return details.getTitle();
        } else if (field == 2) {
            return details.getBody();
        } else if (field == 3) {
            return details.getBodyLong();
        } else if (field == 4) {
            return details.getBoard();
        } else return null;
    }

    /**
     * Prefers the main image and otherwise uses the first photo. Returns null when poi is null or
     * has neither.
     */
    public static String getPhotoUrl(SPoi poi) {
        if (poi == null || (poi.getMainImage() == null && (poi.getPhotos() == null || poi.getPhotos().isEmpty())))
            return null;
        return CommonUtils.getImageUrl(poi.getMainImage() != null ? poi.getMainImage() : poi.getPhotos().get(0));
    }

    public static String getTitle(SPoi poi, Language language) {
        return getField(poi, language, 1);
    }

    /**
     * tagKeys is created lazily, so the list is never null here. Matching uses exact,
     * case-sensitive String.equals, and the first hit returns true.
     */
    public static boolean hasTagKey(SPoi poi, String tagKey) {
        if (poi == null || poi.getTagKeys().size() == 0 || tagKey == null) return false;

        for (String key : poi.getTagKeys()) {
            if (key.equals(tagKey))
                return true;
        }

        return false;
    }

    /**
     * Joins the audio lists of each language in the map's iteration order, which the default
     * HashMap leaves unspecified. A poi with no details gives an empty list.
     */
    public List<AudioFile> getAllAudioFiles() {
        List<AudioFile> allAudios = new ArrayList<AudioFile>();
        for (PoiDetails detail : getDetails().values()) {
            allAudios.addAll(detail.getAudioFiles());
        }
        return allAudios;
    }

    /**
     * Same gathering as getAllAudioFiles, applied to each language's video list.
     */
    public List<VideoFile> getAllVideoFiles() {
        List<VideoFile> allVideos = new ArrayList<VideoFile>();
        for (PoiDetails detail : getDetails().values()) {
            allVideos.addAll(detail.getVideoFiles());
        }
        return allVideos;
    }

    /**
     * Creates an empty area on first access, so this getter does not return null.
     */
    public PoiArea getArea() {
        if (area == null) area = new PoiArea();
        return area;
    }

    public List<Attachment> getAttachments() {
        if (attachments == null) attachments = new ArrayList<Attachment>();
        return attachments;
    }

    public int getClickWeight() {
        return clickWeight;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    /**
     * When no list has been set, builds one holding just destinationId, which is a null element if
     * destinationId is unset. Later setDestinationId calls do not change a list that already
     * exists.
     */
    public List<String> getDestinationIds() {
        if (destinationIds == null) {
            destinationIds = new ArrayList<String>();
            destinationIds.add(destinationId);
        }
        return destinationIds;
    }

    /**
     * Lazily creates a HashMap, so the static helpers and the all-media getters always find a map.
     */
    public Map<Language, PoiDetails> getDetails() {
        if (details == null) {
            details = new HashMap<Language, PoiDetails>();
        }
        return details;
    }

    public String getExternalRef() {
        return externalRef;
    }

    public String getGetyourguideLink() {
        return getyourguideLink;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Treats index 1 of the coordinates as latitude. Without a location or coordinates it returns
     * 0.
     */
    public double getLat() {
        return location != null && location.getCoordinates() != null ? location.getCoordinates()[1] : 0d;
    }

    /**
     * Treats index 0 of the coordinates as longitude. Without a location or coordinates it returns
     * 0.
     */
    public double getLng() {
        return location != null && location.getCoordinates() != null ? location.getCoordinates()[0] : 0d;
    }

    public Point getLocation() {
        return location;
    }

    public ImageFile getMainImage() {
        return mainImage;
    }

    @Override
    public STATUS getPStatus() {
        return pstatus;
    }

    public Business.DSTR_TYPE getParentDistr() {
        return parentDistr;
    }

    public String getParentId() {
        return parentId;
    }

    public Business.BUZ_TYPE getParentType() {
        return parentType;
    }

    public String getPartnerId() {
        return partnerId;
    }

    /**
     * Lazily creates the photo list, so getPhotoUrl and callers can test isEmpty directly.
     */
    public List<ImageFile> getPhotos() {
        if (photos == null) photos = new ArrayList<ImageFile>();
        return photos;
    }

    public String getSlug() {
        return slug;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public String getSubDestinationNodeId() {
        return subDestinationNodeId;
    }

    public String getTagKeyPic() {
        return tagKeyPic;
    }

    /**
     * Lazily creates the list that hasTagKey searches.
     */
    public List<String> getTagKeys() {
        if (tagKeys == null) tagKeys = new ArrayList<String>();
        return tagKeys;
    }

    public String getTagPic() {
        return tagPic;
    }

    public List<String> getTags() {
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        return tags;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    public PoiViewType getViewType() {
        return viewType;
    }

    @Override
    public void incrementVersion() {
        this.version++;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    @Override
    public boolean isNotOlderThan(SPoi spoi) {
        return spoi.getVersion() <= this.getVersion();
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isUserTracking() {
        return userTracking;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setArea(PoiArea area) {
        this.area = area;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setClickWeight(int clickWeight) {
        this.clickWeight = clickWeight;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDestinationIds(List<String> destinationIds) {
        this.destinationIds = destinationIds;
    }

    public void setDetails(Map<Language, PoiDetails> details) {
        this.details = details;
    }

    public void setExternalRef(String externalRef) {
        this.externalRef = externalRef;
    }

    public void setGetyourguideLink(String getyourguideLink) {
        this.getyourguideLink = getyourguideLink;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public void setMainImage(ImageFile mainImage) {
        this.mainImage = mainImage;
    }

    @Override
    public void setPStatus(STATUS pstatus) {
        this.pstatus = pstatus;
    }

    public void setParentDistr(Business.DSTR_TYPE parentDistr) {
        this.parentDistr = parentDistr;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(Business.BUZ_TYPE parentType) {
        this.parentType = parentType;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPhotos(List<ImageFile> photos) {
        this.photos = photos;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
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

    public void setUserTracking(boolean userTracking) {
        this.userTracking = userTracking;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }

    public void setViewType(PoiViewType viewType) {
        this.viewType = viewType;
    }

}
