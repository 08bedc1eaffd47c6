/*
 * Point-of-interest document that converts itself to and from a compact JSON form in which
 * property names are integer ids rather than text. fromJson opens the object, asks the
 * FieldIdReader to turn each name into an id, and calls fromJsonField, which sets one field per id
 * and skips ids it does not know. toJson wraps toJsonBody, which writes the fields in a fixed
 * order, each under its id through the IndexWriter. Nested and generic values go through Gson
 * adapters, with the TypeToken subclasses supplying the element types. Reading and writing must
 * use the same id for each field: for example, lat is 263 in both directions.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiDoc {
    /**
     * lat and lng are primitives, so a JSON null or a missing key leaves them at their current
     * value, which is 0.0 on a new object.
     */
    public double lat;
    public double lng;
    public String partnerId;
    public String hotelPoiId;
    public String title;
    public String body;
    public String bodyLong;
    public String board;
    public Object[] images;
    public Object[] mainImages;
    /**
     * The default of 5 survives when the input omits the field or sends null, because case 29 only
     * consumes the null token.
     */
    public int imageInterval = 5;
    /**
     * These three maps start empty, but an explicit JSON null replaces them with null. Code that
     * reads them after parsing must therefore handle both cases.
     */
    public Map<String, String> imageNodeIds = new HashMap<String, String>();
    public Map<String, String> imageNodeTitles = new HashMap<String, String>();
    /**
     * Each value is an int array, read and written as a JSON array of integers, e.g.
     * {"k":[640,480]}.
     */
    public Map<String, int[]> imageDimensions = new HashMap<String, int[]>();
    public Object[] audio;
    public Object[] video;
    public String videoUrl;
    public Object[] videosnapshots;
    public List<Double> area;
    public List<String> tags;
    public List<String> tagKeys;
    public String tagPic;
    public String tagKeyPic;
    /**
     * The default applies only when the key is absent. An explicit null sets viewType to null.
     */
    public PoiViewType viewType = PoiViewType.picture;
    public boolean autoPlay;
    public boolean userTracking;
    public Contact contact;
    public boolean nomoney;
    public String subDestinationNodeId;
    public String destinationId;
    public QRCodeData qrCodeData;
    /**
     * Empty by default, so a document without attachments still writes [] rather than null.
     */
    public List<NamedList> attachments = new ArrayList<NamedList>();
    /**
     * Defaults to true. Because the field is primitive, a JSON null keeps the current value
     * instead of clearing it.
     */
    public boolean showOnMap = true;

    /**
     * Expects the reader to be positioned at the start of an object. Fields are assigned only when
     * their id appears, so absent keys keep their defaults. When a name repeats, the last value
     * wins.
     */
    public void fromJson(final Gson gson, final JsonReader jsonReader, final FieldIdReader fieldIdReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // selectName consumes the property name and returns its id. An id with no matching
            // case falls through to default and its value is skipped.
            final int fieldId = fieldIdReader.selectName(jsonReader);
            fromJsonField(gson,jsonReader,fieldId);
        }
        jsonReader.endObject();
    }

    // Field ids are the indexes of the field names in the optimized name table.
    protected void fromJsonField(Gson gson, final JsonReader jsonReader, final int fieldId) throws IOException {
        // Peeking once up front lets each case choose between reading a value and consuming the
        // null. Every branch must consume exactly one value; otherwise the reader is out of step
        // and the next selectName call would meet a value where it expects a name.
        boolean isNonNil = jsonReader.peek()!=JsonToken.NULL;
        switch(fieldId) {
            case 35:
                if(isNonNil) {
                    // Delegates to whatever adapter the Gson instance has for PoiViewType.
                    this.viewType = (PoiViewType)gson.getAdapter(PoiViewType.class).read(jsonReader);
                } else {
                    this.viewType = null;
                    jsonReader.nextNull();
                }
                return;
            case 507:
                if(isNonNil) {
                    // The boxed Double is unwrapped into the primitive field. There is no null
                    // branch that clears it, because a double cannot hold null.
                    this.lng = ((Double)gson.getAdapter(Double.class).read(jsonReader)).doubleValue();
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 263:
                if(isNonNil) {
                    this.lat = ((Double)gson.getAdapter(Double.class).read(jsonReader)).doubleValue();
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 91:
                if(isNonNil) {
                    // The TypeToken subclass gives Gson the full List<Double> type, so elements
                    // are read as Double and not through the untyped list path.
                    this.area = (List)gson.getAdapter(new PoiDocareaTypeToken()).read(jsonReader);
                } else {
                    this.area = null;
                    jsonReader.nextNull();
                }
                return;
            case 147:
                if(isNonNil) {
                    // String fields also accept a JSON boolean and store its text, e.g. true
                    // becomes "true". JSON numbers pass through nextString as their text, e.g. 12
                    // gives "12". An object or array makes nextString throw, which aborts the
                    // whole read.
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.partnerId = jsonReader.nextString();
                    } else {
                        this.partnerId = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.partnerId = null;
                    jsonReader.nextNull();
                }
                return;
            case 480:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.hotelPoiId = jsonReader.nextString();
                    } else {
                        this.hotelPoiId = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.hotelPoiId = null;
                    jsonReader.nextNull();
                }
                return;
            case 118:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.title = jsonReader.nextString();
                    } else {
                        this.title = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.title = null;
                    jsonReader.nextNull();
                }
                return;
            case 250:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.body = jsonReader.nextString();
                    } else {
                        this.body = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.body = null;
                    jsonReader.nextNull();
                }
                return;
            case 369:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.bodyLong = jsonReader.nextString();
                    } else {
                        this.bodyLong = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.bodyLong = null;
                    jsonReader.nextNull();
                }
                return;
            case 549:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.board = jsonReader.nextString();
                    } else {
                        this.board = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.board = null;
                    jsonReader.nextNull();
                }
                return;
            case 505:
                if(isNonNil) {
                    // The element types of these Object[] fields are decided by the Gson
                    // instance's handling of plain Object, not by any declared media type.
                    this.images = (Object[])gson.getAdapter(Object[].class).read(jsonReader);
                } else {
                    this.images = null;
                    jsonReader.nextNull();
                }
                return;
            case 577:
                if(isNonNil) {
                    this.mainImages = (Object[])gson.getAdapter(Object[].class).read(jsonReader);
                } else {
                    this.mainImages = null;
                    jsonReader.nextNull();
                }
                return;
            case 29:
                if(isNonNil) {
                    try {
                        // nextInt rejects non-integral or out-of-range numbers such as 2.5 with
                        // NumberFormatException. That is rethrown as JsonSyntaxException so
                        // callers see Gson's usual parse error.
                        this.imageInterval = jsonReader.nextInt();
                    } catch(NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 455:
                if(isNonNil) {
                    // The TypeToken gives the adapter Map<String, String>, so values are read as
                    // strings. An explicit null drops the default empty map.
                    this.imageNodeIds = (Map)gson.getAdapter(new PoiDocimageNodeIdsTypeToken()).read(jsonReader);
                } else {
                    this.imageNodeIds = null;
                    jsonReader.nextNull();
                }
                return;
            case 247:
                if(isNonNil) {
                    this.imageNodeTitles = (Map)gson.getAdapter(new PoiDocimageNodeTitlesTypeToken()).read(jsonReader);
                } else {
                    this.imageNodeTitles = null;
                    jsonReader.nextNull();
                }
                return;
            case 594:
                if(isNonNil) {
                    // Read through a Map<String, int[]> adapter, so each value must be an array of
                    // integers.
                    this.imageDimensions = (Map)gson.getAdapter(new PoiDocimageDimensionsTypeToken()).read(jsonReader);
                } else {
                    this.imageDimensions = null;
                    jsonReader.nextNull();
                }
                return;
            case 383:
                if(isNonNil) {
                    this.audio = (Object[])gson.getAdapter(Object[].class).read(jsonReader);
                } else {
                    this.audio = null;
                    jsonReader.nextNull();
                }
                return;
            case 456:
                if(isNonNil) {
                    this.video = (Object[])gson.getAdapter(Object[].class).read(jsonReader);
                } else {
                    this.video = null;
                    jsonReader.nextNull();
                }
                return;
            case 378:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.videoUrl = jsonReader.nextString();
                    } else {
                        this.videoUrl = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.videoUrl = null;
                    jsonReader.nextNull();
                }
                return;
            case 129:
                if(isNonNil) {
                    this.videosnapshots = (Object[])gson.getAdapter(Object[].class).read(jsonReader);
                } else {
                    this.videosnapshots = null;
                    jsonReader.nextNull();
                }
                return;
            case 28:
                if(isNonNil) {
                    // tags and tagKeys use separate TypeToken classes that describe the same
                    // List<String> type.
                    this.tags = (List)gson.getAdapter(new PoiDoctagsTypeToken()).read(jsonReader);
                } else {
                    this.tags = null;
                    jsonReader.nextNull();
                }
                return;
            case 486:
                if(isNonNil) {
                    this.tagKeys = (List)gson.getAdapter(new PoiDoctagKeysTypeToken()).read(jsonReader);
                } else {
                    this.tagKeys = null;
                    jsonReader.nextNull();
                }
                return;
            case 135:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.tagPic = jsonReader.nextString();
                    } else {
                        this.tagPic = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.tagPic = null;
                    jsonReader.nextNull();
                }
                return;
            case 532:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.tagKeyPic = jsonReader.nextString();
                    } else {
                        this.tagKeyPic = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.tagKeyPic = null;
                    jsonReader.nextNull();
                }
                return;
            case 508:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.subDestinationNodeId = jsonReader.nextString();
                    } else {
                        this.subDestinationNodeId = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.subDestinationNodeId = null;
                    jsonReader.nextNull();
                }
                return;
            case 555:
                if(isNonNil) {
                    if(jsonReader.peek() != JsonToken.BOOLEAN) {
                        this.destinationId = jsonReader.nextString();
                    } else {
                        this.destinationId = Boolean.toString(jsonReader.nextBoolean());
                    }
                } else {
                    this.destinationId = null;
                    jsonReader.nextNull();
                }
                return;
            case 36:
                if(isNonNil) {
                    // Boolean fields go through Gson's Boolean adapter and are unwrapped. Null
                    // only consumes the token, so the field keeps its current value.
                    this.autoPlay = ((Boolean)gson.getAdapter(Boolean.class).read(jsonReader)).booleanValue();
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 380:
                if(isNonNil) {
                    this.userTracking = ((Boolean)gson.getAdapter(Boolean.class).read(jsonReader)).booleanValue();
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 87:
                if(isNonNil) {
                    // Contact and QRCodeData are read with the adapters registered on the given
                    // Gson instance.
                    this.contact = (Contact)gson.getAdapter(Contact.class).read(jsonReader);
                } else {
                    this.contact = null;
                    jsonReader.nextNull();
                }
                return;
            case 163:
                if(isNonNil) {
                    this.nomoney = ((Boolean)gson.getAdapter(Boolean.class).read(jsonReader)).booleanValue();
                } else {
                    jsonReader.nextNull();
                }
                return;
            case 408:
                if(isNonNil) {
                    this.qrCodeData = (QRCodeData)gson.getAdapter(QRCodeData.class).read(jsonReader);
                } else {
                    this.qrCodeData = null;
                    jsonReader.nextNull();
                }
                return;
            case 40:
                if(isNonNil) {
                    // The TypeToken carries the NamedList element type, so each element is built
                    // as a NamedList rather than a generic map.
                    this.attachments = (List)gson.getAdapter(new PoiDocattachmentsTypeToken()).read(jsonReader);
                } else {
                    this.attachments = null;
                    jsonReader.nextNull();
                }
                return;
            case 575:
                if(isNonNil) {
                    this.showOnMap = ((Boolean)gson.getAdapter(Boolean.class).read(jsonReader)).booleanValue();
                } else {
                    jsonReader.nextNull();
                }
                return;
            default:
                // skipValue consumes a whole nested object or array too, so unknown ids in the
                // input do not disturb the reading of later fields.
                jsonReader.skipValue();
                return;
        }
    }

    /**
     * The caller must have already written any enclosing property name. This method supplies only
     * the object's braces around toJsonBody.
     */
    public void toJson(final Gson gson, final JsonWriter jsonWriter, final IndexWriter jsonIndexWriter) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson, jsonWriter,jsonIndexWriter);
        jsonWriter.endObject();
    }

    // The "this != field" checks only skip a field that refers back to this object, so null values are written too.
    protected void toJsonBody(final Gson gson, final JsonWriter jsonWriter, final IndexWriter jsonIndexWriter) throws IOException {
        // Primitive fields are always written, with no reference check. lat is boxed so it can go
        // through the adapter returned by AdapterLookup.
        jsonIndexWriter.writeName(jsonWriter,263);
        AdapterLookup.adapterFor(gson,double.class,Double.valueOf(this.lat)).write(jsonWriter, Double.valueOf(this.lat));
        jsonIndexWriter.writeName(jsonWriter,507);
        AdapterLookup.adapterFor(gson,double.class,Double.valueOf(this.lng)).write(jsonWriter, Double.valueOf(this.lng));
        // Plain string fields are written directly with JsonWriter.value rather than through an
        // adapter.
        if((Object) this != this.partnerId) {
            jsonIndexWriter.writeName(jsonWriter,147);
            jsonWriter.value(this.partnerId);
        }

        if((Object) this != this.hotelPoiId) {
            jsonIndexWriter.writeName(jsonWriter,480);
            jsonWriter.value(this.hotelPoiId);
        }

        if((Object) this != this.title) {
            jsonIndexWriter.writeName(jsonWriter,118);
            jsonWriter.value(this.title);
        }

        if((Object) this != this.body) {
            jsonIndexWriter.writeName(jsonWriter,250);
            jsonWriter.value(this.body);
        }

        if((Object) this != this.bodyLong) {
            jsonIndexWriter.writeName(jsonWriter,369);
            jsonWriter.value(this.bodyLong);
        }

        if((Object) this != this.board) {
            jsonIndexWriter.writeName(jsonWriter,549);
            jsonWriter.value(this.board);
        }

        // Arrays, maps and lists go through AdapterLookup with the same declared type or TypeToken
        // that the reader uses for that id, so the two sides agree on element types.
        if((Object) this != this.images) {
            jsonIndexWriter.writeName(jsonWriter,505);
            AdapterLookup.adapterFor(gson,Object[].class,this.images).write(jsonWriter, this.images);
        }

        if((Object) this != this.mainImages) {
            jsonIndexWriter.writeName(jsonWriter,577);
            AdapterLookup.adapterFor(gson,Object[].class,this.mainImages).write(jsonWriter, this.mainImages);
        }

        // imageInterval is always written as a boxed Integer, including when it still holds its
        // default of 5.
        jsonIndexWriter.writeName(jsonWriter,29);
        jsonWriter.value(Integer.valueOf(this.imageInterval));
        if(this != this.imageNodeIds) {
            jsonIndexWriter.writeName(jsonWriter,455);
            AdapterLookup.adapterFor(gson,new PoiDocimageNodeIdsTypeToken(),this.imageNodeIds).write(jsonWriter, this.imageNodeIds);
        }

        if(this != this.imageNodeTitles) {
            jsonIndexWriter.writeName(jsonWriter,247);
            AdapterLookup.adapterFor(gson,new PoiDocimageNodeTitlesTypeToken(),this.imageNodeTitles).write(jsonWriter, this.imageNodeTitles);
        }

        if(this != this.imageDimensions) {
            jsonIndexWriter.writeName(jsonWriter,594);
            AdapterLookup.adapterFor(gson,new PoiDocimageDimensionsTypeToken(),this.imageDimensions).write(jsonWriter, this.imageDimensions);
        }

        if((Object) this != this.audio) {
            jsonIndexWriter.writeName(jsonWriter,383);
            AdapterLookup.adapterFor(gson,Object[].class,this.audio).write(jsonWriter, this.audio);
        }

        if((Object) this != this.video) {
            jsonIndexWriter.writeName(jsonWriter,456);
            AdapterLookup.adapterFor(gson,Object[].class,this.video).write(jsonWriter, this.video);
        }

        if((Object) this != this.videoUrl) {
            jsonIndexWriter.writeName(jsonWriter,378);
            jsonWriter.value(this.videoUrl);
        }

        if((Object) this != this.videosnapshots) {
            jsonIndexWriter.writeName(jsonWriter,129);
            AdapterLookup.adapterFor(gson,Object[].class,this.videosnapshots).write(jsonWriter, this.videosnapshots);
        }

        // The order written here does not follow the declared field order (viewType comes after
        // tagKeyPic). That is harmless because the reader dispatches by id, not by position.
        if(this != this.area) {
            jsonIndexWriter.writeName(jsonWriter,91);
            AdapterLookup.adapterFor(
                    gson, new PoiDocareaTypeToken(),this.area
            ).write(jsonWriter, this.area);
        }

        if(this != this.tags) {
            jsonIndexWriter.writeName(jsonWriter,28);
            AdapterLookup.adapterFor(gson,new PoiDoctagsTypeToken(),this.tags).write(jsonWriter, this.tags);
        }

        if(this != this.tagKeys) {
            jsonIndexWriter.writeName(jsonWriter,486);
            AdapterLookup.adapterFor(gson,new PoiDoctagKeysTypeToken(),this.tagKeys).write(jsonWriter, this.tagKeys);
        }

        if((Object) this != this.tagPic) {
            jsonIndexWriter.writeName(jsonWriter,135);
            jsonWriter.value(this.tagPic);
        }

        if((Object) this != this.tagKeyPic) {
            jsonIndexWriter.writeName(jsonWriter,532);
            jsonWriter.value(this.tagKeyPic);
        }

        // viewType goes through AdapterLookup even when it is null, so the chosen adapter must
        // cope with a null value.
        if((Object) this != this.viewType) {
            jsonIndexWriter.writeName(jsonWriter,35);
            AdapterLookup.adapterFor(gson,PoiViewType.class,this.viewType).write(jsonWriter, this.viewType);
        }

        // autoPlay, userTracking and nomoney are written unconditionally as JSON booleans.
        jsonIndexWriter.writeName(jsonWriter,36);
        jsonWriter.value(this.autoPlay);
        jsonIndexWriter.writeName(jsonWriter,380);
        jsonWriter.value(this.userTracking);
        if((Object) this != this.contact) {
            jsonIndexWriter.writeName(jsonWriter,87);
            AdapterLookup.adapterFor(gson,Contact.class,this.contact).write(jsonWriter, this.contact);
        }

        jsonIndexWriter.writeName(jsonWriter,163);
        jsonWriter.value(this.nomoney);
        if((Object) this != this.subDestinationNodeId) {
            jsonIndexWriter.writeName(jsonWriter,508);
            jsonWriter.value(this.subDestinationNodeId);
        }

        if((Object) this != this.destinationId) {
            jsonIndexWriter.writeName(jsonWriter,555);
            jsonWriter.value(this.destinationId);
        }

        if((Object) this != this.qrCodeData) {
            jsonIndexWriter.writeName(jsonWriter,408);
            AdapterLookup.adapterFor(gson,QRCodeData.class,this.qrCodeData).write(jsonWriter, this.qrCodeData);
        }

        // attachments uses the same TypeToken class as the read side for id 40.
        if(this != this.attachments) {
            jsonIndexWriter.writeName(jsonWriter,40);
            AdapterLookup.adapterFor(
                    gson,new PoiDocattachmentsTypeToken(),this.attachments
            ).write(jsonWriter, this.attachments);
        }

        // showOnMap is written last and unconditionally, so every output object ends with id 575.
        jsonIndexWriter.writeName(jsonWriter,575);
        jsonWriter.value(this.showOnMap);
    }
}
