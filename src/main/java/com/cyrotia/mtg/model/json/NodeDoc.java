/*
 * Holds the JSON document form of a hotel Node as public fields and moves data both ways. The Node
 * constructor copies a model into the fields, fromJson reads a JSON object into them, and toJson
 * writes them back out. Member names travel as integer IDs: fromJson turns each incoming name into
 * an ID through FieldIdReader and fromJsonField dispatches on it, while toJsonBody emits each
 * member under its ID through IndexWriter. A member must use the same ID in fromJsonField and
 * toJsonBody, or a written document will not read back into the same field. The passed Gson
 * instance supplies the adapters for nested, dated and generic values on both sides.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Document definition for "node". */
public class NodeDoc
{
    /** Empty constructor. */
    public NodeDoc()
    {
    }

    /**
     * Constructor by {@link Node} object.
     * 
     * @param model object of the {@link Node} type
     */
    public NodeDoc(Node model)
    {
        // Members are taken straight from the model's getters. Fields this constructor never
        // touches keep their initial values: photoDimensions and documents start empty, while
        // photos, mainPhotos, bgVertical, bgHorizontal, icoSmall, icoMap, activityClassName and
        // params start null.
        this.type = model.getType();
        this.name = model.getName();
        this.key = model.getKey();
        this.href = model.getHref();
        this.link = model.getLink();
        this.lview = model.getLview();
        this.extendedNodeId = model.getExtendedNodeId();
        this.description = model.getDescription();
        this.roomNumber = model.getRoomNumber();
        // The four id lists are copied element by element into the lists this object created when
        // its fields were initialized, so later adds or removes on them do not reach the model's
        // lists. ArrayList.addAll throws NullPointerException on a null collection, so these
        // getters must return non-null lists.
        this.childNodeIds.addAll(model.getChildNodeIds());
        this.poiIds.addAll(model.getPoiIds());
        this.advIds.addAll(model.getAdvIds());
        this.speIds.addAll(model.getSpeIds());
        // A null or empty question list leaves the map empty; any other list is walked in order.
        if (model.getQuestionItems() != null && !model.getQuestionItems().isEmpty())
        {
            for (QuestionItem qi : model.getQuestionItems())
            {
                // Each item is keyed by its own id. Two items with the same id leave only the
                // later item, and it sits at the position where the first was inserted, because
                // LinkedHashMap keeps the original slot when a key is replaced.
                this.questionItems.put(qi.getId(), qi);
            }
        }
        // Same copy rule and non-null requirement as the id lists above.
        this.attachments.addAll(model.getAttachments());
        this.updated = model.getUpdated();
        this.created = model.getCreated();
        this.parentId = model.getParentId();
        this.fromAttachment = model.isFromAttachment();
        this.galleryFontColor = model.getGalleryFontColor();
        this.galleryBGColor = model.getGalleryBGColor();
        this.galleryGradientBGColor = model.getGalleryGradientBGColor();
        this.isPriceCategory = model.isPriceCategory();
        // The location is rebuilt as a new RegionLocation from its four values, so this document
        // never holds the model's location object itself.
        if (model.getLocation() != null)
        {
            this.location = new RegionLocation();
            this.location.setLat(model.getLocation().getLat());
            this.location.setLng(model.getLocation().getLng());
            this.location.setRadius(model.getLocation().getRadius());
            this.location.setDestinationId(model.getLocation().getDestinationId());
        }
        else
        {
            // A model without a location gives a null field here; toJsonBody then still writes the
            // location member.
            this.location = null;
        }
        // Unlike the lists above, these members are assigned directly from the getters, with no
        // element copy.
        this.internalRefs = model.getInternalRefs();
        this.mapObjects = model.getMapObjects();
        this.moreInfoLinkTitle = model.getMoreInfoLinkTitle();
        this.moreInfoLink = model.getMoreInfoLink();
        this.mapOnly = model.isMapOnly();
        this.mapClustering = model.isMapClustering();
        this.textUnderChildren = model.isTextUnderChildren();
        this.ownerId = model.getOwnerId();
        this.ownerType = model.getOwnerType();
        this.slug = model.getSlug();
        this.videos = model.getVideos();
        this.videosnapshots = model.getVideosnapshots();
        // lat, lng and zoom are primitives here, so toJsonBody always has a value to write for
        // them.
        this.lat = model.getLat();
        this.lng = model.getLng();
        this.zoom = model.getZoom();
        this.visibleConditions = model.getVisibleConditions();
        this.unlockConditions = model.getUnlockConditions();
        this.hasChildConditions = model.isHasChildConditions();
        this.userProfile = model.getUserProfile();
        this.userProfileCorrectAnswers = model.getUserProfileCorrectAnswers();
        // Both values are plain ints and are carried over unchanged.
        this.pressedAnswer = model.getPressedAnswer();
        this.pressedSkip = model.getPressedSkip();
    }

    /** Node type. */
    public String type;

    /** Node name. */
    public String name;

    /** Node key. */
    public String key;

    /** Node HREF. */
    public Map<String, Object> href;

    /** Node link. */
    public Link link;

    /** Node linkViews. */
    public String lview;

    /** extendedNodeId. */
    public String extendedNodeId;

    /** Node description. */
    public String description;

    /** Node room number. */
    public String roomNumber;

    /** Photo dimensions. */
    public Map<String, int[]> photoDimensions = new HashMap<String, int[]>();

    /** Node child node identifiers. */
    public List<String> childNodeIds = new ArrayList<String>();

    /** Node POI identifiers. */
    public List<String> poiIds = new ArrayList<String>();

    /** AdvId identifiers. */
    public List<String> advIds = new ArrayList<String>();

    /** SpecialId identifiers. */
    public List<String> speIds = new ArrayList<String>();

    /** Question items by identifier. */
    public Map<String, QuestionItem> questionItems =
                new LinkedHashMap<String, QuestionItem>();

    /** List of attachments. */
    public List<NamedList> attachments = new ArrayList<NamedList>();

    /** List of documents. */
    public List<NamedList> documents = new ArrayList<NamedList>();

    /** Updated date. */
    public Date updated;

    /** Create date. */
    public Date created;

    /** Parent node identifier. */
    public String parentId;

    /** Flag indicates that node comes from an attachment. */
    public boolean fromAttachment;
    
    /** Gallery font color. */
    public String galleryFontColor;

    /** Gallery BG color. */
    public String galleryBGColor;

    /** Gallery gradient BG color. */
    public String galleryGradientBGColor;

    /** Flag - is Price category. */
    public boolean isPriceCategory;

    /** Location. */
    public RegionLocation location;

    /** Internal references. */
    public Map<String, String> internalRefs;

    /** List of map objects. */
    public List<String> mapObjects;

    /** More Info Link title. */
    public String moreInfoLinkTitle;

    /** More Info Link. */
    public String moreInfoLink;

    /** Flag indicates that object is for map only. */
    public boolean mapOnly;

    /** Flag indicates that points for pois should be clustered. */
    public boolean mapClustering;

    /** Flag indicates that text is under children nodes. */
    public boolean textUnderChildren;

    /** Owner identifier. */
    public String ownerId;

    /** Owner type. */
    public String ownerType;

    /** Slug. */
    public String slug;

    /** Photos. */
    public Object[] photos;

    /** Main photos. */
    public Object[] mainPhotos;

    /** Videos. */
    public Object[] videos;

    /** Videos snapshots. */
    public Object[] videosnapshots;

    /** BG vertical. */
    public Object[] bgVertical;

    /** BG horizontal. */
    public Object[] bgHorizontal;

    /** Icon small. */
    public String icoSmall;

    /** Icon map. */
    public String icoMap;

    /** Location latitude. */
    public double lat;

    /** Location longitude. */
    public double lng;

    /** Zoom level. */
    public int zoom;

    /** Visible conditions. */
    public String visibleConditions;

    /** Unlock conditions. */
    public String unlockConditions;

    /** Flag indicates that node has a child with conditions. */
    public boolean hasChildConditions;

    /** User profile. */
    public List<Question> userProfile;

    /** User profile correct answers. */
    public String userProfileCorrectAnswers;

    /**
     * Read with JsonReader.nextInt under ID 308 and always written by toJsonBody, so a value that
     * was never set goes out as 0. A JSON null leaves the current value in place.
     */
    public int pressedAnswer;

    /**
     * Read with JsonReader.nextInt under ID 563 and always written by toJsonBody. A JSON null
     * leaves the current value, 0 on a fresh object.
     */
    public int pressedSkip;

    /** Screen an ACTIVITY node opens, as a class name under the app's activities package. */
    public String activityClassName;

    /** Extras of the screen an ACTIVITY node opens. */
    public Map<String, Object> params;

    /* fromJson()/toJson() methods */

    /**
     * Read definition (Json reader).
     * @param gson    Gson object
     * @param reader  Json reader
     * @param idRdr   field ID reader
     * @throws IOException if reading fails
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader idRdr)
                    throws IOException
    {
        // The reader must sit at the start of a JSON object, since beginObject throws otherwise.
        // Members are handled in the order they appear, so a document may list them in any order.
        reader.beginObject();
        while (reader.hasNext())
        {
            // After selectName the reader is on the member's value. fromJsonField must consume
            // exactly that one value, so that the next hasNext or selectName call meets a name
            // again.
            int fid = idRdr.selectName(reader);
            // Each case simply assigns its field, so if a member appears twice, the later value
            // wins.
            fromJsonField(gson, reader, fid);
        }
        // Requires that every member has been consumed; the loop guarantees this because every ID,
        // known or not, consumes its value.
        reader.endObject();
    }

    /**
     * Read field definition (Json reader).
     * @param gson    Gson object
     * @param reader  Json reader
     * @param fid     field ID
     * @throws IOException if reading fails
     */
    protected void fromJsonField(Gson gson, JsonReader reader, int fid)
                    throws IOException
    {
        // This is peeked once, before the switch. The peek consumes nothing, so every case still
        // reads the value or calls nextNull itself. Skipping nextNull would leave the reader on
        // the null value and break the next name lookup.
        final boolean found = reader.peek() != JsonToken.NULL;
        switch (fid)
        {
        case 219:  // "speIds"
            if (found)
            {
                // List members are read through Gson with a type token so the element type is
                // kept. The list read replaces the one created at field initialization.
                this.speIds = gson.getAdapter(new NodeDocspeIdsTypeToken()).read(reader);
            }
            else
            {
                // A JSON null gives a null list here, not an empty one.
                this.speIds = null;  // null object
                reader.nextNull();
            }
            break;

        case 491:  // "type"
            if (found)
            {
                // JsonReader.nextString also accepts a number and returns its text, but it throws
                // on a boolean, so a boolean is turned into text instead. For example, "type":
                // true gives "true" and "type": 12 gives "12". Every String member below follows
                // this pattern.
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.type = reader.nextString();
                else
                    this.type = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.type = null;  // null object
                reader.nextNull();
            }
            break;

        case 437:  // "name"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.name = reader.nextString();
                else
                    this.name = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.name = null;  // null object
                reader.nextNull();
            }
            break;

        case 386:  // "key"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.key = reader.nextString();
                else
                    this.key = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.key = null;  // null object
                reader.nextNull();
            }
            break;

        case 496:  // "href"
            if (found)
            {
                // Read as a map of string keys to arbitrary values through the href type token;
                // params is read with the same token.
                this.href = gson.getAdapter(new NodeDochrefTypeToken()).read(reader);
            }
            else
            {
                this.href = null;  // null object
                reader.nextNull();
            }
            break;

        case 599:  // "link"
            if (found)
            {
                // A nested object read by the adapter the passed Gson instance supplies for Link.
                this.link = gson.getAdapter(Link.class).read(reader);
            }
            else
            {
                this.link = null;  // null object
                reader.nextNull();
            }
            break;

        case 517:  // "lview"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.lview = reader.nextString();
                else
                    this.lview = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.lview = null;  // null object
                reader.nextNull();
            }
            break;

        case 204:  // "extendedNodeId"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.extendedNodeId = reader.nextString();
                else
                    this.extendedNodeId = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.extendedNodeId = null;  // null object
                reader.nextNull();
            }
            break;

        case 452:  // "description"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.description = reader.nextString();
                else
                    this.description = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.description = null;  // null object
                reader.nextNull();
            }
            break;

        case 449:  // "roomNumber"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.roomNumber = reader.nextString();
                else
                    this.roomNumber = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.roomNumber = null;  // null object
                reader.nextNull();
            }
            break;

        case 554:  // "photoDimensions"
            if (found)
            {
                // Replaces the empty map created at field initialization. A JSON null leaves the
                // field null rather than empty.
                this.photoDimensions = gson.getAdapter(new NodeDocphotoDimensionsTypeToken()).read(reader);
            }
            else
            {
                this.photoDimensions = null;  // null object
                reader.nextNull();
            }
            break;

        case 379:  // "childNodeIds"
            if (found)
            {
                this.childNodeIds = gson.getAdapter(new NodeDocchildNodeIdsTypeToken()).read(reader);
            }
            else
            {
                this.childNodeIds = null;  // null object
                reader.nextNull();
            }
            break;

        case 218:  // "poiIds"
            if (found)
            {
                this.poiIds = gson.getAdapter(new NodeDocpoiIdsTypeToken()).read(reader);
            }
            else
            {
                this.poiIds = null;  // null object
                reader.nextNull();
            }
            break;

        case 361:  // "advIds"
            if (found)
            {
                this.advIds = gson.getAdapter(new NodeDocadvIdsTypeToken()).read(reader);
            }
            else
            {
                this.advIds = null;  // null object
                reader.nextNull();
            }
            break;

        case 345:  // "questionItems"
            if (found)
            {
                // Keys come from the JSON map's own member names. Unlike the constructor, nothing
                // here matches them against each item's id.
                this.questionItems = gson.getAdapter(new NodeDocquestionItemsTypeToken()).read(reader);
            }
            else
            {
                this.questionItems = null;  // null object
                reader.nextNull();
            }
            break;

        case 40:  // "attachments"
            if (found)
            {
                this.attachments = gson.getAdapter(new NodeDocattachmentsTypeToken()).read(reader);
            }
            else
            {
                this.attachments = null;  // null object
                reader.nextNull();
            }
            break;

        case 411:  // "documents"
            if (found)
            {
                this.documents = gson.getAdapter(new NodeDocdocumentsTypeToken()).read(reader);
            }
            else
            {
                this.documents = null;  // null object
                reader.nextNull();
            }
            break;

        case 444:  // "updated"
            if (found)
            {
                // Parsing follows the Date adapter of the Gson instance passed in, so reading and
                // writing need Gson instances configured the same way for dates to survive a round
                // trip.
                this.updated = gson.getAdapter(Date.class).read(reader);
            }
            else
            {
                this.updated = null;  // null object
                reader.nextNull();
            }
            break;

        case 572:  // "created"
            if (found)
            {
                this.created = gson.getAdapter(Date.class).read(reader);
            }
            else
            {
                this.created = null;  // null object
                reader.nextNull();
            }
            break;

        case 226:  // "parentId"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.parentId = reader.nextString();
                else
                    this.parentId = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.parentId = null;  // null object
                reader.nextNull();
            }
            break;

        case 528:  // "galleryFontColor"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.galleryFontColor = reader.nextString();
                else
                    this.galleryFontColor = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.galleryFontColor = null;  // null object
                reader.nextNull();
            }
            break;

        case 346:  // "galleryBGColor"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.galleryBGColor = reader.nextString();
                else
                    this.galleryBGColor = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.galleryBGColor = null;  // null object
                reader.nextNull();
            }
            break;

        case 393:  // "galleryGradientBGColor"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.galleryGradientBGColor = reader.nextString();
                else
                    this.galleryGradientBGColor = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.galleryGradientBGColor = null;  // null object
                reader.nextNull();
            }
            break;

        case 617:  // "isPriceCategory"
            if (found)
            {
                // Gson's Boolean adapter also accepts a string such as "true". The result is
                // unboxed into the primitive; found has already ruled out a null token, so the
                // unboxing cannot meet a null.
                this.isPriceCategory = gson.getAdapter(Boolean.class).read(reader);
            }
            else
            {
                // A primitive cannot hold null, so a JSON null only consumes the token and the
                // flag keeps its current value, false on a fresh object.
                reader.nextNull();
            }
            break;

        case 246:  // "fromAttachment"
            if (found)
            {
                this.fromAttachment = gson.getAdapter(Boolean.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 481:  // "location"
            if (found)
            {
                // Read whole through Gson here, whereas the constructor builds a new
                // RegionLocation from four values.
                this.location = gson.getAdapter(RegionLocation.class).read(reader);
            }
            else
            {
                this.location = null;  // null object
                reader.nextNull();
            }
            break;

        case 271:  // "internalRefs"
            if (found)
            {
                // A map of strings read through its own type token; a JSON null clears it to null.
                this.internalRefs = gson.getAdapter(new NodeDocinternalRefsTypeToken()).read(reader);
            }
            else
            {
                this.internalRefs = null;  // null object
                reader.nextNull();
            }
            break;

        case 16:  // "mapObjects"
            if (found)
            {
                this.mapObjects = gson.getAdapter(new NodeDocmapObjectsTypeToken()).read(reader);
            }
            else
            {
                this.mapObjects = null;  // null object
                reader.nextNull();
            }
            break;

        case 222:  // "moreInfoLinkTitle"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.moreInfoLinkTitle = reader.nextString();
                else
                    this.moreInfoLinkTitle = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.moreInfoLinkTitle = null;  // null object
                reader.nextNull();
            }
            break;

        case 603:  // "moreInfoLink"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.moreInfoLink = reader.nextString();
                else
                    this.moreInfoLink = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.moreInfoLink = null;  // null object
                reader.nextNull();
            }
            break;

        case 476:  // "mapOnly"
            if (found)
            {
                this.mapOnly = gson.getAdapter(Boolean.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 538:  // "mapClustering"
            if (found)
            {
                this.mapClustering = gson.getAdapter(Boolean.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 413:  // "textUnderChildren"
            if (found)
            {
                this.textUnderChildren = gson.getAdapter(Boolean.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 338:  // "ownerId"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.ownerId = reader.nextString();
                else
                    this.ownerId = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.ownerId = null;  // null object
                reader.nextNull();
            }
            break;

        case 241:  // "ownerType"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.ownerType = reader.nextString();
                else
                    this.ownerType = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.ownerType = null;  // null object
                reader.nextNull();
            }
            break;

        case 423:  // "slug"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.slug = reader.nextString();
                else
                    this.slug = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.slug = null;  // null object
                reader.nextNull();
            }
            break;

        case 251:  // "photos"
            if (found)
            {
                // The array elements are typed only as Object, so their shapes are whatever Gson's
                // generic adapter produces for the JSON given.
                this.photos = gson.getAdapter(Object[].class).read(reader);
            }
            else
            {
                this.photos = null;  // null object
                reader.nextNull();
            }
            break;

        case 404:  // "mainPhotos"
            if (found)
            {
                this.mainPhotos = gson.getAdapter(Object[].class).read(reader);
            }
            else
            {
                this.mainPhotos = null;  // null object
                reader.nextNull();
            }
            break;

        case   8:  // "videos"
            if (found)
            {
                this.videos = gson.getAdapter(Object[].class).read(reader);
            }
            else
            {
                this.videos = null;  // null object
                reader.nextNull();
            }
            break;

        case 129:  // "videosnapshots"
            if (found)
            {
                this.videosnapshots = gson.getAdapter(Object[].class).read(reader);
            }
            else
            {
                this.videosnapshots = null;  // null object
                reader.nextNull();
            }
            break;

        case 622:  // "bgVertical"
            if (found)
            {
                this.bgVertical = gson.getAdapter(Object[].class).read(reader);
            }
            else
            {
                this.bgVertical = null;  // null object
                reader.nextNull();
            }
            break;

        case 295:  // "bgHorizontal"
            if (found)
            {
                this.bgHorizontal = gson.getAdapter(Object[].class).read(reader);
            }
            else
            {
                this.bgHorizontal = null;  // null object
                reader.nextNull();
            }
            break;

        case 312:  // "icoSmall"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.icoSmall = reader.nextString();
                else
                    this.icoSmall = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.icoSmall = null;  // null object
                reader.nextNull();
            }
            break;

        case 376:  // "icoMap"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.icoMap = reader.nextString();
                else
                    this.icoMap = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.icoMap = null;  // null object
                reader.nextNull();
            }
            break;

        case 263:  // "lat"
            if (found)
            {
                // JsonReader accepts a number or a numeric string for a double, and the result is
                // unboxed into the primitive. A JSON null keeps the previous coordinate.
                this.lat = gson.getAdapter(Double.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 507:  // "lng"
            if (found)
            {
                this.lng = gson.getAdapter(Double.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 624:  // "zoom"
            if (found)
            {
                try
                {
                    // nextInt takes an integral number or a numeric string, so 12 and "12" both
                    // give 12. A value such as 12.5 or "abc" raises NumberFormatException, which
                    // is rethrown as JsonSyntaxException, the unchecked exception Gson uses for
                    // malformed JSON. A boolean or object token raises IllegalStateException,
                    // which is not caught here.
                    this.zoom = reader.nextInt();
                }
                catch (NumberFormatException ex)
                {
                    throw new JsonSyntaxException(ex);
                }
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 562:  // "visibleConditions"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.visibleConditions = reader.nextString();
                else
                    this.visibleConditions = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.visibleConditions = null;  // null object
                reader.nextNull();
            }
            break;

        case 324:  // "unlockConditions"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.unlockConditions = reader.nextString();
                else
                    this.unlockConditions = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.unlockConditions = null;  // null object
                reader.nextNull();
            }
            break;

        case 140:  // "hasChildConditions"
            if (found)
            {
                // Same unboxing rule as the other flags: a JSON null leaves the current value.
                this.hasChildConditions = gson.getAdapter(Boolean.class).read(reader);
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 120:  // "userProfile"
            if (found)
            {
                // A list of Question read through its own type token; a JSON null sets it to null.
                this.userProfile = gson.getAdapter(new NodeDocuserProfileTypeToken()).read(reader);
            }
            else
            {
                this.userProfile = null;  // null object
                reader.nextNull();
            }
            break;

        case 504:  // "userProfileCorrectAnswers"
            if (found)
            {
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.userProfileCorrectAnswers = reader.nextString();
                else
                    this.userProfileCorrectAnswers = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.userProfileCorrectAnswers = null;  // null object
                reader.nextNull();
            }
            break;

        case 563:  // "pressedSkip"
            if (found)
            {
                try
                {
                    // Same parsing and exception rules as zoom; note that pressedSkip is ID 563
                    // while pressedAnswer below is 308.
                    this.pressedSkip = reader.nextInt();
                }
                catch (NumberFormatException ex)
                {
                    throw new JsonSyntaxException(ex);
                }
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 308:  // "pressedAnswer"
            if (found)
            {
                try
                {
                    this.pressedAnswer = reader.nextInt();
                }
                catch (NumberFormatException ex)
                {
                    throw new JsonSyntaxException(ex);
                }
            }
            else
            {
                reader.nextNull();
            }
            break;

        case 200:  // "activityClassName"
            if (found)
            {
                // Read like the other String members, so a boolean value arrives as the text
                // "true" or "false".
                if (reader.peek() != JsonToken.BOOLEAN)
                    this.activityClassName = reader.nextString();
                else
                    this.activityClassName = Boolean.toString(reader.nextBoolean());
            }
            else
            {
                this.activityClassName = null;  // null object
                reader.nextNull();
            }
            break;

        case 177:  // "params"
            if (found)
            {
                // Same Map<String, Object> type as href.
                this.params = gson.getAdapter(new NodeDochrefTypeToken()).read(reader);
            }
            else
            {
                this.params = null;  // null object
                reader.nextNull();
            }
            break;

        default:  // unknown field
            // Any ID without a case is skipped with its whole value, nested arrays and objects
            // included. Extra members therefore neither stop the read nor change this object.
            reader.skipValue();
            break;
        }
    }

    /**
     * Write definition (Json writer).
     * @param gson   Gson object
     * @param wtr    Json writer
     * @param idWtr  field ID writer
     * @throws IOException if writing fails
     */
    public void toJson(Gson gson, JsonWriter wtr, IndexWriter idWtr)
                    throws IOException
    {
        // toJsonBody writes no braces itself, so it must run inside an object that is already
        // open; here toJson opens and closes that object around it.
        wtr.beginObject();
        toJsonBody(gson, wtr, idWtr);
        wtr.endObject();
    }

    /**
     * Write body of definition (Json writer).
     * Fields are checked by reference comparison against this object,
     * so null values are written as well.
     * @param gson   Gson object
     * @param wtr    Json writer
     * @param idWtr  field ID writer
     * @throws IOException if writing fails
     */
    protected void toJsonBody(Gson gson, JsonWriter wtr, IndexWriter idWtr)
                    throws IOException
    {
        // member: type
        if ((Object) this != this.type)
        {
            // A String field can never refer to this NodeDoc, so this test is always true and the
            // member is always written. JsonWriter.value(String) writes a JSON null for a null
            // string.
            idWtr.writeName(wtr, 491);
            wtr.value(this.type);
        }

        // member: name
        if ((Object) this != this.name)
        {
            // Members are written in a different order from the cases in fromJsonField; this does
            // not matter, because reading dispatches by ID, not by position.
            idWtr.writeName(wtr, 437);
            wtr.value(this.name);
        }

        // member: key
        if ((Object) this != this.key)
        {
            idWtr.writeName(wtr, 386);
            wtr.value(this.key);
        }

        // member: extendedNodeId
        if ((Object) this != this.extendedNodeId)
        {
            idWtr.writeName(wtr, 204);
            wtr.value(this.extendedNodeId);
        }

        // member: href
        if (this != this.href) // use reference comparison
        {
            idWtr.writeName(wtr, 496);
            // The adapter comes from AdapterLookup, given the declared type token and the current
            // value. The same lookup serves every nested or generic member below.
            AdapterLookup.adapterFor(gson, new NodeDochrefTypeToken(), this.href).write(wtr, this.href);
        }

        // member: description
        if ((Object) this != this.description)
        {
            idWtr.writeName(wtr, 452);
            wtr.value(this.description);
        }

        // member: link
        if ((Object) this != this.link)
        {
            idWtr.writeName(wtr, 599);
            AdapterLookup.adapterFor(gson, Link.class, this.link).write(wtr, this.link);
        }

        // member: mainPhotos
        if ((Object) this != this.mainPhotos)
        {
            idWtr.writeName(wtr, 404);
            // Never set by the Node constructor, so a document built from a Node passes a null
            // array to the adapter here unless the field was assigned first.
            AdapterLookup.adapterFor(gson, Object[].class, this.mainPhotos).write(wtr, this.mainPhotos);
        }

        // member: photos
        if ((Object) this != this.photos)
        {
            idWtr.writeName(wtr, 251);
            AdapterLookup.adapterFor(gson, Object[].class, this.photos).write(wtr, this.photos);
        }

        // photoDimensions
        if (this != this.photoDimensions)
        {
            idWtr.writeName(wtr, 554);
            // The field starts as an empty map, so a fresh document passes that empty map here
            // unless fromJson or a caller replaced it.
            AdapterLookup.adapterFor(gson, new NodeDocphotoDimensionsTypeToken(), this.photoDimensions).write(wtr, this.photoDimensions);
        }

        // member: bgVertical
        if ((Object) this != this.bgVertical)
        {
            idWtr.writeName(wtr, 622);
            AdapterLookup.adapterFor(gson, Object[].class, this.bgVertical).write(wtr, this.bgVertical);
        }

        // member: bgHorizontal
        if ((Object) this != this.bgHorizontal)
        {
            idWtr.writeName(wtr, 295);
            AdapterLookup.adapterFor(gson, Object[].class, this.bgHorizontal).write(wtr, this.bgHorizontal);
        }

        // member: videos
        if ((Object) this != this.videos)
        {
            idWtr.writeName(wtr, 8);
            AdapterLookup.adapterFor(gson, Object[].class, this.videos).write(wtr, this.videos);
        }

        // member: videosnapshots
        if ((Object) this != this.videosnapshots)
        {
            idWtr.writeName(wtr, 129);
            AdapterLookup.adapterFor(gson, Object[].class, this.videosnapshots).write(wtr, this.videosnapshots);
        }

        // member: icoMap
        if ((Object) this != this.icoMap)
        {
            idWtr.writeName(wtr, 376);
            // Never set by the Node constructor, so a document built from a Node writes a JSON
            // null here unless the field is assigned first.
            if (null != this.icoMap)
            {
                wtr.value(this.icoMap);
            }
            else
            {
                wtr.nullValue();
            }
        }

        // member: icoSmall
        if ((Object) this != this.icoSmall)
        {
            idWtr.writeName(wtr, 312);
            if (null != this.icoSmall)
            {
                wtr.value(this.icoSmall);
            }
            else
            {
                wtr.nullValue();
            }
        }

        // member: lview
        if ((Object) this != this.lview)
        {
            idWtr.writeName(wtr, 517);
            wtr.value(this.lview);
        }

        // member: roomNumber
        if ((Object) this != this.roomNumber)
        {
            idWtr.writeName(wtr, 449);
            wtr.value(this.roomNumber);
        }

        // member: childNodeIds
        if (this != this.childNodeIds)
        {
            idWtr.writeName(wtr, 379);
            // The list goes out under ID 379, the same ID fromJsonField reads it from.
            AdapterLookup.adapterFor(gson, new NodeDocchildNodeIdsTypeToken(), this.childNodeIds).write(wtr, this.childNodeIds);
        }

        // member: poiIds
        if (this != this.poiIds)
        {
            idWtr.writeName(wtr, 218);
            AdapterLookup.adapterFor(gson, new NodeDocpoiIdsTypeToken(), this.poiIds).write(wtr, this.poiIds);
        }

        // member: advIds
        if (this != this.advIds)
        {
            idWtr.writeName(wtr, 361);
            AdapterLookup.adapterFor(gson, new NodeDocadvIdsTypeToken(), this.advIds).write(wtr, this.advIds);
        }

        // member: speIds
        if (this != this.speIds)
        {
            idWtr.writeName(wtr, 219);
            AdapterLookup.adapterFor(gson, new NodeDocspeIdsTypeToken(), this.speIds).write(wtr, this.speIds);
        }

        // member: questionItems
        if (this != this.questionItems)
        {
            idWtr.writeName(wtr, 345);
            // Map keys are written as they stand, and fromJsonField restores them under the same
            // ID 345.
            AdapterLookup.adapterFor(gson, new NodeDocquestionItemsTypeToken(), this.questionItems).write(wtr, this.questionItems);
        }

        // member: attachments
        if (this != this.attachments)
        {
            idWtr.writeName(wtr, 40);
            AdapterLookup.adapterFor(gson, new NodeDocattachmentsTypeToken(), this.attachments).write(wtr, this.attachments);
        }

        // member: documents
        if (this != this.documents)
        {
            idWtr.writeName(wtr, 411);
            AdapterLookup.adapterFor(gson, new NodeDocdocumentsTypeToken(), this.documents).write(wtr, this.documents);
        }

        // member: created
        if ((Object) this != this.created)
        {
            idWtr.writeName(wtr, 572);
            // Written with the passed Gson's Date adapter, matching the format fromJsonField
            // parses.
            AdapterLookup.adapterFor(gson, Date.class, this.created).write(wtr, this.created);
        }

        // member: updated
        if ((Object) this != this.updated)
        {
            idWtr.writeName(wtr, 444);
            AdapterLookup.adapterFor(gson, Date.class, this.updated).write(wtr, this.updated);
        }

        // member: parentId
        if ((Object) this != this.parentId)
        {
            idWtr.writeName(wtr, 226);
            wtr.value(this.parentId);
        }

        // member: fromAttachment
        idWtr.writeName(wtr, 246);
        // A primitive boolean has no reference to test, so it is written every time; a false flag
        // still appears as false.
        wtr.value(this.fromAttachment);

        // member: galleryFontColor
        if ((Object) this != this.galleryFontColor)
        {
            idWtr.writeName(wtr, 528);
            wtr.value(this.galleryFontColor);
        }

        // member: galleryBGColor
        if ((Object) this != this.galleryBGColor)
        {
            idWtr.writeName(wtr, 346);
            wtr.value(this.galleryBGColor);
        }

        // member: galleryGradientBGColor
        if ((Object) this != this.galleryGradientBGColor)
        {
            idWtr.writeName(wtr, 393);
            wtr.value(this.galleryGradientBGColor);
        }

        // member: isPriceCategory
        idWtr.writeName(wtr, 617);
        // Always written under 617, the ID fromJsonField reads back into isPriceCategory.
        wtr.value(this.isPriceCategory);

        // member: location
        if ((Object) this != this.location)
        {
            idWtr.writeName(wtr, 481);
            // A null location from the constructor still reaches this write, since the reference
            // test cannot fail.
            AdapterLookup.adapterFor(gson, RegionLocation.class, this.location).write(wtr, this.location);
        }

        // internalRefs
        if (this != this.internalRefs)
        {
            idWtr.writeName(wtr, 271);
            AdapterLookup.adapterFor(gson, new NodeDocinternalRefsTypeToken(), this.internalRefs).write(wtr, this.internalRefs);
        }

        // member: mapObjects
        if (this != this.mapObjects)
        {
            idWtr.writeName(wtr, 16);
            AdapterLookup.adapterFor(gson, new NodeDocmapObjectsTypeToken(), this.mapObjects).write(wtr, this.mapObjects);
        }

        // member: moreInfoLinkTitle
        if ((Object) this != this.moreInfoLinkTitle)
        {
            idWtr.writeName(wtr, 222);
            wtr.value(this.moreInfoLinkTitle);
        }

        // member: moreInfoLink
        if ((Object) this != this.moreInfoLink)
        {
            idWtr.writeName(wtr, 603);
            wtr.value(this.moreInfoLink);
        }

        // member: mapOnly
        idWtr.writeName(wtr, 476);
        // mapOnly, mapClustering and textUnderChildren are all primitives and are written every
        // time, like the other flags.
        wtr.value(this.mapOnly);

        // member: mapClustering
        idWtr.writeName(wtr, 538);
        wtr.value(this.mapClustering);

        // member: textUnderChildren
        idWtr.writeName(wtr, 413);
        wtr.value(this.textUnderChildren);

        // member: ownerId
        if ((Object) this != this.ownerId)
        {
            idWtr.writeName(wtr, 338);
            wtr.value(this.ownerId);
        }

        // member: ownerType
        if ((Object) this != this.ownerType)
        {
            idWtr.writeName(wtr, 241);
            wtr.value(this.ownerType);
        }

        // member: slug
        if ((Object) this != this.slug)
        {
            idWtr.writeName(wtr, 423);
            wtr.value(this.slug);
        }

        // member: lat
        idWtr.writeName(wtr, 263);
        // The primitive is boxed because the adapter's write takes an object. A coordinate that
        // was never set goes out as 0.0 rather than being left out.
        Double latValue = this.lat;
        AdapterLookup.adapterFor(gson, double.class, latValue).write(wtr, latValue);

        // member: lng
        idWtr.writeName(wtr, 507);
        Double lngValue = this.lng;
        AdapterLookup.adapterFor(gson, double.class, lngValue).write(wtr, lngValue);

        // member: zoom
        idWtr.writeName(wtr, 624);
        // Integer.valueOf selects JsonWriter.value(Number), so the int goes out as a plain number,
        // for example 12.
        wtr.value(Integer.valueOf(this.zoom));

        // member: visibleConditions
        if ((Object) this != this.visibleConditions)
        {
            idWtr.writeName(wtr, 562);
            // A null condition string is written as an explicit JSON null, which fromJsonField
            // reads back as null.
            if (null != this.visibleConditions)
            {
                wtr.value(this.visibleConditions);
            }
            else
            {
                wtr.nullValue();
            }
        }

        // member: unlockConditions
        if ((Object) this != this.unlockConditions)
        {
            idWtr.writeName(wtr, 324);
            if (null != this.unlockConditions)
            {
                wtr.value(this.unlockConditions);
            }
            else
            {
                wtr.nullValue();
            }
        }

        // member: hasChildConditions
        idWtr.writeName(wtr, 140);
        // Always written, like the other primitive flags, so a reader always finds this member.
        wtr.value(this.hasChildConditions);

        // member: userProfile
        if (this != this.userProfile)
        {
            idWtr.writeName(wtr, 120);
            // Written with the same type token fromJsonField uses, so the Question elements
            // round-trip through one adapter type.
            AdapterLookup.adapterFor(gson, new NodeDocuserProfileTypeToken(), this.userProfile).write(wtr, this.userProfile);
        }

        // member: userProfileCorrectAnswers
        if ((Object) this != this.userProfileCorrectAnswers)
        {
            idWtr.writeName(wtr, 504);
            wtr.value(this.userProfileCorrectAnswers);
        }

        // pressedSkip
        idWtr.writeName(wtr, 563);
        // pressedSkip goes out under 563 and pressedAnswer under 308, the IDs fromJsonField
        // expects; swapping them would exchange the two values on a round trip.
        wtr.value(Integer.valueOf(this.pressedSkip));

        // pressedAnswer
        idWtr.writeName(wtr, 308);
        wtr.value(Integer.valueOf(this.pressedAnswer));

        // member: activityClassName
        if ((Object) this != this.activityClassName)
        {
            idWtr.writeName(wtr, 200);
            // Never set by the Node constructor, so a document built from a Node writes null here
            // unless the field is assigned afterward.
            wtr.value(this.activityClassName);
        }

        // member: params
        if (this != this.params)
        {
            idWtr.writeName(wtr, 177);
            // Written with the href token, matching how fromJsonField reads params under ID 177.
            AdapterLookup.adapterFor(gson, new NodeDochrefTypeToken(), this.params).write(wtr, this.params);
        }
    }
}
