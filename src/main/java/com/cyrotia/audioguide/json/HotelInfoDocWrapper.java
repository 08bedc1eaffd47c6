/*
 * Presents a JsonDoc as HotelInfo and can stream itself to and from JSON using numeric field ids.
 * Description, image, location, logo, logo dimensions and name prefer the second set of document
 * fields (hotelInfoDoc2, hotelImage2, pois2) when the partner flag is on and that field exists,
 * falling back to the primary set. Setters write the primary set or the superclass. The partner
 * flag is static and shared by all instances: constructing from a document while the app container
 * has partner mode on switches it on, and only setAlterModeForPartner turns it off. read and write
 * wrap fromJsonField and toJsonBody in one JSON object.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * {@link JsonDoc} wrapper class extending {@link HotelInfo}.
 * It's main purpose is to wrap data fields from {@link JsonDoc} (mostly its {@link HotelInfoDoc}) in order to retrieve them using HotelInfo
 * methods. It doesn't duplicate the data, but most method calls simply delegate the method call to a {@link HotelInfoDoc} field.
 *
 * 
 */
public class HotelInfoDocWrapper extends HotelInfo {

    /**
     * Null after the no-argument constructor until read fills it; the accessors dereference it
     * directly.
     */
    JsonDoc hotelDoc;

    /**
     * Static, so one wrapper switching it on changes what every other wrapper's getters return.
     */
    private static boolean isAlterModeForPartner;

    public HotelInfoDocWrapper(){

    }

    public HotelInfoDocWrapper(JsonDoc hotelDoc) {
        this.hotelDoc = hotelDoc;
        if ((AppData.getInstance().getContainer() != null) && (AppData.getInstance().getContainer().isAlterModeForPartner))
            isAlterModeForPartner = true;

    }
    public static void setAlterModeForPartner(boolean alterModeForPartner){
        isAlterModeForPartner = alterModeForPartner;
    };
    /**
     * Adds a new node to the hotel's nodes map. If other node already exists it will be overriden if the id is the same.
     */
    @Override
    public void addNode(Node node) {
        // Nodes are keyed by id, so a node with an existing id replaces the stored one.
        hotelDoc.nodes.put(node.getId(), node);
    }

    /**
     * Each field name is turned into a numeric id by fieldIdReader and handed to fromJsonField.
     * That method must consume exactly that field's value for the hasNext loop to stay aligned
     * with the stream.
     */
    public void read(Gson gson, JsonReader jsonReader, FieldIdReader fieldIdReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            fromJsonField(gson,jsonReader,fieldIdReader.selectName(jsonReader));
        }
        jsonReader.endObject();
    }

    public void fromJsonField(Gson gson, JsonReader reader,int id) throws IOException {
        // Peeked before dispatch so that a JSON null for the document clears hotelDoc instead of
        // being parsed.
        boolean isNull = reader.peek() == JsonToken.NULL;
        switch (id) {
            case 316:
                if (isNull) {
                    hotelDoc = null;
                    reader.nextNull();
                } else {
                 // The wrapped document is read with Gson's own JsonDoc adapter.
                 hotelDoc = gson.getAdapter(JsonDoc.class).read(reader);
                }

                break;
            case 403:
                // field 403 is not read into this wrapper: its value is skipped
                reader.skipValue();
                break;
            default:
                // Ids not handled here go to the HotelInfo field reader of the superclass.
                fromHotelInfoJsonField(gson,reader,id);
                break;
        }
    }

    @Override
    public String[] getBackground() {
        return super.getBackground();
    }

    @Override
    public String getDescription() {
        // Partner mode applies only when hotelInfoDoc2 exists; otherwise the primary hotelInfo
        // description is used.
        if ((isAlterModeForPartner) && (hotelDoc.hotelInfoDoc2 != null))
            return hotelDoc.hotelInfoDoc2.hotelInfo.getDescription();
        else
            return hotelDoc.hotelInfoDoc.hotelInfo.getDescription();
    }

    public String getHotelImage() {
        if ((isAlterModeForPartner) && (hotelDoc.hotelImage2 != null))
            return hotelDoc.hotelImage2;
        else
            return hotelDoc.hotelImage;
    }

    @Override
    public LatLng getHotelLocation() {
        // In partner mode with pois2 present, a missing poi entry or location in pois2 does not
        // fall back to pois. Both paths then end at the empty LatLng below.
        if ((isAlterModeForPartner) && (hotelDoc.pois2 != null)) {
            if ((hotelDoc.pois2.get("poi") != null) && (hotelDoc.pois2.get("poi").getLocation() != null)) {
                return hotelDoc.pois2.get("poi").getLocation();
            }
        } else {
            if ((hotelDoc.pois.get("poi") != null) && (hotelDoc.pois.get("poi").getLocation() != null)) {
                return hotelDoc.pois.get("poi").getLocation();
            }
        }

        // A new empty LatLng is returned instead of null when no location was found.
        return new LatLng();
    }

    @Override
    public String[] getImages() {
        // Images and logo are the same data here: both getImages and setImages go through the
        // logo.
        return getLogo();
    }

    /**
     * returns the logo urls sorted into the mobile, thumb and tablet slots
     */
    @Override
    public String[] getLogo() {
        // Slots are 0 mobile, 1 thumb, 2 tablet; unmatched urls go to slot 0, and the last match
        // wins per slot. Urls are returned as stored, without any mediaUrls lookup.
        if ((isAlterModeForPartner) && (hotelDoc.hotelInfoDoc2 != null)) {
            if (hotelDoc.hotelInfoDoc2.logo == null) {
                return null;
            }
            String[] logo = new String[3];
            int len = hotelDoc.hotelInfoDoc2.logo.length;
            for (int i = 0; i < len; i++) {
                if (hotelDoc.hotelInfoDoc2.logo[i].toString().contains("-mobile")) {
                    logo[0] = hotelDoc.hotelInfoDoc2.logo[i].toString();
                } else if (hotelDoc.hotelInfoDoc2.logo[i].toString().contains("-tablet")) {
                    logo[2] = hotelDoc.hotelInfoDoc2.logo[i].toString();
                } else if (hotelDoc.hotelInfoDoc2.logo[i].toString().contains("-thumb")) {
                    logo[1] = hotelDoc.hotelInfoDoc2.logo[i].toString();
                } else {
                    logo[0] = hotelDoc.hotelInfoDoc2.logo[i].toString();
                }
            }
            return logo;

        }else {
            if (hotelDoc.hotelInfoDoc.logo == null) {
                return null;
            }
            String[] logo = new String[3];
            int len = hotelDoc.hotelInfoDoc.logo.length;
            for (int i = 0; i < len; i++) {
                if (hotelDoc.hotelInfoDoc.logo[i].toString().contains("-mobile")) {
                    logo[0] = hotelDoc.hotelInfoDoc.logo[i].toString();
                } else if (hotelDoc.hotelInfoDoc.logo[i].toString().contains("-tablet")) {
                    logo[2] = hotelDoc.hotelInfoDoc.logo[i].toString();
                } else if (hotelDoc.hotelInfoDoc.logo[i].toString().contains("-thumb")) {
                    logo[1] = hotelDoc.hotelInfoDoc.logo[i].toString();
                } else {
                    logo[0] = hotelDoc.hotelInfoDoc.logo[i].toString();
                }
            }
            return logo;
        }
    }

    @Override
	public Map<String, int[]> getLogoDimensions() {
        if ((isAlterModeForPartner) && (hotelDoc.hotelInfoDoc2 != null))
            return hotelDoc.hotelInfoDoc2.logoDimensions;
        else {
            if (hotelDoc.hotelInfoDoc != null)
                return hotelDoc.hotelInfoDoc.logoDimensions;
            else
                return null;
        }
    }

   
    @Override
    public String getName() {
        if ((isAlterModeForPartner) && (hotelDoc.hotelInfoDoc2 != null))
            return hotelDoc.hotelInfoDoc2.name;
        else
            return hotelDoc.hotelInfoDoc.name;
    }

    @Override
    public Map<String, Node> getNodes() {
        return hotelDoc.nodes;
    }

    @Override
    public String getRootNodeId() {
        // Reads the hotel id from app preferences rather than the superclass value that
        // setRootNodeId stores.
        return AppPreferences.getInstance().getHotelId();
    }

    @Override
    public List<Question> getUserProfileQuestions() {
        // Always reads the primary hotelInfo, whatever the partner flag says.
        return hotelDoc.hotelInfoDoc.hotelInfo.userProfileQuestions;
    }

    @Override
    public boolean isPushEnabled() {
        return hotelDoc.hotelInfoDoc.pushEnabled;
    }

    @Override
    public void setBackground(String[] background) {
        super.setBackground(background);
    }

    @Override
    public void setDescription(String description) {
        hotelDoc.hotelInfoDoc.hotelInfo.setDescription(description);
    }

    @Override
    public void setHotelLocation(LatLng hotelLocation) {
        // Needs an entry under the key poi in the primary poi map; the location is written onto
        // that Poi object.
        hotelDoc.pois.get("poi").setLocation(hotelLocation);
    }



    @Override
    public void setImages(String[] images) {
        setLogo(images);
    }

    @Override
    public void setLogo(String[] logo) {
        // Writes only the primary logo, so in partner mode with hotelInfoDoc2 present getLogo
        // still returns the partner logo.
        hotelDoc.hotelInfoDoc.logo = logo;
    }

   
    @Override
    public void setName(String name) {
        hotelDoc.hotelInfoDoc.name = name;
    }

    @Override
    public void setNodes(Map<String, Node> nodes) {
        hotelDoc.nodes = nodes;
    }

    @Override
    public void setRootNodeId(String rootNodeId) {
        super.setRootNodeId(rootNodeId);
    }
    /**
     * Writes one JSON object whose fields are those produced by toJsonBody.
     */
    public void write(Gson gson, JsonWriter jsonWriter,IndexWriter indexWriter) throws IOException {
        jsonWriter.beginObject();
        toJsonBody(gson,jsonWriter,indexWriter);
        jsonWriter.endObject();
    }
    public void toJsonBody(Gson gson, JsonWriter jsonWriter,IndexWriter indexWriter) throws IOException {
        // The document field is written only when hotelDoc is a different object from this
        // wrapper; the HotelInfo fields follow in either case.
        if ((Object) this !=hotelDoc) {
         // This is the same field id that fromJsonField reads the document from, so written output
         // can be read back by read.
         indexWriter.writeName(jsonWriter,316);
         AdapterLookup.adapterFor(gson,JsonDoc.class,hotelDoc).write(jsonWriter,hotelDoc);

        }
        toHotelInfoJsonBody(gson,jsonWriter,indexWriter);
    }


}
