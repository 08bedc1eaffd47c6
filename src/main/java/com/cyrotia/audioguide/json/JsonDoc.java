/*
 * Holds a set of maps, info documents, strings and settings, and moves them to and from a Gson
 * JSON stream in which each field is identified by an integer id. The FieldIdReader and
 * IndexWriter translate between those ids and the stream's names. fromJson opens an object, turns
 * each name into an id and hands it to fromJsonField, which reads that one value into the matching
 * field or skips it. toJson opens an object, and toJsonBody writes each field under its id. All 27
 * fields use the same id in both directions, so reading back what toJson wrote fills the same
 * fields, provided both helpers map ids alike.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

/**
 * All fields are public and mutable, and are shared directly by the constructors, the reader and
 * the writer. fromJson only assigns fields whose id appears in the input, so fields it does not
 * see keep whatever value they already had.
 */
public class JsonDoc {
	/**
	 * Read and written under id 5. When read, a JSON boolean or number is kept as its text form.
	 */
	public java.lang.String jsonDbTimestamp;
	/**
	 * Read and written under id 534 as a Map keyed by String, through JsonDocpoisTypeToken.
	 */
	public java.util.Map<java.lang.String, Poi> pois;
	public java.util.Map<java.lang.String, Node> nodes;
	public java.util.Map<java.lang.String, Route> routes;
	public PoiTagIndexDoc poiTagIndexDoc;
	public DestinationInfoDoc destinationInfoDoc;
	public HotelInfoDoc hotelInfoDoc;
	/**
	 * Uses id 435. hotelInfoDoc3 uses the neighbouring id 434, so the two cases must not be
	 * swapped on either side.
	 */
	public HotelInfoDoc hotelInfoDoc2;
	public HotelInfoDoc hotelInfoDoc3;
	public MapArea mapArea;
	public NodeIndexDoc nodeIndexDoc;
	public java.lang.String parentSpecialNodeId;
	/**
	 * Uses id 157 and JsonDocattachNameToDocIdTypeToken, like the other String-to-String maps,
	 * each of which has its own token class.
	 */
	public java.util.Map<java.lang.String, java.lang.String> attachNameToDocId;
	public java.util.Map<java.lang.String, java.lang.String> mediaUrls;
	public java.util.Map<java.lang.String, java.lang.String> langMediaUrls;
 	/**
 	 * Uses id 337, with values read and written by whatever adapter Gson resolves for
 	 * AdsBannerContentDocWrapper.
 	 */
 	public java.util.Map<java.lang.String, AdsBannerContentDocWrapper> adsBannerContentObjects;
	public AdsSettings adsSettings;
	public java.lang.String hotelImage;
	public java.lang.String hotelImage2;
	public java.util.Map<java.lang.String, java.lang.String> cityadsMediaUrls;
	public AdsNodeTagIndexDoc adsNodeTagIndexDoc;
	public Meteo meteo;
	public MapClusterListDoc crowdInfo;
	public java.util.Map<java.lang.String, java.lang.String> mediaAttributes;
	/**
	 * Uses id 432, with the value passed through the adapter that the Gson instance returns for
	 * SQLiteDatabase.
	 */
	public android.database.sqlite.SQLiteDatabase mDatabase;
	public java.lang.String dbFilePass;
    /**
     * Same map type as pois, but kept apart under id 584 with its own token class.
     */
    public java.util.Map<java.lang.String, Poi> pois2;
	
	/**
	 * Leaves every field null, which is the usual starting point before fromJson. Any key missing
	 * from the input then stays null.
	 */
	public JsonDoc() {
	}
	/**
	 * The parameter order differs from the field order: hotelInfoDoc2, hotelImage2 and
	 * hotelInfoDoc3 come last, after pois2. Callers must match arguments by position carefully.
	 */
	public JsonDoc(java.lang.String jsonDbTimestamp, java.util.Map<java.lang.String, Poi> pois, java.util.Map<java.lang.String, Node> nodes, java.util.Map<java.lang.String, Route> routes, PoiTagIndexDoc poiTagIndexDoc, DestinationInfoDoc destinationInfoDoc, HotelInfoDoc hotelInfoDoc, MapArea mapArea, NodeIndexDoc nodeIndexDoc, java.util.Map<java.lang.String, java.lang.String> attachNameToDocId, java.lang.String parentSpecialNodeId, java.lang.String hotelImage, java.util.Map<java.lang.String, java.lang.String> mediaUrls, java.util.Map<java.lang.String, java.lang.String> langMediaUrls, java.util.Map<java.lang.String, AdsBannerContentDocWrapper> adsBannerContentObjects, AdsSettings adsSettings, java.util.Map<java.lang.String, java.lang.String> cityadsMediaUrls, AdsNodeTagIndexDoc adsNodeTagIndexDoc, Meteo meteo,  MapClusterListDoc crowdInfo, java.util.Map<java.lang.String, java.lang.String> mediaAttributes, android.database.sqlite.SQLiteDatabase mDatabase, java.lang.String dbFilePass, java.util.Map<java.lang.String, Poi> pois2, HotelInfoDoc hotelInfoDoc2, java.lang.String hotelImage2, HotelInfoDoc hotelInfoDoc3) {
		// The empty maps created here are replaced by the assignments below, so a null argument
		// still leaves its field null.
		this.pois = new java.util.HashMap<java.lang.String, Poi>();
		this.pois2 = new java.util.HashMap<java.lang.String, Poi>();
		this.nodes = new java.util.HashMap<java.lang.String, Node>();
		this.routes = new java.util.HashMap<java.lang.String, Route>();
		this.poiTagIndexDoc = null;
		this.destinationInfoDoc = null;
		this.hotelInfoDoc = null;
		this.hotelInfoDoc2 = null;
		this.hotelInfoDoc3 = null;
		this.mapArea = null;
		this.nodeIndexDoc = null;
		this.parentSpecialNodeId = null;
		this.attachNameToDocId = new java.util.HashMap<java.lang.String, java.lang.String>();
		this.mediaUrls = new java.util.HashMap<java.lang.String, java.lang.String>();
		this.langMediaUrls = new java.util.HashMap<java.lang.String, java.lang.String>();
		this.adsBannerContentObjects = new java.util.HashMap<java.lang.String, AdsBannerContentDocWrapper>();
		// Each argument is stored as given, so the object shares those maps and documents with the
		// caller.
		this.jsonDbTimestamp = jsonDbTimestamp;
		this.pois = pois;
		this.nodes = nodes;
		this.routes = routes;
		this.poiTagIndexDoc = poiTagIndexDoc;
		this.destinationInfoDoc = destinationInfoDoc;
		this.hotelInfoDoc = hotelInfoDoc;
        this.mapArea = mapArea;
        this.nodeIndexDoc = nodeIndexDoc;
        this.attachNameToDocId = attachNameToDocId;
		this.parentSpecialNodeId = parentSpecialNodeId;
		this.hotelImage = hotelImage;
        this.mediaUrls = mediaUrls;
		this.langMediaUrls = langMediaUrls;
		this.cityadsMediaUrls = cityadsMediaUrls;
		this.adsBannerContentObjects = adsBannerContentObjects;
		this.adsSettings = adsSettings;
		this.adsNodeTagIndexDoc = adsNodeTagIndexDoc;
		this.meteo = meteo;
		this.crowdInfo = crowdInfo;
		this.mediaAttributes = mediaAttributes;
		this.mDatabase = mDatabase;
		this.dbFilePass = dbFilePass;
		this.pois2 = pois2;
		this.hotelInfoDoc2 = hotelInfoDoc2;
		this.hotelImage2 = hotelImage2;
		this.hotelInfoDoc3 = hotelInfoDoc3;
	}
	/**
	 * Expects the reader to sit on a JSON object. Fields are processed in input order, and a
	 * repeated key overwrites the earlier value.
	 */
	public void fromJson(Gson gson, JsonReader jsonReader, FieldIdReader fidr) throws java.io.IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			// selectName consumes the name, and fromJsonField must consume exactly one value, so
			// the loop stays aligned on the next name.
			fromJsonField(gson, jsonReader, fidr.selectName(jsonReader));
		}
		// Runs only once hasNext reports no more names. A value left half-read would make this
		// call throw.
		jsonReader.endObject();
	}
	/**
	 * Dispatches on the id from the FieldIdReader. A JSON null sets the field to null instead of
	 * calling an adapter, and any id not listed is skipped.
	 */
	protected void fromJsonField(Gson gson, JsonReader jsonReader, int id) throws java.io.IOException {
		// Peeked once before the switch. Peeking does not consume the token, so each branch can
		// still read or skip it.
		boolean notNull = jsonReader.peek() != JsonToken.NULL;
		switch (id) {
		// For example, id 274 with an object value gives a Meteo, and with null gives a null
		// meteo.
		case 274:
			if (notNull) {
				meteo = gson.getAdapter(Meteo.class).read(jsonReader);
			} else {
				meteo = null;
				// The null token must be consumed, or the next hasNext/selectName call would find
				// a value where a name is expected.
				jsonReader.nextNull();
			}
			break;
		case 591:
			if (notNull) {
				crowdInfo = gson.getAdapter(MapClusterListDoc.class).read(jsonReader);
			} else {
				crowdInfo = null;
				jsonReader.nextNull();
			}
			break;
		case 139:
			if (notNull) {
				// A TypeToken subclass keeps the full Map<String, Node> type, so Gson builds a map
				// adapter with Node values instead of a raw Map.
				nodes = gson.getAdapter(new JsonDocnodesTypeToken()).read(jsonReader);
			} else {
				nodes = null;
				jsonReader.nextNull();
			}
			break;
		case 596:
			if (notNull) {
				mediaAttributes = gson.getAdapter(new JsonDocmediaAttributesTypeToken()).read(jsonReader);
			} else {
				mediaAttributes = null;
				jsonReader.nextNull();
			}
			break;
		case 558:
			if (notNull) {
				routes = gson.getAdapter(new JsonDocroutesTypeToken()).read(jsonReader);
			} else {
				routes = null;
				jsonReader.nextNull();
			}
			break;
		case 110:
			if (notNull) {
				poiTagIndexDoc = gson.getAdapter(PoiTagIndexDoc.class).read(jsonReader);
			} else {
				poiTagIndexDoc = null;
				jsonReader.nextNull();
			}
			break;
		case 385:
			if (notNull) {
				destinationInfoDoc = gson.getAdapter(DestinationInfoDoc.class).read(jsonReader);
			} else {
				destinationInfoDoc = null;
				jsonReader.nextNull();
			}
			break;
		case 81:
			if (notNull) {
				hotelInfoDoc = gson.getAdapter(HotelInfoDoc.class).read(jsonReader);
			} else {
				hotelInfoDoc = null;
				jsonReader.nextNull();
			}
			break;
		case 435:
			if (notNull) {
				// Id 435 fills hotelInfoDoc2, matching toJsonBody, which writes hotelInfoDoc2
				// under 435.
				hotelInfoDoc2 = gson.getAdapter(HotelInfoDoc.class).read(jsonReader);
			} else {
				hotelInfoDoc2 = null;
				jsonReader.nextNull();
			}
			break;
		case 434:
			if (notNull) {
				hotelInfoDoc3 = gson.getAdapter(HotelInfoDoc.class).read(jsonReader);
			} else {
				hotelInfoDoc3 = null;
				jsonReader.nextNull();
			}
			break;
		case 311:
			if (notNull) {
				mapArea = gson.getAdapter(MapArea.class).read(jsonReader);
			} else {
				mapArea = null;
				jsonReader.nextNull();
			}
			break;
		case 85:
			if (notNull) {
				nodeIndexDoc = gson.getAdapter(NodeIndexDoc.class).read(jsonReader);
			} else {
				nodeIndexDoc = null;
				jsonReader.nextNull();
			}
			break;
		case 450:
			if (notNull) {
				// Accepts a JSON boolean where a String is expected.
				boolean bval = jsonReader.peek() == JsonToken.BOOLEAN;
				// For example, true becomes "true". A number such as 12 takes the nextString path,
				// which returns "12".
				parentSpecialNodeId = bval
						? Boolean.toString(jsonReader.nextBoolean())
						: jsonReader.nextString();
			} else {
				parentSpecialNodeId = null;
				jsonReader.nextNull();
			}
			break;
		case 239:
			if (notNull) {
				mediaUrls = gson.getAdapter(new JsonDocmediaUrlsTypeToken()).read(jsonReader);
			} else {
				mediaUrls = null;
				jsonReader.nextNull();
			}
			break;
		case 144:
			if (notNull) {
				langMediaUrls = gson.getAdapter(new JsonDoclangMediaUrlsTypeToken()).read(jsonReader);
			} else {
				langMediaUrls = null;
				jsonReader.nextNull();
			}
			break;
		case 157:
			if (notNull) {
				attachNameToDocId = gson.getAdapter(new JsonDocattachNameToDocIdTypeToken()).read(jsonReader);
			} else {
				attachNameToDocId = null;
				jsonReader.nextNull();
			}
			break;
		case   337:
			if (notNull) {
				adsBannerContentObjects = gson.getAdapter(new JsonDocadsBannerContentObjectsTypeToken()).read(jsonReader);
			} else {
				adsBannerContentObjects = null;
				jsonReader.nextNull();
			}
			break;
		case 552:
			if (notNull) {
				adsSettings = gson.getAdapter(AdsSettings.class).read(jsonReader);
			} else {
				adsSettings = null;
				jsonReader.nextNull();
			}
			break;
		case 320:
			if (notNull) {
				adsNodeTagIndexDoc = gson.getAdapter(AdsNodeTagIndexDoc.class).read(jsonReader);
			} else {
				adsNodeTagIndexDoc = null;
				jsonReader.nextNull();
			}
			break;
		case 5:
			if (notNull) {
				// Accepts a JSON boolean where a String is expected.
				boolean bval = jsonReader.peek() == JsonToken.BOOLEAN;
				jsonDbTimestamp = bval
						? Boolean.toString(jsonReader.nextBoolean())
						: jsonReader.nextString();
			} else {
				jsonDbTimestamp = null;
				jsonReader.nextNull();
			}
			break;
		case 132:
			if (notNull) {
				// Accepts a JSON boolean where a String is expected.
				boolean bval = jsonReader.peek() == JsonToken.BOOLEAN;
				hotelImage = bval
						? Boolean.toString(jsonReader.nextBoolean())
						: jsonReader.nextString();
			} else {
				hotelImage = null;
				jsonReader.nextNull();
			}
			break;
		case 398:
			if (notNull) {
				// Accepts a JSON boolean where a String is expected.
				boolean bval = jsonReader.peek() == JsonToken.BOOLEAN;
				hotelImage2 = bval
						? Boolean.toString(jsonReader.nextBoolean())
						: jsonReader.nextString();
			} else {
				hotelImage2 = null;
				jsonReader.nextNull();
			}
			break;
		case 548:
			if (notNull) {
				cityadsMediaUrls = gson.getAdapter(new JsonDoccityadsMediaUrlsTypeToken()).read(jsonReader);
			} else {
				cityadsMediaUrls = null;
				jsonReader.nextNull();
			}
			break;
		case 432:
			if (notNull) {
				// Deserialization depends entirely on the adapter the Gson instance returns for
				// SQLiteDatabase.
				mDatabase = gson.getAdapter(android.database.sqlite.SQLiteDatabase.class).read(jsonReader);
			} else {
				mDatabase = null;
				jsonReader.nextNull();
			}
			break;
		case 97:
			if (notNull) {
				// Accepts a JSON boolean where a String is expected.
				boolean bval = jsonReader.peek() == JsonToken.BOOLEAN;
				dbFilePass = bval
						? Boolean.toString(jsonReader.nextBoolean())
						: jsonReader.nextString();
			} else {
				dbFilePass = null;
				jsonReader.nextNull();
			}
			break;
		case 534:
			if (notNull) {
				pois = gson.getAdapter(new JsonDocpoisTypeToken()).read(jsonReader);
			} else {
				pois = null;
				jsonReader.nextNull();
			}
			break;
		case 584:
			if (notNull) {
				pois2 = gson.getAdapter(new JsonDocpois2TypeToken()).read(jsonReader);
			} else {
				pois2 = null;
				jsonReader.nextNull();
			}
			break;
		// Unknown ids are skipped whole, including nested objects and arrays, so new keys in the
		// input do not break reading.
		default:
			jsonReader.skipValue();
			break;
		}
	}
	/**
	 * Produces one JSON object. toJsonBody writes only names and values, so it can be reused
	 * inside an object opened by another writer.
	 */
	public void toJson(Gson gson, JsonWriter jsonWriter, IndexWriter fidw) throws java.io.IOException {
		jsonWriter.beginObject();
		// Must run between beginObject and endObject, since it writes names directly.
		toJsonBody(gson, jsonWriter, fidw);
		jsonWriter.endObject();
	}
	/**
	 * Writes in a fixed order that differs from the reader's switch order. This does not matter,
	 * because fromJsonField dispatches by id, not by position.
	 */
	protected void toJsonBody(Gson gson, JsonWriter jsonWriter, IndexWriter fidw) throws java.io.IOException {
		// The identity checks against this never match, so every field is written, nulls included.
		if ((Object) this != jsonDbTimestamp) {
			// Each id here must equal the matching case in fromJsonField, or a round trip would
			// put the value into a different field or skip it.
			fidw.writeName(jsonWriter, 5);
			jsonWriter.value(jsonDbTimestamp);
		}
		if (this != pois) {
			fidw.writeName(jsonWriter, 534);
			// AdapterLookup receives the type token and the value itself. The Map<String, Poi>
			// type is given explicitly because the token class alone does not carry it to the
			// call's type parameter.
			AdapterLookup.<java.util.Map<java.lang.String, Poi>>adapterFor(gson, new JsonDocpoisTypeToken(), pois).write(jsonWriter, pois);
		}
		if (this != pois2) {
			fidw.writeName(jsonWriter, 584);
			AdapterLookup.<java.util.Map<java.lang.String, Poi>>adapterFor(gson, new JsonDocpois2TypeToken(), pois2).write(jsonWriter, pois2);
		}
		if (this != nodes) {
			fidw.writeName(jsonWriter, 139);
			AdapterLookup.<java.util.Map<java.lang.String, Node>>adapterFor(gson, new JsonDocnodesTypeToken(), nodes).write(jsonWriter, nodes);
		}
		if (this != routes) {
			fidw.writeName(jsonWriter, 558);
			AdapterLookup.<java.util.Map<java.lang.String, Route>>adapterFor(gson, new JsonDocroutesTypeToken(), routes).write(jsonWriter, routes);
		}
		if ((Object) this != poiTagIndexDoc) {
			fidw.writeName(jsonWriter, 110);
			AdapterLookup.<PoiTagIndexDoc>adapterFor(gson, PoiTagIndexDoc.class, poiTagIndexDoc).write(jsonWriter, poiTagIndexDoc);
		}
		if ((Object) this != destinationInfoDoc) {
			fidw.writeName(jsonWriter, 385);
			AdapterLookup.<DestinationInfoDoc>adapterFor(gson, DestinationInfoDoc.class, destinationInfoDoc).write(jsonWriter, destinationInfoDoc);
		}
		if ((Object) this != hotelInfoDoc) {
			fidw.writeName(jsonWriter, 81);
			AdapterLookup.<HotelInfoDoc>adapterFor(gson, HotelInfoDoc.class, hotelInfoDoc).write(jsonWriter, hotelInfoDoc);
		}
		if ((Object) this != hotelInfoDoc2) {
			// Id 435 here pairs with the case 435 that reads hotelInfoDoc2, and 434 below pairs
			// with hotelInfoDoc3.
			fidw.writeName(jsonWriter, 435);
			AdapterLookup.<HotelInfoDoc>adapterFor(gson, HotelInfoDoc.class, hotelInfoDoc2).write(jsonWriter, hotelInfoDoc2);
		}
		if ((Object) this != hotelInfoDoc3) {
			fidw.writeName(jsonWriter, 434);
			AdapterLookup.<HotelInfoDoc>adapterFor(gson, HotelInfoDoc.class, hotelInfoDoc3).write(jsonWriter, hotelInfoDoc3);
		}
		if ((Object) this != mapArea) {
			fidw.writeName(jsonWriter, 311);
			AdapterLookup.<MapArea>adapterFor(gson, MapArea.class, mapArea).write(jsonWriter, mapArea);
		}
		if ((Object) this != nodeIndexDoc) {
			fidw.writeName(jsonWriter, 85);
			AdapterLookup.<NodeIndexDoc>adapterFor(gson, NodeIndexDoc.class, nodeIndexDoc).write(jsonWriter, nodeIndexDoc);
		}
		if ((Object) this != parentSpecialNodeId) {
			fidw.writeName(jsonWriter, 450);
			jsonWriter.value(parentSpecialNodeId);
		}
		if (this != attachNameToDocId) {
			fidw.writeName(jsonWriter, 157);
			AdapterLookup.<java.util.Map<java.lang.String, java.lang.String>>adapterFor(gson, new JsonDocattachNameToDocIdTypeToken(), attachNameToDocId).write(jsonWriter, attachNameToDocId);
		}
		if (this != mediaUrls) {
			fidw.writeName(jsonWriter, 239);
			AdapterLookup.<java.util.Map<java.lang.String, java.lang.String>>adapterFor(gson, new JsonDocmediaUrlsTypeToken(), mediaUrls).write(jsonWriter, mediaUrls);
		}		
		if (this != langMediaUrls) {
			fidw.writeName(jsonWriter, 144);
			AdapterLookup.<java.util.Map<java.lang.String, java.lang.String>>adapterFor(gson, new JsonDoclangMediaUrlsTypeToken(), langMediaUrls).write(jsonWriter, langMediaUrls);
		}		
		if (this != cityadsMediaUrls) {
			fidw.writeName(jsonWriter, 548);
			AdapterLookup.<java.util.Map<java.lang.String, java.lang.String>>adapterFor(gson, new JsonDoccityadsMediaUrlsTypeToken(), cityadsMediaUrls).write(jsonWriter, cityadsMediaUrls);
		}		
		if (this != adsBannerContentObjects) {
			fidw.writeName(jsonWriter, 337);
			AdapterLookup.<java.util.Map<java.lang.String, AdsBannerContentDocWrapper>>adapterFor(gson, new JsonDocadsBannerContentObjectsTypeToken(), adsBannerContentObjects).write(jsonWriter, adsBannerContentObjects);
		}		
		if ((Object) this != adsSettings) {
			fidw.writeName(jsonWriter, 552);
			AdapterLookup.<AdsSettings>adapterFor(gson, AdsSettings.class, adsSettings).write(jsonWriter, adsSettings);
		}
		if ((Object) this != adsNodeTagIndexDoc) {
			fidw.writeName(jsonWriter, 320);
			AdapterLookup.<AdsNodeTagIndexDoc>adapterFor(gson, AdsNodeTagIndexDoc.class, adsNodeTagIndexDoc).write(jsonWriter, adsNodeTagIndexDoc);
		}
		if ((Object) this != hotelImage) {
			fidw.writeName(jsonWriter, 132);
			jsonWriter.value(hotelImage);
		}
		if ((Object) this != hotelImage2) {
			fidw.writeName(jsonWriter, 398);
			jsonWriter.value(hotelImage2);
		}
		if ((Object) this != meteo) {
			fidw.writeName(jsonWriter, 274);
			AdapterLookup.<Meteo>adapterFor(gson, Meteo.class, meteo).write(jsonWriter, meteo);
		}
		if ((Object) this != crowdInfo) {
			fidw.writeName(jsonWriter, 591);
			AdapterLookup.<MapClusterListDoc>adapterFor(gson, MapClusterListDoc.class, crowdInfo).write(jsonWriter, crowdInfo);
		}
		if (this != mediaAttributes) {
			fidw.writeName(jsonWriter, 596);
			AdapterLookup.<java.util.Map<java.lang.String, java.lang.String>>adapterFor(gson, new JsonDocmediaAttributesTypeToken(), mediaAttributes).write(jsonWriter, mediaAttributes);
		}
		// Written through the same adapter lookup as the other objects, under id 432.
		if ((Object) this != mDatabase) {
			fidw.writeName(jsonWriter, 432);
			AdapterLookup.<android.database.sqlite.SQLiteDatabase>adapterFor(gson, android.database.sqlite.SQLiteDatabase.class, mDatabase).write(jsonWriter, mDatabase);
		}
		// Written as a plain JSON string under id 97, read back by the string-or-boolean branch.
		if ((Object) this != dbFilePass) {
			fidw.writeName(jsonWriter, 97);
			jsonWriter.value(dbFilePass);
		}
	}
}
