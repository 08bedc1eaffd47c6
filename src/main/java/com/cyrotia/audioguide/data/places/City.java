/*
 * Models a city shown in lists, with view-type and expansion state for the user interface, and
 * converts it to and from a JSON object whose keys are numeric field ids. fromJson walks each key,
 * maps it to an id through FieldIdReader and lets fromJsonField set the matching field; toJson
 * writes the fields back under the same ids through IndexWriter. Fields absent from the input keep
 * their initial values, so defaults such as a radiusKm of 50 survive a partial object.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class City implements ILabelledImage {
	
	/**
	 * Possible values of guiViewType; the field starts as VIEW_TYPE_ITEM.
	 */
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_HEADER = 1;
	public static final int VIEW_TYPE_LINK_TO_MAP = 2;

	private String id;
	/**
	 * Starts at 200*1024*1024, that is 209715200; a JSON null under id 253 replaces it with null.
	 */
	private Integer mediaSize = 200*1024*1024;

	/**
	 * Plain int, so a JSON null under id 166 leaves the current value in place instead of clearing
	 * it.
	 */
	private int guiViewType = VIEW_TYPE_ITEM;
	private boolean isExpanded = false;

	private String name;
	private String countryId;
	private String appPrimaryColor;
	private String countryName;
	private Integer radiusKm = 50;
	private String unionId;
	/**
	 * Read and written under id 606, but this class has no accessor for it.
	 */
	private String fetched_at;
	private String unionName;
	@Expose
	private String img;
	private String logo;
	private LatLng location;

	public City() {
	}

	public final String getAppPrimaryColor() {
		return appPrimaryColor;
	}

	public final String getCountryId() {
		return countryId;
	}

	public final String getCountryName() {
		return countryName;
	}

	public int getGuiViewType() {
		return guiViewType;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public String getImg() {
		return img;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getLogo() {
		return logo;
	}

	public Integer getMediaSize() {
		return mediaSize;
	}

	@Override
	public final String getName() {
		return name;
	}

	public Integer getRadiusKm(){
		return radiusKm;
	}

	public String getUnionId() {
		return unionId;
	}

	public String getUnionName() {
		return unionName;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setAppPrimaryColor(String appPrimaryColor) {
		this.appPrimaryColor = appPrimaryColor;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public void setExpanded(boolean expanded) {
		this.isExpanded = expanded;
	}

	public void setGuiViewType(int guiViewType) {
		this.guiViewType = guiViewType;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setImg(String img) {
		this.img = img;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMediaSize(Integer mediaSize) {
		this.mediaSize = mediaSize;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setRadiusKm(Integer radius){
		radiusKm = radius;
	}
	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public void setUnionName(String unionName) {
		this.unionName = unionName;
	}

	/**
	 * Reads one JSON object; the reader must be positioned at its opening brace. Keys may arrive
	 * in any order because each is dispatched by id.
	 */
	public void fromJson(final Gson gson, final JsonReader jsonReader, FieldIdReader jsonIndexReader) throws IOException {
		jsonReader.beginObject();
		while(jsonReader.hasNext()) {
			final int readerIndex = jsonIndexReader.selectName(jsonReader);
			fromJsonField(gson, jsonReader, readerIndex);
		}
		jsonReader.endObject();
	}

	protected void fromJsonField(final Gson gson, final JsonReader jsonReader, int fieldIndex) throws IOException {
		// Peeked once before the switch; every branch that finds a null consumes it with nextNull
		// so the next key can be read.
		final boolean isNotNull = jsonReader.peek() != JsonToken.NULL;
		switch (fieldIndex) {

			case 166:
				if (isNotNull) {
					try {
						// nextInt throws NumberFormatException for a value that is not a whole
						// int, such as 1.5; it is rethrown as JsonSyntaxException so callers see a
						// Gson error type.
						guiViewType = jsonReader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					jsonReader.nextNull();
				}
				break;

			case 168:
				if (isNotNull) {
					// Read through Gson's Boolean adapter and unboxed into the primitive field; a
					// null token never reaches here.
					this.isExpanded = (java.lang.Boolean) gson.getAdapter(Boolean.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;

			case 164:
				if (isNotNull) {
					// Boolean tokens are accepted for text fields and stored as "true" or "false";
					// a number is returned by nextString as its text, so 12 becomes "12".
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						id = jsonReader.nextString();
					} else {
						id = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					id = null;
					jsonReader.nextNull();
				}
				break;

			// Ids 356, 415 and 212 are skipped explicitly, with the same effect as the default
			// branch.
			case 356:
				jsonReader.skipValue();
				break;

			case 606:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						fetched_at = jsonReader.nextString();
					} else {
						fetched_at = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					fetched_at = null;
					jsonReader.nextNull();
				}
				break;

			case 415:
				jsonReader.skipValue();
				break;

			case 437:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						name = jsonReader.nextString();
					} else {
						name = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					name = null;
					jsonReader.nextNull();
				}
				break;

			case 602:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						countryId = jsonReader.nextString();
					} else {
						countryId = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					countryId = null;
					jsonReader.nextNull();
				}
				break;

			case 493:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						appPrimaryColor = jsonReader.nextString();
					} else {
						appPrimaryColor = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					appPrimaryColor = null;
					jsonReader.nextNull();
				}
				break;

			case 109:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						countryName = jsonReader.nextString();
					} else {
						countryName = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					countryName = null;
					jsonReader.nextNull();
				}
				break;

			case 582:
				if (isNotNull) {
					// A JSON null clears the field, overriding the default of 50; only a missing
					// key keeps the default.
					radiusKm = (java.lang.Integer) gson.getAdapter(Integer.class).read(jsonReader);
				} else {
					radiusKm = null;
					jsonReader.nextNull();
				}
				break;

			case 425:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						unionId = jsonReader.nextString();
					} else {
						unionId = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					unionId = null;
					jsonReader.nextNull();
				}
				break;

			case 319:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						unionName = jsonReader.nextString();
					} else {
						unionName = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					unionName = null;
					jsonReader.nextNull();
				}
				break;

			case 212:
				jsonReader.skipValue();
				break;

			case 593:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						img = jsonReader.nextString();
					} else {
						img = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					img = null;
					jsonReader.nextNull();
				}
				break;

			case 261:
				if (isNotNull) {
					if (jsonReader.peek() != JsonToken.BOOLEAN) {
						logo = jsonReader.nextString();
					} else {
						logo = Boolean.toString(jsonReader.nextBoolean());
					}
				} else {
					logo = null;
					jsonReader.nextNull();
				}
				break;

			case 481:
				if (isNotNull) {
					// LatLng is read by whatever adapter the given Gson instance has for that
					// class.
					location = (com.cyrotia.mtg.model.mobile.LatLng)
							gson.getAdapter(LatLng.class).read(jsonReader);
				} else {
					location = null;
					jsonReader.nextNull();
				}
				break;

			case 253:
				if (isNotNull) {
					mediaSize = (java.lang.Integer)
							gson.getAdapter(Integer.class).read(jsonReader);
				} else {
					mediaSize = null;
					jsonReader.nextNull();
				}
				break;

			// Unknown ids are skipped, so extra keys do not stop parsing.
			default:
				jsonReader.skipValue();
				break;
		}
	}

	public void toJson(final Gson gson, final JsonWriter jsonWriter, IndexWriter jsonIndexWriter) throws IOException {
		jsonWriter.beginObject();
		toJsonBody(gson, jsonWriter,jsonIndexWriter);
		jsonWriter.endObject();
	}

	/**
	 * Writes in a different order than the ids appear in fromJsonField, which is fine since
	 * reading goes by id; each id here must match its case there, or on read the value lands in
	 * another field or is dropped.
	 */
	protected void toJsonBody(final Gson gson, final JsonWriter jsonWriter, final IndexWriter jsonIndexWriter) throws IOException {
		{
			// guiViewType and isExpanded are primitives, so they are always written.
			jsonIndexWriter.writeName(jsonWriter , 166);
			jsonWriter.value(Integer.valueOf(guiViewType));
		}
		jsonIndexWriter.writeName(jsonWriter , 168);
		jsonWriter.value(isExpanded);

		if ((Object) this != id) {
			jsonIndexWriter.writeName(jsonWriter , 164);
			// JsonWriter writes a JSON null when the string is null, which fromJsonField reads
			// back as null.
			jsonWriter.value(id);
		}
		if ((Object) this != fetched_at) {
			jsonIndexWriter.writeName(jsonWriter , 606);
			jsonWriter.value(fetched_at);
		}

		if ((Object) this != name) {
			jsonIndexWriter.writeName(jsonWriter , 437);
			jsonWriter.value(name);
		}

		if ((Object) this != countryId) {
			jsonIndexWriter.writeName(jsonWriter , 602);
			jsonWriter.value(countryId);
		}
		if ((Object) this != appPrimaryColor) {
			jsonIndexWriter.writeName(jsonWriter , 493);
			jsonWriter.value(appPrimaryColor);
		}
		if ((Object) this != countryName) {
			jsonIndexWriter.writeName(jsonWriter , 109);
			jsonWriter.value(countryName);
		}
		if ((Object) this != unionId) {
			jsonIndexWriter.writeName(jsonWriter , 425);
			jsonWriter.value(unionId);
		}
		if ((Object) this != unionName) {
			jsonIndexWriter.writeName(jsonWriter , 319);
			jsonWriter.value(unionName);
		}

		if ((Object) this != img) {
			jsonIndexWriter.writeName(jsonWriter , 593);
			jsonWriter.value(img);
		}
		if ((Object) this != location) {
			jsonIndexWriter.writeName(jsonWriter , 481);
			// Integer and LatLng values go through AdapterLookup, which also receives the value
			// itself, while strings are written straight to the writer.
			AdapterLookup.adapterFor(gson,LatLng.class, location).write(jsonWriter, location);
		}
		if ((Object) this != logo) {
			jsonIndexWriter.writeName(jsonWriter , 261);
			jsonWriter.value(logo);
		}

		if ((Object) this != mediaSize) {
			jsonIndexWriter.writeName(jsonWriter , 253);
			AdapterLookup.adapterFor(gson,Integer.class, mediaSize).write(jsonWriter, mediaSize);
		}

		if ((Object) this != radiusKm) {
			jsonIndexWriter.writeName(jsonWriter , 582);
			AdapterLookup.adapterFor(gson,Integer.class, radiusKm).write(jsonWriter, radiusKm);
		}
	}

}
