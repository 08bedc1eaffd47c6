/*
 * Holds one node of a content tree: its type and subtype, parent and path links, localized name
 * and description maps, media, display colours, flags, conditions, quiz data and audit fields. It
 * reads itself from a streaming JSON object and writes itself back to one. fromJson walks the
 * object's names, turns each into an integer id through a FieldIdReader, and passes the id to
 * fromJsonField, which stores one value. toJsonBody writes the fields back under the same ids
 * through an IndexWriter. Static helpers choose a name, a description or an image URL with
 * fallbacks, and spread a text map over a list of active languages. Several getters create an
 * empty collection on first call and keep it, so reading a node can change what equals and
 * toJsonBody see afterwards.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.utils.CommonUtils;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A JSON-backed node model whose PStatus contract is met by the pstatus field through getPStatus
 * and setPStatus. The field starts as active, and a JSON null replaces it with null.
 */
public class StructureNode implements PStatus {

    public static final String SHARE_NOTE_TITLE_KEY = "/phrases/node_editor/type_SHARE";
    public static final String LOCATION_NOTE_TITLE_KEY = "/phrases/node_editor/type_LOCATION";
    public static final String NEWS_NOTE_TITLE_KEY = "/phrases/node_editor/type_NEWS";

    /**
     * The node kinds. fromJsonField reads a kind, and toJsonBody writes it, under field id 491
     * through Gson's adapter for this enum. equals compares kinds by identity.
     */
    public enum NODE_TYPE {
        STRUCTURE,
        INFO,
        REQUEST,
        LINK,
        LOCATION,
        NEWS,
        FEEDBACK,
        WEBPAGE
    }

    /**
     * Subtypes stored in subType under field id 183. Three of these constants also seed
     * internalLinkActivities by name.
     */
    public enum NODE_SUBTYPE {
        PDF,
        POI_GRID,
        ADV_GRID,
        SPE_GRID,
        LINK,
        HREF
    }

    /**
     * Holds subtype names as strings, not enum values, so lookups must use name() text such as
     * "POI_GRID". The set is public, static and mutable, so any code can add to it, and changes
     * are shared across the whole JVM.
     */
    static public Set<String> internalLinkActivities = new HashSet<String>();

    static {
        internalLinkActivities.add(NODE_SUBTYPE.POI_GRID.name());
        internalLinkActivities.add(NODE_SUBTYPE.ADV_GRID.name());
        internalLinkActivities.add(NODE_SUBTYPE.SPE_GRID.name());
    }

    /**
     * List view modes. A new node starts with ASPARENT, and the value is read and written under
     * field id 517.
     */
    public enum LVIEW_TYPE {
        ROND,
        LIST,
        KLST,
        GALLERY,
        ASPARENT
    }

    /**
     * Owner kinds, stored in ownerType (field id 241) beside the free-form ownerId string.
     */
    public enum OWNER_TYPE {
        HTL,
        DST,
        DIC,
        CNT
    }

    public enum POIGRID_DISPLAY {
        MAPONLY,
        MAP,
        GRID
    }

    /**
     * The null and empty tests come first, because String.matches would throw on null and because
     * the pattern needs at least one character. For example, "node_1" passes, while "node-1", "a
     * b" and "" fail.
     */
    public static boolean checkKey(String key) {
        if (key==null || key.length()==0) {
            return false;
        }
        // String.matches compiles the pattern on each call and must match the whole string, so no
        // partial match is accepted.
        return key.matches("[_A-Za-z0-9]+");
    }

    /**
     * Compares two language-to-text maps where null is allowed. Two nulls are equal, one null
     * against a map is not equal, and maps of different sizes are not equal. After those checks,
     * the key sets must match and the values must match key by key. For example, {en:"A"} against
     * {en:"A"} is true, and {en:"A"} against {en:null} is false.
     */
    static private boolean equalsContentMap(Map<Language, String> m1, Map<Language, String> m2) {

        if ((m1!=null && m2==null) ||
                (m1==null && m2!=null) ||
                (m1!=null && m2!=null && m1.size()!=m2.size()))
            return false;

        // This point is reached only when both maps are null, or both are non-null with the same
        // size. The both-null case returns here before any map is dereferenced.
        if ((m1==null) && (m2==null))
            return true;

        if (!m1.keySet().equals(m2.keySet()))
            return false;

        for (Language l:m1.keySet()) {
            if (!m2.containsKey(l))
                return false;

            // Values go through equalsObject, so a key that maps to null on both sides counts as a
            // match.
            if (!equalsObject(m1.get(l), m2.get(l)))
                return false;
        }

        return true;

    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are unequal, and otherwise
     * a.equals(b) decides. It gives the same result as Objects.equals.
     */
    static private boolean equalsObject(Object a, Object b) {
        return (
                (a==null && b==null) ||
                        (a!=null && b!=null && a.equals(b))
        );
    }

    /**
     * Stays null until set or read from JSON. toJsonBody always writes it, null included.
     */
    private NODE_TYPE type;
    private LVIEW_TYPE lview = LVIEW_TYPE.ASPARENT;

    /**
     * Neither setKey nor fromJsonField runs checkKey, so any string can be stored here.
     */
    private String key;
    private String path;
    private String pathId;
    /**
     * Still read from field id 496 and written back, so older data that carries it round-trips.
     */
    @Deprecated
    private String href;
    private String extendedNodeId;

    /**
     * Both parent references start as empty strings rather than null, so a fresh node writes ""
     * for each. A JSON null still replaces them with null.
     */
    private String parentId = "";
    private String prntId = "";

    private OWNER_TYPE ownerType;
    private String ownerId;

    /**
     * A primitive that defaults to 0. It is always written under id 269, and a JSON null leaves
     * the current value untouched.
     */
    private int level;
    private List<String> nodeList;

    /**
     * Created lazily by getAttachments. While the field stays null, toJsonBody passes null to the
     * adapter instead of an empty list.
     */
    private List<Attachment> attachments;

    /**
     * getImages creates this list on demand. addImage and getImageUrl both go through that getter,
     * so calling them can turn a null list into an empty one.
     */
    private List<ImageFile> images;
    private ImageFile secondImage;
    private ImageFile mainImage;
    private ImageFile bgVertical;
    private ImageFile bgHorizontal;
    private ImageFile icoSmall;
    private ImageFile icoMap;
    /**
     * Each element maps a language to its own video file, so one list entry can carry several
     * localized versions.
     */
    private List<Map<Language, VideoFile>> videos;
    private List<AnyFile> files;

    private RegionLocation location;

    /**
     * Default hex colour strings for the gallery view. equals compares all three, and a JSON null
     * replaces a default with null.
     */
    private String galleryFontColor = "#FFFFFF";
    private String galleryBGColor = "#CECECE";
    private String galleryGradientBGColor = "#808080";

    private boolean fromAttachment = false;

    /**
     * Localized texts keyed by Language. getName and getDescription create empty maps on demand,
     * and equals compares the maps through equalsContentMap.
     */
    private Map<Language, String> name;
    private Map<Language, String> description;
    private Link link;

    private String id;

    /**
     * Primitive flags. A JSON null cannot be stored in them, so fromJsonField consumes the null
     * and keeps the prior value.
     */
    private boolean isSearchable;
    private boolean isOnOffByPartner;
    private boolean isPriceCategory;

    private PStatus.STATUS pstatus = PStatus.STATUS.active;

    /**
     * Per-language link and link-title maps, both created lazily by their getters.
     */
    private Map<Language, String> moreInfoLink;
    private Map<Language, String> moreInfoLinkTitle;

    private boolean isAdminProtected;

    private boolean canAddChild;
    private boolean canEdit;
    private boolean dictionaryBusiness;
    private String slug;
    /**
     * Not created lazily, unlike the maps above, so getInternalRefs can return null.
     */
    private Map<String, String> internalRefs;
    private List<String> mapObjects;
    private boolean hasPois;
    private boolean published = false;
    private boolean shortcut = false;
    private boolean textUnderChildren;

    private String visibleConditions;
    private String unlockConditions;

    /**
     * Coordinates that default to 0.0. Both are always written through Gson's double adapter, even
     * when never set.
     */
    private double lat;
    private double lng;

    private List<Question> userProfile;
    private String userProfileCorrectAnswers;
    private int pressedSkip;
    private int pressedAnswer;

    /**
     * A list of integers read and written through its own type token under field id 105. No range
     * check is applied here.
     */
    private List<Integer> monthRange;

    private Map<Language, List<QuestionItem>> questionItems;

    private NODE_SUBTYPE subType;

    /**
     * Audit timestamps and authors. The dates go through Gson's Date adapter, so their JSON form
     * follows the configuration of the Gson instance passed in.
     */
    private Date created;
    private String createdBy;
    private Date updated;
    private String updatedBy;

    /**
     * Always written under id 597, boxed as an Integer.
     */
    private int sortIndex;

    /**
     * Starts as New. A JSON null under id 188 sets it to null, not back to New.
     */
    private SyncStatus status = SyncStatus.New;

    /**
     * Goes through getImages, so it works when images is still null. Elements are appended after
     * any existing ones, and a null argument makes ArrayList.addAll throw NullPointerException.
     */
    public void addImage(List<ImageFile> ilist) {
        getImages().addAll(ilist);
    }

    /**
     * Compares names, descriptions, attachments, images, backgrounds, icons, type, key, path,
     * extendedNodeId, level, fromAttachment, lview, the three colours, isPriceCategory and
     * isSearchable. Other fields, such as id, mainImage, videos and parentId, are ignored, so
     * nodes with different ids can be equal. A null collection and an empty one are unequal, so
     * calling a lazy getter such as getImages on one node can change the result.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StructureNode)) {
            return false;
        }

        StructureNode other = (StructureNode)obj;

        // Reads the raw fields instead of the getters, so the comparison itself never creates
        // empty maps or lists on either node.
        if (!equalsContentMap(this.name, other.name))
            return false;

        if (!equalsContentMap(this.description, other.description))
            return false;

        if (!equalsObject(this.attachments, other.attachments))
            return false;

        if (!equalsObject(this.images, other.images))
            return false;

        if (!equalsObject(this.bgVertical, other.bgVertical))
            return false;

        if (!equalsObject(this.bgVertical, other.bgVertical))
            return false;

        if (!equalsObject(this.bgHorizontal, other.bgHorizontal))
            return false;

        if (!equalsObject(this.icoSmall, other.icoSmall))
            return false;

        if (!equalsObject(this.icoMap, other.icoMap))
            return false;

        // Enum fields are compared by identity, which is exact for enum constants and is also true
        // when both are null.
        if (this.type != other.type)
            return false;

        if (!equalsObject(this.key, other.key))
            return false;

        if (!equalsObject(this.path, other.path))
            return false;

        if (!equalsObject(this.extendedNodeId, other.extendedNodeId))
            return false;

        // Primitive fields are compared with == because they cannot be null.
        if (this.level != other.level)
            return false;

        if (this.fromAttachment != other.fromAttachment)
            return false;

        if (this.lview != other.lview)
            return false;

        if (!equalsObject(this.galleryFontColor, other.galleryFontColor))
            return false;

        if (!equalsObject(this.galleryBGColor, other.galleryBGColor))
            return false;

        if (!equalsObject(this.galleryGradientBGColor, other.galleryGradientBGColor))
            return false;

        if (this.isPriceCategory!=other.isPriceCategory)
            return false;

        if (this.isSearchable!=other.isSearchable)
            return false;

        return true;
    }

    /**
     * Every field hashed here is also compared by equals, so nodes that equals accepts get the
     * same hash, provided their map and list contents hash consistently with their own equals.
     */
    @Override
    public int hashCode() {
        // The ImageFile fields are left out: ImageFile's equals has no matching hashCode.
        return Objects.hash(name, description, attachments, type, key, path, extendedNodeId, level,
                fromAttachment, lview, galleryFontColor, galleryBGColor, galleryGradientBGColor,
                isPriceCategory, isSearchable);
    }

    /**
     * Returns null for a null node or an empty map. Otherwise it returns the text for lang, or,
     * when that entry is missing or null, the first non-null text in Language.values() order. For
     * example, a map {fr:"x", de:"y"} asked for en yields whichever of fr and de is declared first
     * in Language.
     */
    public static String getDescription(StructureNode node, Language lang) {
        String desc = null;
        // node.getDescription() creates and stores an empty map on the node if it had none, so
        // this read has that side effect.
        if (node != null && node.getDescription() != null && node.getDescription().size() != 0) {
            if (node.getDescription().get(lang) == null) {
                // Walks the enum in declaration order, so the fallback is fixed by the order of
                // the Language constants, not by the order of the map's entries.
                for (Language l : Language.values()) {
                    if (node.getDescription().get(l) != null) {
                        desc = node.getDescription().get(l);
                        break;
                    }
                }
            } else
                desc = node.getDescription().get(lang);
        }

        return desc;
    }

    /**
     * Prefers mainImage and falls back to the first entry of images. It returns null when the node
     * is null or has neither. The result is whatever CommonUtils.getImageUrl produces for the
     * chosen file.
     */
    public static String getImageUrl(StructureNode node) {
        String imageUrl = null;
        // Because && binds tighter than ||, the test reads as: mainImage is set, or images is
        // non-null and non-empty. Calling getImages here also creates an empty list on the node
        // when it had none.
        if (node !=null &&
                (node.getMainImage() != null || node.getImages() != null && !node.getImages().isEmpty())) {

            ImageFile imageFile = node.getMainImage() != null?node.getMainImage():node.getImages().get(0);
            imageUrl = CommonUtils.getImageUrl(imageFile);
        }

        return imageUrl;
    }

    /**
     * Same lookup as getDescription, applied to the name map. It returns lang's text, else the
     * first non-null name in Language order, else null. It also creates an empty name map on the
     * node as a side effect.
     */
    public static String getName(StructureNode node, Language lang) {
        String name = null;
        if (node != null && node.getName() != null && node.getName().size() != 0) {
            if (node.getName().get(lang) == null) {
                for (Language l : Language.values()) {
                    if (node.getName().get(l) != null) {
                        name = node.getName().get(l);
                        break;
                    }
                }
            } else
                name = node.getName().get(lang);
        }

        return name;
    }

    /**
     * Builds a new HashMap with one entry for each active language. Each entry takes that
     * language's own text when it is present and non-null, and otherwise the text under
     * defaultLanguage. For example, {en:"Hi", fr:"Salut"} with active [fr, de] gives {fr:"Salut",
     * de:"Hi"}. Repeated languages collapse to one entry, and a null argument causes a
     * NullPointerException.
     */
    public static Map<Language, String> setTextByLang(Map<Language, String> allLangTextMap, List<Language> activeLanguages) {

        Language defaultLanguage = null;

        for (Language l : allLangTextMap.keySet()) {
            if (l == null) {
                defaultLanguage = l;
            }

            // An en key makes English the fallback language for active languages that have no text
            // of their own.
            if (l == Language.en) {
                defaultLanguage = l;
            }
        }

        Map<Language, String> allMatchedTextMap = new HashMap<>();
        for (Language l : activeLanguages) {
            // A language with neither its own text nor fallback text still gets an entry, with a
            // null value.
            String text = allLangTextMap.get(l) != null ? allLangTextMap.get(l) : allLangTextMap.get(defaultLanguage);
            allMatchedTextMap.put(l, text);
        }

        return allMatchedTextMap;
    }

    /**
     * Expects the reader to be positioned at an object. JsonReader.beginObject throws
     * IllegalStateException on any other token. Names absent from the input leave their fields at
     * their current values, such as the initializer defaults. endObject then checks that the
     * object closes after the last field.
     */
    public void fromJson(Gson context, JsonReader reader, FieldIdReader fieldReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // The FieldIdReader turns the next property name into the integer id that
            // fromJsonField switches on.
            int fieldId = fieldReader.selectName(reader);
            fromJsonField(context, reader, fieldId);
        }
        reader.endObject();
    }
    /**
     * Consumes exactly one JSON value for the given field id. Every branch reads or skips a value,
     * so the reader stays aligned for the next name. Every branch also returns, so the loop body
     * runs once per call. Object fields are set to null on a JSON null, while primitive fields
     * keep their old value. The ids here must match the ones toJsonBody writes for the data to
     * round-trip, and the method is protected so a subclass can handle extra ids.
     */
    protected void fromJsonField(Gson context, JsonReader reader, int fieldId) throws IOException {
        while (true) {
            switch (fieldId) {
                // The type token supplies the element types, and the raw List cast is unchecked.
                // Wrongly shaped elements surface later, where they are used.
                case 8: { // videos
                    if (reader.peek() != JsonToken.NULL) {
                        this.videos = (List) context.getAdapter(new StructureNodevideosTypeToken()).read(reader);
                    } else {
                        this.videos = null;
                        reader.nextNull();
                    }
                    return;
                }
                // String fields also accept boolean tokens and store "true" or "false".
                // JsonReader.nextString also accepts numbers and returns their text, so 42 becomes
                // "42". Object or array tokens throw IllegalStateException.
                case 12: { // path
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.path = reader.nextString();
                        } else {
                            this.path = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.path = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 16: { // mapObjects
                    if (reader.peek() != JsonToken.NULL) {
                        this.mapObjects = (List) context.getAdapter(new StructureNodemapObjectsTypeToken()).read(reader);
                    } else {
                        this.mapObjects = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 40: { // attachments
                    if (reader.peek() != JsonToken.NULL) {
                        this.attachments = (List) context.getAdapter(new StructureNodeattachmentsTypeToken()).read(reader);
                    } else {
                        this.attachments = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 78: { // pathId
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.pathId = reader.nextString();
                        } else {
                            this.pathId = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.pathId = null;
                        reader.nextNull();
                    }
                    return;
                }
                // The Boolean adapter's result is unboxed into the primitive. Only non-null tokens
                // reach this cast, so the unboxing never sees null.
                case 99: { // hasPois
                    if (reader.peek() != JsonToken.NULL) {
                        this.hasPois =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 105: { // monthRange
                    if (reader.peek() != JsonToken.NULL) {
                        this.monthRange = (List) context.getAdapter(new StructureNodemonthRangeTypeToken()).read(reader);
                    } else {
                        this.monthRange = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 120: { // userProfile
                    if (reader.peek() != JsonToken.NULL) {
                        this.userProfile = (List) context.getAdapter(new StructureNodeuserProfileTypeToken()).read(reader);
                    } else {
                        this.userProfile = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 128: { // isSearchable
                    if (reader.peek() != JsonToken.NULL) {
                        this.isSearchable =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 138: { // mainImage
                    if (reader.peek() != JsonToken.NULL) {
                        this.mainImage = (ImageFile) context.getAdapter(ImageFile.class).read(reader);
                    } else {
                        this.mainImage = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 149: {
                    // this id and 174, 249, 556 map to no field, so their value is skipped
                    reader.skipValue();
                    return;
                }
                case 164: { // id
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.id = reader.nextString();
                        } else {
                            this.id = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.id = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 174: {
                    reader.skipValue();
                    return;
                }
                case 183: { // subType
                    if (reader.peek() != JsonToken.NULL) {
                        this.subType = (NODE_SUBTYPE) context.getAdapter(NODE_SUBTYPE.class).read(reader);
                    } else {
                        this.subType = null;
                        reader.nextNull();
                    }
                    return;
                }
                // Unlike the primitives, a JSON null here drops the default New and leaves status
                // null.
                case 188: { // status
                    if (reader.peek() != JsonToken.NULL) {
                        this.status = (SyncStatus) context.getAdapter(SyncStatus.class).read(reader);
                    } else {
                        this.status = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 195: { // canEdit
                    if (reader.peek() != JsonToken.NULL) {
                        this.canEdit =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 204: { // extendedNodeId
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.extendedNodeId = reader.nextString();
                        } else {
                            this.extendedNodeId = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.extendedNodeId = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 222: { // moreInfoLinkTitle
                    if (reader.peek() != JsonToken.NULL) {
                        this.moreInfoLinkTitle = (Map) context.getAdapter(new StructureNodemoreInfoLinkTitleTypeToken()).read(reader);
                    } else {
                        this.moreInfoLinkTitle = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 226: { // parentId
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.parentId = reader.nextString();
                        } else {
                            this.parentId = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.parentId = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 241: { // ownerType
                    if (reader.peek() != JsonToken.NULL) {
                        this.ownerType = (OWNER_TYPE) context.getAdapter(OWNER_TYPE.class).read(reader);
                    } else {
                        this.ownerType = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 246: { // fromAttachment
                    if (reader.peek() != JsonToken.NULL) {
                        this.fromAttachment =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 249: {
                    reader.skipValue();
                    return;
                }
                // The Double adapter reads the number, and the result is unboxed into the
                // primitive field. For example, 45.5 becomes lat 45.5.
                case 263: { // lat
                    if (reader.peek() != JsonToken.NULL) {
                        this.lat =  (Double) context.getAdapter(Double.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 266: { // updatedBy
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.updatedBy = reader.nextString();
                        } else {
                            this.updatedBy = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.updatedBy = null;
                        reader.nextNull();
                    }
                    return;
                }
                // JsonReader.nextInt also accepts a numeric string such as "3". It throws
                // NumberFormatException for non-integral values such as 1.5, and that exception is
                // rethrown as Gson's JsonSyntaxException so callers see one parsing error type.
                case 269: { // level
                    if (reader.peek() != JsonToken.NULL) {
                        try {
                            this.level = reader.nextInt();
                        } catch(NumberFormatException e) {
                            throw new JsonSyntaxException(e);
                        }
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 271: { // internalRefs
                    if (reader.peek() != JsonToken.NULL) {
                        this.internalRefs = (Map) context.getAdapter(new StructureNodeinternalRefsTypeToken()).read(reader);
                    } else {
                        this.internalRefs = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 295: { // bgHorizontal
                    if (reader.peek() != JsonToken.NULL) {
                        this.bgHorizontal = (ImageFile) context.getAdapter(ImageFile.class).read(reader);
                    } else {
                        this.bgHorizontal = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 308: { // pressedAnswer
                    if (reader.peek() != JsonToken.NULL) {
                        try {
                            this.pressedAnswer = reader.nextInt();
                        } catch(NumberFormatException e) {
                            throw new JsonSyntaxException(e);
                        }
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 312: { // icoSmall
                    if (reader.peek() != JsonToken.NULL) {
                        this.icoSmall = (ImageFile) context.getAdapter(ImageFile.class).read(reader);
                    } else {
                        this.icoSmall = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 324: { // unlockConditions
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.unlockConditions = reader.nextString();
                        } else {
                            this.unlockConditions = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.unlockConditions = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 338: { // ownerId
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.ownerId = reader.nextString();
                        } else {
                            this.ownerId = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.ownerId = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 345: { // questionItems
                    if (reader.peek() != JsonToken.NULL) {
                        this.questionItems = (Map) context.getAdapter(new StructureNodequestionItemsTypeToken()).read(reader);
                    } else {
                        this.questionItems = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 346: { // galleryBGColor
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.galleryBGColor = reader.nextString();
                        } else {
                            this.galleryBGColor = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.galleryBGColor = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 376: { // icoMap
                    if (reader.peek() != JsonToken.NULL) {
                        this.icoMap = (ImageFile) context.getAdapter(ImageFile.class).read(reader);
                    } else {
                        this.icoMap = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 377: { // isOnOffByPartner
                    if (reader.peek() != JsonToken.NULL) {
                        this.isOnOffByPartner =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 386: { // key
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.key = reader.nextString();
                        } else {
                            this.key = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.key = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 393: { // galleryGradientBGColor
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.galleryGradientBGColor = reader.nextString();
                        } else {
                            this.galleryGradientBGColor = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.galleryGradientBGColor = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 413: { // textUnderChildren
                    if (reader.peek() != JsonToken.NULL) {
                        this.textUnderChildren =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 423: { // slug
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.slug = reader.nextString();
                        } else {
                            this.slug = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.slug = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 427: { // canAddChild
                    if (reader.peek() != JsonToken.NULL) {
                        this.canAddChild =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 437: { // name
                    if (reader.peek() != JsonToken.NULL) {
                        this.name = (Map) context.getAdapter(new StructureNodenameTypeToken()).read(reader);
                    } else {
                        this.name = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 444: { // updated
                    if (reader.peek() != JsonToken.NULL) {
                        this.updated = (Date) context.getAdapter(Date.class).read(reader);
                    } else {
                        this.updated = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 452: { // description
                    if (reader.peek() != JsonToken.NULL) {
                        this.description = (Map) context.getAdapter(new StructureNodedescriptionTypeToken()).read(reader);
                    } else {
                        this.description = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 468: { // isAdminProtected
                    if (reader.peek() != JsonToken.NULL) {
                        this.isAdminProtected =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 475: { // createdBy
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.createdBy = reader.nextString();
                        } else {
                            this.createdBy = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.createdBy = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 481: { // location
                    if (reader.peek() != JsonToken.NULL) {
                        this.location = (RegionLocation) context.getAdapter(RegionLocation.class).read(reader);
                    } else {
                        this.location = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 491: { // type
                    if (reader.peek() != JsonToken.NULL) {
                        this.type = (NODE_TYPE) context.getAdapter(NODE_TYPE.class).read(reader);
                    } else {
                        this.type = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 495: { // prntId
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.prntId = reader.nextString();
                        } else {
                            this.prntId = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.prntId = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 496: { // href
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.href = reader.nextString();
                        } else {
                            this.href = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.href = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 504: { // userProfileCorrectAnswers
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.userProfileCorrectAnswers = reader.nextString();
                        } else {
                            this.userProfileCorrectAnswers = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.userProfileCorrectAnswers = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 505: { // images
                    if (reader.peek() != JsonToken.NULL) {
                        this.images = (List) context.getAdapter(new StructureNodeimagesTypeToken()).read(reader);
                    } else {
                        this.images = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 507: { // lng
                    if (reader.peek() != JsonToken.NULL) {
                        this.lng =  (Double) context.getAdapter(Double.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 511: { // nodeList
                    if (reader.peek() != JsonToken.NULL) {
                        this.nodeList = (List) context.getAdapter(new StructureNodenodeListTypeToken()).read(reader);
                    } else {
                        this.nodeList = null;
                        reader.nextNull();
                    }
                    return;
                }
                // A JSON null overwrites the ASPARENT default with null.
                case 517: { // lview
                    if (reader.peek() != JsonToken.NULL) {
                        this.lview = (LVIEW_TYPE) context.getAdapter(LVIEW_TYPE.class).read(reader);
                    } else {
                        this.lview = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 528: { // galleryFontColor
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.galleryFontColor = reader.nextString();
                        } else {
                            this.galleryFontColor = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.galleryFontColor = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 556: {
                    reader.skipValue();
                    return;
                }
                case 562: { // visibleConditions
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            this.visibleConditions = reader.nextString();
                        } else {
                            this.visibleConditions = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.visibleConditions = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 563: { // pressedSkip
                    if (reader.peek() != JsonToken.NULL) {
                        try {
                            this.pressedSkip = reader.nextInt();
                        } catch(NumberFormatException e) {
                            throw new JsonSyntaxException(e);
                        }
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 572: { // created
                    if (reader.peek() != JsonToken.NULL) {
                        this.created = (Date) context.getAdapter(Date.class).read(reader);
                    } else {
                        this.created = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 578: { // published
                    if (reader.peek() != JsonToken.NULL) {
                        this.published =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 587: { // files
                    if (reader.peek() != JsonToken.NULL) {
                        this.files = (List) context.getAdapter(new StructureNodefilesTypeToken()).read(reader);
                    } else {
                        this.files = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 589: { // dictionaryBusiness
                    if (reader.peek() != JsonToken.NULL) {
                        this.dictionaryBusiness =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 597: { // sortIndex
                    if (reader.peek() != JsonToken.NULL) {
                        try {
                            this.sortIndex = reader.nextInt();
                        } catch(NumberFormatException e) {
                            throw new JsonSyntaxException(e);
                        }
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 599: { // link
                    if (reader.peek() != JsonToken.NULL) {
                        this.link = (Link) context.getAdapter(Link.class).read(reader);
                    } else {
                        this.link = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 603: { // moreInfoLink
                    if (reader.peek() != JsonToken.NULL) {
                        this.moreInfoLink = (Map) context.getAdapter(new StructureNodemoreInfoLinkTypeToken()).read(reader);
                    } else {
                        this.moreInfoLink = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 607: { // shortcut
                    if (reader.peek() != JsonToken.NULL) {
                        this.shortcut =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 612: { // secondImage
                    if (reader.peek() != JsonToken.NULL) {
                        this.secondImage = (ImageFile) context.getAdapter(ImageFile.class).read(reader);
                    } else {
                        this.secondImage = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 617: { // isPriceCategory
                    if (reader.peek() != JsonToken.NULL) {
                        this.isPriceCategory =  (Boolean) context.getAdapter(Boolean.class).read(reader);
                    } else {
                        reader.nextNull();
                    }
                    return;
                }
                case 619: { // pstatus
                    if (reader.peek() != JsonToken.NULL) {
                        this.pstatus = (PStatus.STATUS) context.getAdapter(PStatus.STATUS.class).read(reader);
                    } else {
                        this.pstatus = null;
                        reader.nextNull();
                    }
                    return;
                }
                case 622: { // bgVertical
                    if (reader.peek() != JsonToken.NULL) {
                        this.bgVertical = (ImageFile) context.getAdapter(ImageFile.class).read(reader);
                    } else {
                        this.bgVertical = null;
                        reader.nextNull();
                    }
                    return;
                }
                // Ids with no case, including names the FieldIdReader maps to unrecognized ids,
                // have their whole value skipped, nested objects included. Unknown input
                // properties are therefore ignored rather than rejected.
                default: {
                    reader.skipValue();
                    return;
                }
            }
        }
    }

    /**
     * Creates and stores an empty ArrayList on first call, so later calls return the same list and
     * any additions persist on the node. From then on, toJsonBody writes an empty list instead of
     * null.
     */
    public List<Attachment> getAttachments() {
        if (this.attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    public ImageFile getBgHorizontal() {
        return this.bgHorizontal;
    }

    public ImageFile getBgVertical() {
        return this.bgVertical;
    }

    public Date getCreated() {
        return this.created;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    /**
     * Creates and keeps an empty HashMap on first call, so callers may put into the result
     * directly, as putDescription does.
     */
    public Map<Language, String> getDescription() {
        if (this.description == null) {
            description = new HashMap<>();
        }
        return this.description;
    }

    public String getExtendedNodeId() {
        return this.extendedNodeId;
    }

    /**
     * Unlike getImages, this returns null when no files were set.
     */
    public List<AnyFile> getFiles() {
        return this.files;
    }

    public String getGalleryBGColor() {
        return this.galleryBGColor;
    }

    public String getGalleryFontColor() {
        return this.galleryFontColor;
    }

    public String getGalleryGradientBGColor() {
        return this.galleryGradientBGColor;
    }

    @Deprecated
    public String getHref() {
        return this.href;
    }

    public ImageFile getIcoMap() {
        return this.icoMap;
    }

    public ImageFile getIcoSmall() {
        return this.icoSmall;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Creates and keeps an empty list on first call. addImage, getImageUrl and the static
     * getImageUrl rely on this getter never returning null.
     */
    public List<ImageFile> getImages() {
        if (this.images == null) {
            images = new ArrayList<>();
        }
        return this.images;
    }

    /**
     * Can return null, because this map has no lazy creation.
     */
    public Map<String, String> getInternalRefs() {
        return this.internalRefs;
    }

    public String getKey() {
        return this.key;
    }

    public double getLat() {
        return this.lat;
    }

    public int getLevel() {
        return this.level;
    }

    public Link getLink() {
        return this.link;
    }

    public double getLng() {
        return this.lng;
    }

    public RegionLocation getLocation() {
        return this.location;
    }

    public LVIEW_TYPE getLview() {
        return this.lview;
    }

    public ImageFile getMainImage() {
        return this.mainImage;
    }

    public List<String> getMapObjects() {
        return this.mapObjects;
    }

    public List<Integer> getMonthRange() {
        return this.monthRange;
    }

    /**
     * Lazily creates and keeps an empty map, like getName and getDescription.
     */
    public Map<Language, String> getMoreInfoLink() {
        if (this.moreInfoLink == null) {
            moreInfoLink = new HashMap<>();
        }
        return this.moreInfoLink;
    }

    /**
     * Lazily creates and keeps an empty map for the link titles.
     */
    public Map<Language, String> getMoreInfoLinkTitle() {
        if (this.moreInfoLinkTitle == null) {
            moreInfoLinkTitle = new HashMap<>();
        }
        return this.moreInfoLinkTitle;
    }

    /**
     * Creates and keeps an empty map on first call. The static getName helper reaches the field
     * through this getter, so it also triggers the creation.
     */
    public Map<Language, String> getName() {
        if (this.name == null) {
            name = new HashMap<>();
        }
        return this.name;
    }

    public List<String> getNodeList() {
        return this.nodeList;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public OWNER_TYPE getOwnerType() {
        return this.ownerType;
    }

    /**
     * The PStatus view of the node, backed by pstatus rather than by the separate SyncStatus
     * status field.
     */
    @Override
    public PStatus.STATUS getPStatus() {
        return this.pstatus;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getPath() {
        return this.path;
    }

    public String getPathId() {
        return this.pathId;
    }

    public int getPressedAnswer() {
        return this.pressedAnswer;
    }

    public int getPressedSkip() {
        return this.pressedSkip;
    }

    public String getPrntId() {
        return this.prntId;
    }

    /**
     * Returns null when no question items were set or read.
     */
    public Map<Language, List<QuestionItem>> getQuestionItems() {
        return this.questionItems;
    }

    public ImageFile getSecondImage() {
        return this.secondImage;
    }

    public String getSlug() {
        return this.slug;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    /**
     * The SyncStatus field, which is distinct from getPStatus.
     */
    public SyncStatus getStatus() {
        return this.status;
    }

    public NODE_SUBTYPE getSubType() {
        return this.subType;
    }

    public NODE_TYPE getType() {
        return this.type;
    }

    public String getUnlockConditions() {
        return this.unlockConditions;
    }

    public Date getUpdated() {
        return this.updated;
    }

    public String getUpdatedBy() {
        return this.updatedBy;
    }

    public List<Question> getUserProfile() {
        return this.userProfile;
    }

    public String getUserProfileCorrectAnswers() {
        return this.userProfileCorrectAnswers;
    }

    /**
     * Creates and keeps an empty list on first call, so the node then serializes an empty videos
     * array instead of null.
     */
    public List<Map<Language, VideoFile>> getVideos() {
        if (this.videos == null) {
            videos = new ArrayList<>();
        }
        return this.videos;
    }

    public String getVisibleConditions() {
        return this.visibleConditions;
    }

    public boolean isAdminProtected() {
        return this.isAdminProtected;
    }

    public boolean isCanAddChild() {
        return this.canAddChild;
    }

    public boolean isCanEdit() {
        return this.canEdit;
    }

    public boolean isDictionaryBusiness() {
        return this.dictionaryBusiness;
    }

    public boolean isFromAttachment() {
        return this.fromAttachment;
    }

    public boolean isHasPois() {
        return this.hasPois;
    }

    public boolean isOnOffByPartner() {
        return this.isOnOffByPartner;
    }

    public boolean isPriceCategory() {
        return this.isPriceCategory;
    }

    public boolean isPublished() {
        return this.published;
    }

    public boolean isSearchable() {
        return this.isSearchable;
    }

    public boolean isShortcut() {
        return this.shortcut;
    }

    public boolean isTextUnderChildren() {
        return this.textUnderChildren;
    }

    /**
     * Writes through getDescription, so it works on a node whose map is still null. It replaces
     * any existing text for lang.
     */
    public void putDescription(Language lang, String description) {
        getDescription().put(lang, description);
    }

    /**
     * Same pattern as putDescription: it creates the name map if needed and overwrites the entry
     * for lang.
     */
    public void putName(Language lang, String name) {
        getName().put(lang, name);
    }

    public void setAdminProtected(boolean isAdminProtected) {
        this.isAdminProtected = isAdminProtected;
    }

    /**
     * Stores the caller's list reference itself, so later changes by the caller show in this node.
     * Passing null makes the next getAttachments call create a fresh empty list.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setBgHorizontal(ImageFile bgHorizontal) {
        this.bgHorizontal = bgHorizontal;
    }

    public void setBgVertical(ImageFile bgVertical) {
        this.bgVertical = bgVertical;
    }

    public void setCanAddChild(boolean canAddChild) {
        this.canAddChild = canAddChild;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Stores the map reference as given. A null is replaced by an empty map on the next
     * getDescription call.
     */
    public void setDescription(Map<Language, String> description) {
        this.description = description;
    }

    public void setDictionaryBusiness(boolean dictionaryBusiness) {
        this.dictionaryBusiness = dictionaryBusiness;
    }

    public void setExtendedNodeId(String extendedNodeId) {
        this.extendedNodeId = extendedNodeId;
    }

    public void setFiles(List<AnyFile> files) {
        this.files = files;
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

    public void setHasPois(boolean hasPois) {
        this.hasPois = hasPois;
    }

    @Deprecated
    public void setHref(String href) {
        this.href = href;
    }

    public void setIcoMap(ImageFile icoMap) {
        this.icoMap = icoMap;
    }

    public void setIcoSmall(ImageFile icoSmall) {
        this.icoSmall = icoSmall;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the given reference. addImage appends into this same list, so the caller's list grows
     * too.
     */
    public void setImages(List<ImageFile> images) {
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

    public void setLevel(int level) {
        this.level = level;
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

    public void setLview(LVIEW_TYPE lview) {
        this.lview = lview;
    }

    public void setMainImage(ImageFile mainImage) {
        this.mainImage = mainImage;
    }

    public void setMapObjects(List<String> mapObjects) {
        this.mapObjects = mapObjects;
    }

    public void setMonthRange(List<Integer> monthRange) {
        this.monthRange = monthRange;
    }

    public void setMoreInfoLink(Map<Language, String> moreInfoLink) {
        this.moreInfoLink = moreInfoLink;
    }

    public void setMoreInfoLinkTitle(Map<Language, String> moreInfoLinkTitle) {
        this.moreInfoLinkTitle = moreInfoLinkTitle;
    }

    /**
     * Keeps the given reference. A null here is replaced by a new empty map on the next getName.
     */
    public void setName(Map<Language, String> name) {
        this.name = name;
    }

    public void setNodeList(List<String> nodeList) {
        this.nodeList = nodeList;
    }

    public void setOnOffByPartner(boolean isOnOffByPartner) {
        this.isOnOffByPartner = isOnOffByPartner;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(OWNER_TYPE ownerType) {
        this.ownerType = ownerType;
    }

    /**
     * Sets the PStatus field. It leaves the SyncStatus status untouched.
     */
    @Override
    public void setPStatus(STATUS status) {
        this.pstatus = status;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public void setPressedAnswer(int pressedAnswer) {
        this.pressedAnswer = pressedAnswer;
    }

    public void setPressedSkip(int pressedSkip) {
        this.pressedSkip = pressedSkip;
    }

    public void setPriceCategory(boolean isPriceCategory) {
        this.isPriceCategory = isPriceCategory;
    }

    public void setPrntId(String prntId) {
        this.prntId = prntId;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setQuestionItems(Map<Language, List<QuestionItem>> questionItems) {
        this.questionItems = questionItems;
    }

    public void setSearchable(boolean isSearchable) {
        this.isSearchable = isSearchable;
    }

    public void setSecondImage(ImageFile secondImage) {
        this.secondImage = secondImage;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Sets the SyncStatus field, which is written under id 188.
     */
    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setSubType(NODE_SUBTYPE subType) {
        this.subType = subType;
    }

    public void setTextUnderChildren(boolean textUnderChildren) {
        this.textUnderChildren = textUnderChildren;
    }

    public void setType(NODE_TYPE type) {
        this.type = type;
    }

    public void setUnlockConditions(String unlockConditions) {
        this.unlockConditions = unlockConditions;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUserProfile(List<Question> userProfile) {
        this.userProfile = userProfile;
    }

    public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
        this.userProfileCorrectAnswers = userProfileCorrectAnswers;
    }

    public void setVideos(List<Map<Language, VideoFile>> videos) {
        this.videos = videos;
    }

    public void setVisibleConditions(String visibleConditions) {
        this.visibleConditions = visibleConditions;
    }

    /**
     * Opens the object, lets toJsonBody emit every field, then closes it. The object is opened
     * here and not in toJsonBody, so an override of toJsonBody can add properties inside the same
     * object.
     */
    public void toJson(Gson context, JsonWriter writer, IndexWriter indexWriter) throws IOException {
        writer.beginObject();
        toJsonBody(context, writer, indexWriter);
        writer.endObject();
    }

    /**
     * Writes all fields in a fixed order, each under the numeric id that fromJsonField expects for
     * it. The ids are the contract between the two methods, so changing one on only one side
     * breaks the round trip. Reading does not depend on this order, because fromJsonField switches
     * on the id. Each field that fromJsonField reads is written here.
     */
    protected void toJsonBody(Gson context, JsonWriter writer, IndexWriter indexWriter) throws IOException {

        // a node is never one of its own field values, so each of these checks passes

        if ((Object) this != this.id) {
            indexWriter.writeName(writer, 164);
            writer.value(id);
        }

        if ((Object) this != this.status) {
            indexWriter.writeName(writer, 188);
            SyncStatus value = status;
            // AdapterLookup picks the adapter from the declared type and the value, and the chosen
            // adapter writes the value, including a null.
            AdapterLookup.adapterFor(context, SyncStatus.class, value).write(writer, value);
        }

        if (this != this.name) {
            indexWriter.writeName(writer, 437);
            Map<Language, String> value = name;
            // The same type token used for reading in fromJsonField is used here, so the map's key
            // and value types match on both sides.
            AdapterLookup.adapterFor(context, new StructureNodenameTypeToken(), value).write(writer, value);
        }

        if (this != this.description) {
            indexWriter.writeName(writer, 452);
            Map<Language, String> value = description;
            AdapterLookup.adapterFor(context, new StructureNodedescriptionTypeToken(), value).write(writer, value);
        }

        if (this != this.attachments) {
            indexWriter.writeName(writer, 40);
            List<Attachment> value = attachments;
            AdapterLookup.adapterFor(context, new StructureNodeattachmentsTypeToken(), value).write(writer, value);
        }

        if ((Object) this != this.mainImage) {
            indexWriter.writeName(writer, 138);
            ImageFile value = mainImage;
            AdapterLookup.adapterFor(context, ImageFile.class, value).write(writer, value);
        }

        if ((Object) this != this.secondImage) {
            indexWriter.writeName(writer, 612);
            ImageFile value = secondImage;
            AdapterLookup.adapterFor(context, ImageFile.class, value).write(writer, value);
        }

        if (this != this.images) {
            indexWriter.writeName(writer, 505);
            List<ImageFile> value = images;
            AdapterLookup.adapterFor(context, new StructureNodeimagesTypeToken(), value).write(writer, value);
        }

        if (this != this.videos) {
            indexWriter.writeName(writer, 8);
            List<Map<Language, VideoFile>> value = videos;
            AdapterLookup.adapterFor(context, new StructureNodevideosTypeToken(), value).write(writer, value);
        }

        if (this != this.files) {
            indexWriter.writeName(writer, 587);
            List<AnyFile> value = files;
            AdapterLookup.adapterFor(context, new StructureNodefilesTypeToken(), value).write(writer, value);
        }

        if ((Object) this != this.bgVertical) {
            indexWriter.writeName(writer, 622);
            ImageFile value = bgVertical;
            AdapterLookup.adapterFor(context, ImageFile.class, value).write(writer, value);
        }

        if ((Object) this != this.bgHorizontal) {
            indexWriter.writeName(writer, 295);
            ImageFile value = bgHorizontal;
            AdapterLookup.adapterFor(context, ImageFile.class, value).write(writer, value);
        }

        if ((Object) this != this.icoSmall) {
            indexWriter.writeName(writer, 312);
            ImageFile value = icoSmall;
            AdapterLookup.adapterFor(context, ImageFile.class, value).write(writer, value);
        }

        if ((Object) this != this.icoMap) {
            indexWriter.writeName(writer, 376);
            ImageFile value = icoMap;
            AdapterLookup.adapterFor(context, ImageFile.class, value).write(writer, value);
        }

        if ((Object) this != this.type) {
            indexWriter.writeName(writer, 491);
            NODE_TYPE value = type;
            AdapterLookup.adapterFor(context, NODE_TYPE.class, value).write(writer, value);
        }

        if ((Object) this != this.subType) {
            indexWriter.writeName(writer, 183);
            NODE_SUBTYPE value = subType;
            AdapterLookup.adapterFor(context, NODE_SUBTYPE.class, value).write(writer, value);
        }

        // Primitives have no null state, so they are written without a guard. Boxing lets the
        // Number overload of JsonWriter.value emit, for example, 5.
        indexWriter.writeName(writer, 597);
        writer.value(Integer.valueOf(sortIndex));

        if ((Object) this != this.key) {
            indexWriter.writeName(writer, 386);
            // JsonWriter.value(String) handles null by writing a JSON null, so an unset key is
            // still emitted under id 386.
            writer.value(key);
        }

        if ((Object) this != this.path) {
            indexWriter.writeName(writer, 12);
            writer.value(path);
        }

        if ((Object) this != this.pathId) {
            indexWriter.writeName(writer, 78);
            writer.value(pathId);
        }

        if ((Object) this != this.prntId) {
            indexWriter.writeName(writer, 495);
            writer.value(prntId);
        }

        if ((Object) this != this.extendedNodeId) {
            indexWriter.writeName(writer, 204);
            writer.value(extendedNodeId);
        }

        if ((Object) this != this.href) {
            indexWriter.writeName(writer, 496);
            writer.value(href);
        }

        if ((Object) this != this.link) {
            indexWriter.writeName(writer, 599);
            Link value = link;
            AdapterLookup.adapterFor(context, Link.class, value).write(writer, value);
        }

        // parentId starts as "", so a new node writes an empty string here, not null.
        if ((Object) this != this.parentId) {
            indexWriter.writeName(writer, 226);
            writer.value(parentId);
        }

        if ((Object) this != this.ownerId) {
            indexWriter.writeName(writer, 338);
            writer.value(ownerId);
        }

        if ((Object) this != this.ownerType) {
            indexWriter.writeName(writer, 241);
            OWNER_TYPE value = ownerType;
            AdapterLookup.adapterFor(context, OWNER_TYPE.class, value).write(writer, value);
        }

        // level is always written, even when it is still the default 0.
        indexWriter.writeName(writer, 269);
        writer.value(Integer.valueOf(level));

        if ((Object) this != this.created) {
            indexWriter.writeName(writer, 572);
            Date value = created;
            AdapterLookup.adapterFor(context, Date.class, value).write(writer, value);
        }

        if ((Object) this != this.updated) {
            indexWriter.writeName(writer, 444);
            Date value = updated;
            AdapterLookup.adapterFor(context, Date.class, value).write(writer, value);
        }

        if ((Object) this != this.createdBy) {
            indexWriter.writeName(writer, 475);
            writer.value(createdBy);
        }

        if ((Object) this != this.updatedBy) {
            indexWriter.writeName(writer, 266);
            writer.value(updatedBy);
        }

        if (this != this.nodeList) {
            indexWriter.writeName(writer, 511);
            List<String> value = nodeList;
            AdapterLookup.adapterFor(context, new StructureNodenodeListTypeToken(), value).write(writer, value);
        }

        if (this != this.questionItems) {
            indexWriter.writeName(writer, 345);
            Map<Language, List<QuestionItem>> value = questionItems;
            AdapterLookup.adapterFor(context, new StructureNodequestionItemsTypeToken(), value).write(writer, value);
        }

        // The primitive boolean overload writes true or false directly, so this flag is always
        // present in the output.
        indexWriter.writeName(writer, 246);
        writer.value(fromAttachment);

        if ((Object) this != this.lview) {
            indexWriter.writeName(writer, 517);
            LVIEW_TYPE value = lview;
            AdapterLookup.adapterFor(context, LVIEW_TYPE.class, value).write(writer, value);
        }

        if ((Object) this != this.galleryFontColor) {
            indexWriter.writeName(writer, 528);
            writer.value(galleryFontColor);
        }

        if ((Object) this != this.galleryBGColor) {
            indexWriter.writeName(writer, 346);
            writer.value(galleryBGColor);
        }

        if ((Object) this != this.galleryGradientBGColor) {
            indexWriter.writeName(writer, 393);
            writer.value(galleryGradientBGColor);
        }

        // The PStatus value goes through the adapter for STATUS, which is resolved through the
        // implemented PStatus interface.
        if ((Object) this != this.pstatus) {
            indexWriter.writeName(writer, 619);
            STATUS value = pstatus;
            AdapterLookup.adapterFor(context, STATUS.class, value).write(writer, value);
        }

        // The flag fields from here on are always written as plain booleans, whatever their value.
        indexWriter.writeName(writer, 617);
        writer.value(isPriceCategory);

        indexWriter.writeName(writer, 128);
        writer.value(isSearchable);

        indexWriter.writeName(writer, 99);
        writer.value(hasPois);

        indexWriter.writeName(writer, 468);
        writer.value(isAdminProtected);

        indexWriter.writeName(writer, 427);
        writer.value(canAddChild);

        indexWriter.writeName(writer, 377);
        writer.value(isOnOffByPartner);

        // The location object is delegated to the adapter chosen for RegionLocation.
        if ((Object) this != this.location) {
            indexWriter.writeName(writer, 481);
            RegionLocation value = location;
            AdapterLookup.adapterFor(context, RegionLocation.class, value).write(writer, value);
        }

        indexWriter.writeName(writer, 195);
        writer.value(canEdit);

        indexWriter.writeName(writer, 589);
        writer.value(dictionaryBusiness);

        if ((Object) this != this.slug) {
            indexWriter.writeName(writer, 423);
            writer.value(slug);
        }

        if (this != this.internalRefs) {
            indexWriter.writeName(writer, 271);
            Map<String, String> value = internalRefs;
            AdapterLookup.adapterFor(context, new StructureNodeinternalRefsTypeToken(), value).write(writer, value);
        }

        if (this != this.mapObjects) {
            indexWriter.writeName(writer, 16);
            List<String> value = mapObjects;
            AdapterLookup.adapterFor(context, new StructureNodemapObjectsTypeToken(), value).write(writer, value);
        }

        if (this != this.moreInfoLinkTitle) {
            indexWriter.writeName(writer, 222);
            Map<Language, String> value = moreInfoLinkTitle;
            AdapterLookup.adapterFor(context, new StructureNodemoreInfoLinkTitleTypeToken(), value).write(writer, value);
        }

        if (this != this.moreInfoLink) {
            indexWriter.writeName(writer, 603);
            Map<Language, String> value = moreInfoLink;
            AdapterLookup.adapterFor(context, new StructureNodemoreInfoLinkTypeToken(), value).write(writer, value);
        }

        indexWriter.writeName(writer, 578);
        writer.value(published);

        indexWriter.writeName(writer, 607);
        writer.value(shortcut);

        indexWriter.writeName(writer, 413);
        writer.value(textUnderChildren);

        if ((Object) this != this.visibleConditions) {
            indexWriter.writeName(writer, 562);
            writer.value(visibleConditions);
        }

        if ((Object) this != this.unlockConditions) {
            indexWriter.writeName(writer, 324);
            writer.value(unlockConditions);
        }

        // lat is written through the adapter for the double primitive rather than through
        // writer.value. The local prim is then reused for lng.
        indexWriter.writeName(writer, 263);
        double prim = lat;
        AdapterLookup.adapterFor(context, double.class, (double) prim).write(writer, (double) prim);

        indexWriter.writeName(writer, 507);
        prim = lng;
        AdapterLookup.adapterFor(context, double.class, (double) prim).write(writer, (double) prim);

        if (this != this.userProfile) {
            indexWriter.writeName(writer, 120);
            List<Question> value = userProfile;
            AdapterLookup.adapterFor(context, new StructureNodeuserProfileTypeToken(), value).write(writer, value);
        }

        if ((Object) this != this.userProfileCorrectAnswers) {
            indexWriter.writeName(writer, 504);
            writer.value(userProfileCorrectAnswers);
        }

        // Both counters are always written as boxed integers, starting from 0 on a fresh node.
        indexWriter.writeName(writer, 563);
        writer.value(Integer.valueOf(pressedSkip));

        indexWriter.writeName(writer, 308);
        writer.value(Integer.valueOf(pressedAnswer));

        // monthRange is the last field written. Because it is not created lazily, an unset list
        // goes to the adapter as null.
        if (this != this.monthRange) {
            indexWriter.writeName(writer, 105);
            List<Integer> value = monthRange;
            AdapterLookup.adapterFor(context, new StructureNodemonthRangeTypeToken(), value).write(writer, value);
        }
    }
}
