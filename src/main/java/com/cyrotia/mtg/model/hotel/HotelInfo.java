/*
 * Holds a record of text fields, image and logo string arrays, a LatLng location, a push flag, a
 * list of questions and a map of Node objects keyed by id with a root id, and converts it to and
 * from JSON by hand. fromJson walks the object's members, turns each name into an integer id
 * through the supplied FieldIdReader and passes that id to fromHotelInfoJsonField, which
 * dispatches on it. toJson writes the same fields back, naming each through IndexWriter with the
 * matching id. Nested values go through Gson adapters, and the TypeToken subclasses supply the
 * generic types.
 */
package com.cyrotia.mtg.model.hotel;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Getters return the stored arrays, maps and lists themselves, so a caller that changes them
 * changes this object.
 */
public class HotelInfo {

    private String[] background;
    private String description;
    private LatLng hotelLocation;
    private String[] images;
    private String[] logo;
    private String name;
    private String rootNodeId;
    /**
     * Starts as an empty HashMap so addNode works on a new object. A non-null nodes member or
     * setNodes replaces the whole map. A JSON null or setNodes(null) leaves it null, and addNode
     * then throws NullPointerException.
     */
    private Map<String, Node> nodes = new HashMap<String, Node>();
    public List<Question> userProfileQuestions;
    private Map<String, int[]> logoDimensions;
    /**
     * Defaults to false. A JSON null for this member leaves the current value unchanged.
     */
    private boolean pushEnabled;

    /**
     * Keys the node by its getId() value, so a later node with the same id replaces the earlier
     * one; a null node throws NullPointerException.
     */
    public void addNode(Node node) {
        nodes.put(node.getId(), node);
    }

    /**
     * Expects the reader at the start of a JSON object and consumes it through the closing brace.
     * Members may come in any order. A repeated member overwrites the earlier value. Fields absent
     * from the JSON keep their current values.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader optimizedJsonReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // The id returned here is the same id toHotelInfoJsonBody passes to IndexWriter for
            // that field, e.g. 282 for background.
            int fieldId = optimizedJsonReader.selectName(reader);
            fromHotelInfoJsonField(gson, reader, fieldId);
        }
        reader.endObject();
    }

    /**
     * Expects the member name to be consumed already. Each branch consumes exactly one value,
     * either decoding it or calling nextNull, so the loop in fromJson stays aligned on the next
     * member.
     */
    public void fromHotelInfoJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
        boolean isNotNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
            case 261: {
                if (isNotNull) {
                    // Replaces any earlier array; values are not merged.
                    this.logo = (String[]) gson.getAdapter(String[].class).read(reader);
                } else {
                    this.logo = null;
                    reader.nextNull();
                }
                break;
            }
            case 44: {
                if (isNotNull) {
                    // The TypeToken subclass carries the full generic type Map<String,int[]>,
                    // which a class literal cannot express; the cast is unchecked.
                    this.logoDimensions = (Map<String, int[]>) gson.getAdapter(new HotelInfologoDimensionsTypeToken()).read(reader);
                } else {
                    this.logoDimensions = null;
                    reader.nextNull();
                }
                break;
            }
            case 505: {
                if (isNotNull) {
                    this.images = (String[]) gson.getAdapter(String[].class).read(reader);
                } else {
                    this.images = null;
                    reader.nextNull();
                }
                break;
            }
            case 282: {
                if (isNotNull) {
                    this.background = (String[]) gson.getAdapter(String[].class).read(reader);
                } else {
                    this.background = null;
                    reader.nextNull();
                }
                break;
            }
            case 437: {
                if (isNotNull) {
                    // A BOOLEAN token becomes its text, so true gives "true". Any other token goes
                    // to nextString, which returns a number as text (42 gives "42") and throws
                    // IllegalStateException for an object or array.
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.name = reader.nextString();
                    } else {
                        this.name = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.name = null;
                    reader.nextNull();
                }
                break;
            }
            case 452: {
                if (isNotNull) {
                    // Same boolean-to-text rule as name.
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.description = reader.nextString();
                    } else {
                        this.description = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.description = null;
                    reader.nextNull();
                }
                break;
            }
            case 307: {
                if (isNotNull) {
                    this.pushEnabled = (Boolean) gson.getAdapter(Boolean.class).read(reader);
                } else {
                    // Only consumes the null, so pushEnabled keeps its previous value, which is
                    // false on a new object.
                    reader.nextNull();
                }
                break;
            }
            case 539: {
                if (isNotNull) {
                    this.userProfileQuestions = (List<Question>) gson.getAdapter(new HotelInfouserProfileQuestionsTypeToken()).read(reader);
                } else {
                    this.userProfileQuestions = null;
                    reader.nextNull();
                }
                break;
            }
            case 61: {
                if (isNotNull) {
                    this.hotelLocation = (LatLng) gson.getAdapter(LatLng.class).read(reader);
                } else {
                    this.hotelLocation = null;
                    reader.nextNull();
                }
                break;
            }
            case 410: {
                if (isNotNull) {
                    // Same boolean-to-text rule as name.
                    if (reader.peek() != JsonToken.BOOLEAN) {
                        this.rootNodeId = reader.nextString();
                    } else {
                        this.rootNodeId = Boolean.toString(reader.nextBoolean());
                    }
                } else {
                    this.rootNodeId = null;
                    reader.nextNull();
                }
                break;
            }
            case 139: {
                if (isNotNull) {
                    // Replaces the whole map, so nodes added with addNode before reading are
                    // dropped.
                    this.nodes = (Map<String, Node>) gson.getAdapter(new HotelInfonodesTypeToken()).read(reader);
                } else {
                    this.nodes = null;
                    reader.nextNull();
                }
                break;
            }
            default: {
                // Ids without a case are skipped together with any nested content, so unknown
                // members do not stop parsing.
                reader.skipValue();
                break;
            }
        }
    }

    public String[] getBackground() {
        return this.background;
    }

    public String getDescription() {
        return this.description;
    }

    public LatLng getHotelLocation() {
        return this.hotelLocation;
    }

    public String[] getImages() {
        return this.images;
    }

    public String[] getLogo() {
        return this.logo;
    }

    public Map<String, int[]> getLogoDimensions() {
        return this.logoDimensions;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the live map, which is null after a JSON null or setNodes(null).
     */
    public Map<String, Node> getNodes() {
        return this.nodes;
    }

    public String getRootNodeId() {
        return this.rootNodeId;
    }

    public List<Question> getUserProfileQuestions() {
        return this.userProfileQuestions;
    }

    public boolean isPushEnabled() {
        return this.pushEnabled;
    }

    public void setBackground(String[] background) {
        this.background = background;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHotelLocation(LatLng latLng) {
        this.hotelLocation = latLng;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setLogo(String[] logo) {
        this.logo = logo;
    }

    public void setLogoDimensions(Map<String, int[]> map) {
        this.logoDimensions = map;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodes(Map<String, Node> map) {
        this.nodes = map;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setRootNodeId(String rootNodeId) {
        this.rootNodeId = rootNodeId;
    }

    /**
     * Sets userProfileQuestions, the list returned by getUserProfileQuestions.
     */
    public void setUserProfile(List<Question> list) {
        this.userProfileQuestions = list;
    }

    /**
     * toHotelInfoJsonBody writes members only and relies on this method for the enclosing braces.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter optimizedJsonWriter) throws IOException {
        writer.beginObject();
        toHotelInfoJsonBody(gson, writer, optimizedJsonWriter);
        writer.endObject();
    }

    /**
     * Writes members in a fixed order, from background to nodes. Reading back does not depend on
     * that order, because fromJson dispatches on each id. Each id here must match its read case,
     * e.g. 261 for logo, so renumbering one side means changing the other.
     */
    public void toHotelInfoJsonBody(Gson gson, JsonWriter writer, IndexWriter optimizedJsonWriter) throws IOException {
        if ((Object) this != this.background) {
            optimizedJsonWriter.writeName(writer, 282);
            String[] background = this.background;
            AdapterLookup.adapterFor(gson, String[].class, background).write(writer, background);
        }
        if ((Object) this != this.logo) {
            optimizedJsonWriter.writeName(writer, 261);
            String[] logo = this.logo;
            AdapterLookup.adapterFor(gson, String[].class, logo).write(writer, logo);
        }
        if (this != this.logoDimensions) {
            optimizedJsonWriter.writeName(writer, 44);
            Map<String, int[]> map = this.logoDimensions;
            AdapterLookup.adapterFor(gson, new HotelInfologoDimensionsTypeToken(), map).write(writer, map);
        }
        if ((Object) this != this.images) {
            optimizedJsonWriter.writeName(writer, 505);
            String[] images = this.images;
            AdapterLookup.adapterFor(gson, String[].class, images).write(writer, images);
        }
        if ((Object) this != this.name) {
            optimizedJsonWriter.writeName(writer, 437);
            writer.value(this.name);
        }
        if ((Object) this != this.description) {
            optimizedJsonWriter.writeName(writer, 452);
            writer.value(this.description);
        }
        // Written with no condition, as a JSON boolean.
        optimizedJsonWriter.writeName(writer, 307);
        writer.value(this.pushEnabled);
        if (this != this.userProfileQuestions) {
            optimizedJsonWriter.writeName(writer, 539);
            List<Question> list = this.userProfileQuestions;
            AdapterLookup.adapterFor(gson, new HotelInfouserProfileQuestionsTypeToken(), list).write(writer, list);
        }
        if ((Object) this != this.hotelLocation) {
            optimizedJsonWriter.writeName(writer, 61);
            LatLng latLng = this.hotelLocation;
            AdapterLookup.adapterFor(gson, LatLng.class, latLng).write(writer, latLng);
        }
        if ((Object) this != this.rootNodeId) {
            optimizedJsonWriter.writeName(writer, 410);
            writer.value(this.rootNodeId);
        }
        if (this != this.nodes) {
            optimizedJsonWriter.writeName(writer, 139);
            Map<String, Node> nodes = this.nodes;
            AdapterLookup.adapterFor(gson, new HotelInfonodesTypeToken(), nodes).write(writer, nodes);
        }
    }

    @Override
    public String toString() {
        // Shows only name and description; string concatenation prints a null one as "null".
        return "name=" + getName() + " description=" + getDescription();
    }
}
