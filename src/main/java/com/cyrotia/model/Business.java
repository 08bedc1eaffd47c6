/*
 * Mutable settings record for one business entry: its kind, distribution and release flags,
 * gallery colors and view choices, media sizes per language, sync and publication status, branding
 * images and region. Each field is set and read on its own through accessors. Some list and map
 * getters create an empty collection on first access so callers can add to it directly, while
 * other object getters may return null. isHotel answers true for every instance, whatever type
 * holds.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.hotel.HasMedia;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Business implements PStatus, HasMedia {
    /**
     * Price category values; they are public static but not final, and priceCategory defaults to
     * 0, which matches none of them.
     */
    public static int PRCAT_1 = 1;
    public static int PRCAT_2 = 2;
    public static int PRCAT_3 = 3;
    public static int PRCAT_4 = 4;
    public static int PRCAT_5 = 5;

    public enum BUZ_TYPE {
        htl, buz, sales, info
    }

    private BUZ_TYPE type;

    public enum DSTR_TYPE {
        prtn;
    }

    public static enum STARTPAGE_VIEW_TYPE {
        locked, fullpage, halfpage
    }


    /**
     * Starts at 1 for a new instance rather than 0.
     */
    private int fileServerId = 1;

    private StructureNode.LVIEW_TYPE lview = StructureNode.LVIEW_TYPE.GALLERY;
    /**
     * Gallery colors default to hex color strings and are stored as given; the setters do not
     * check the format.
     */
    private String galleryFontColor = "#FFFFFF";
    private String galleryBGColor = "#CECECE";
    private String galleryGradientBGColor = "#808080";

    /**
     * Public fields kept apart from enableFiles and enableVideos; setting one pair leaves the
     * other unchanged.
     */
    public boolean fileLinksEnabled;
    public boolean videoContentEnabled;

    /**
     * Defaults to 5; the setter accepts any int, including zero or negatives.
     */
    private int imageInterval = 5;

    private int priceCategory = 0;

    private long mediaSize;
    /**
     * Starts as a TreeMap ordered by its keys; if it is set to null, getLangMediaSizes installs a
     * HashMap instead, so iteration order no longer follows the keys.
     */
    private Map<Language, Long> langMediaSizes = new TreeMap<>();

    private String partnerId;

    private boolean released;
    private DSTR_TYPE distr;

    private String id;
    private String poiId;
    private String contactId;

    private String destinationId;
    private String password;
    /**
     * A new business starts in SyncStatus.New.
     */
    private SyncStatus status = SyncStatus.New;
    private STARTPAGE_VIEW_TYPE startpageViewType;
    private ImageFile background;
    private ImageFile logo;
    // map node link
    private String mapNodeImageUrl;
    private boolean enableFiles;
    private boolean enableVideos;
    private List<Question> userProfile;
    private RegionLocation region;


    /**
     * Public and never created lazily, so getParams returns null until a map is assigned.
     */
    public Map<String, Object> params;
    private boolean pushEnabled;

    private String qrUrl;

    private List<Language> languages;

    public Business() {
    }


    public ImageFile getBackground() {
        return background;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDestinationId(){
        return destinationId;
    }

    public DSTR_TYPE getDistr() {
        return distr;
    }

    public int getFileServerId() {
        return fileServerId;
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
    public String getId() {
        return id;
    }

    public int getImageInterval() {
        return imageInterval;
    }

    /**
     * Creates a HashMap when the field is null, so the result is never null.
     */
    @Override
    public Map<Language, Long> getLangMediaSizes() {
        if (langMediaSizes == null)
            langMediaSizes = new HashMap<>();
        return langMediaSizes;
    }

    /**
     * Creates and keeps an empty ArrayList on first call when no list was set.
     */
    public List<Language> getLanguages() {
        if (languages == null)
            languages = new ArrayList<>();
        return languages;
    }

    public ImageFile getLogo() {
        return logo;
    }

    public StructureNode.LVIEW_TYPE getLview() {
        return lview;
    }

    public String getMapNodeImageUrl() {
        return mapNodeImageUrl;
    }

    @Override
    public long getMediaSize() {
        return mediaSize;
    }

    /**
     * Returns pstatus, declared further down; it has no default, so it is null until setPStatus
     * runs.
     */
    @Override
    public PStatus.STATUS getPStatus() {
        return pstatus;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPassword() {
        return password;
    }

    public String getPoiId(){
        return poiId;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public RegionLocation getRegion() {
        return region;
    }

    public Business.STARTPAGE_VIEW_TYPE getStartpageViewType() {
        return startpageViewType;
    }

    /**
     * Sync status, held apart from the publication status in pstatus.
     */
    public SyncStatus getStatus() {
        return status;
    }

    public BUZ_TYPE getType() {
        return type;
    }

    /**
     * Not created lazily; null until setUserProfile is called.
     */
    public List<Question> getUserProfile() {
        return userProfile;
    }

    public boolean isEnableFiles() {
        return enableFiles;
    }

    public boolean isEnableVideos() {
        return enableVideos;
    }

    /**
     * Does not look at type, so a BUZ_TYPE other than htl still reports true.
     */
    @Override
    public boolean isHotel() {
        return true;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Declared among the methods, but it is an ordinary instance field.
     */
    private PStatus.STATUS pstatus;


    public void setBackground(ImageFile d) {
        background = d;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDestinationId(String destinationId){
        this.destinationId = destinationId;
    }

    public void setDistr(DSTR_TYPE distr) {
        this.distr = distr;
    }

    public void setEnableFiles(boolean b) {
        enableFiles = b;
    }

    public void setEnableVideos(boolean b) {
        enableVideos = b;
    }

    public void setFileServerId(int fileServerId) {
        this.fileServerId = fileServerId;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setImageInterval(int imageInterval) {
        this.imageInterval = imageInterval;
    }

    @Override
    public void setLangMediaSizes(Map<Language, Long> langMediaSizes) {
        this.langMediaSizes = langMediaSizes;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public void setLogo(ImageFile d) {
        logo = d;
    }

    public void setLview(StructureNode.LVIEW_TYPE lvView) {
        lview = lvView;
    }

    public void setMapNodeImageUrl(String mapNodeImageUrl) {
        this.mapNodeImageUrl = mapNodeImageUrl;
    }

    @Override
    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    @Override
    public void setPStatus(PStatus.STATUS status) {
        pstatus = status;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public void setRegion(RegionLocation region) {
        this.region = region;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setStartpageViewType(STARTPAGE_VIEW_TYPE startpageViewType) {
        this.startpageViewType = startpageViewType;
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setType(BUZ_TYPE type) {
        this.type = type;
    }

    public void setUserProfile(List<Question> userProfile) {
        this.userProfile = userProfile;
    }
}
