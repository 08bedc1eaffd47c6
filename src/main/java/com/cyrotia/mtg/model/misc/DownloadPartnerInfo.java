/*
 * Holds a hotel and its destination (ids, names, images, languages, a load date held as a long and
 * a push flag) behind getters and setters, and converts it to and from JSON by hand. fromJson$120
 * walks the members of one JSON object and passes each numeric id from fieldIdReader to
 * fromJsonField$120, which fills the matching field. toJson$120 opens the object, and
 * toJsonBody$120 writes the reference fields and then the two primitives, each under the id its
 * reading case expects. The Language fields pass through adapters from the given Gson instance.
 */
package com.cyrotia.mtg.model.misc;

public class DownloadPartnerInfo {

	private String hotelId;
	private String hotelName;
	private String hotelImage;
	private String hotelStartpageViewType;
	private Language hotelLanguage;
	private String hotelDestinationId;
	private String hotelDestinationName;
	private Language hotelDestinationLanguage;
	private String hotelDestinationImage;
	/**
	 * Stored as a raw long, and nothing here fixes its unit; its JSON id is 152.
	 */
	private long hotelLoadDate;
	/**
	 * Set only by JSON reading or setPushAllowed; every constructor leaves it false.
	 */
	private boolean pushAllowed;

	public DownloadPartnerInfo() {

	}
	
	/**
	 * Sets only the id and the name; every other field keeps its default of null, 0 or false.
	 */
	public DownloadPartnerInfo(String hotelId, String hotelName) {
		this.hotelId = hotelId;
		this.hotelName = hotelName;
	}

	/**
	 * The parameter order differs from the field order: startpageViewType comes fourth and
	 * detImage comes before detLang, so callers must follow this signature rather than the field
	 * list. pushAllowed is not a parameter and stays false.
	 */
	public DownloadPartnerInfo(String id, String name, String image,
			String startpageViewType, Language lang, String detId,
			String detName, String detImage, Language detLang, long loadDate) {

		this.hotelId = id;
		this.hotelName = name;
		this.hotelImage = image;
		this.hotelLanguage = lang;
		this.hotelDestinationId = detId;
		this.hotelDestinationName = detName;
		this.hotelDestinationLanguage = detLang;
		this.hotelDestinationImage = detImage;
		this.hotelLoadDate = loadDate;
		this.hotelStartpageViewType = startpageViewType;
	}

	/**
	 * Reads one whole JSON object; members that are not present keep the values already in this
	 * instance, so reading into an existing object merges rather than resets.
	 */
	public void fromJson$120(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, app.gson.adapters.FieldIdReader fieldIdReader) throws java.io.IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			fromJsonField$120(gson, jsonReader, fieldIdReader.selectName(jsonReader));
		}
		jsonReader.endObject();
	}

	@SuppressWarnings("unchecked") protected void fromJsonField$120(com.google.gson.Gson gson, com.google.gson.stream.JsonReader jsonReader, int fieldId) throws java.io.IOException {
		// Every branch below reads the value, skips it or consumes the null, which keeps the
		// reader on the next member.
		boolean notNull = jsonReader.peek() != com.google.gson.stream.JsonToken.NULL;
		// dispatch on the numeric field id
		switch (fieldId) {
			default: {
				jsonReader.skipValue();
				break;
			}

			case 1: {
				if (notNull) {
					// A boolean value is stored as its text, for example true becomes "true";
					// numbers come through nextString as their text.
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelStartpageViewType = jsonReader.nextString();
					} else
						this.hotelStartpageViewType = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelStartpageViewType = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 407: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelDestinationId = jsonReader.nextString();
					} else
						this.hotelDestinationId = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelDestinationId = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 417: {
				if (notNull) {
					// With Gson's built-in enum handling, the JSON string is matched against the
					// constant names, so "de" gives Language.de.
					this.hotelDestinationLanguage = gson.<Language>getAdapter(Language.class).read(jsonReader);
				} else {
					this.hotelDestinationLanguage = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 580: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelDestinationName = jsonReader.nextString();
					} else
						this.hotelDestinationName = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelDestinationName = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 613: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelDestinationImage = jsonReader.nextString();
					} else
						this.hotelDestinationImage = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelDestinationImage = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 58: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelId = jsonReader.nextString();
					} else
						this.hotelId = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelId = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 132: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelImage = jsonReader.nextString();
					} else
						this.hotelImage = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelImage = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 202: {
				if (notNull) {
					this.hotelLanguage = gson.<Language>getAdapter(Language.class).read(jsonReader);
				} else {
					this.hotelLanguage = null;
					jsonReader.nextNull();
				}
				break;
			}

			case 152: {
				if (notNull) {
					// hotelLoadDate is primitive, so a JSON null is consumed without changing it.
					this.hotelLoadDate = gson.<Long>getAdapter(Long.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;
			}

			case 256: {
				if (notNull) {
					// pushAllowed is read through the boxed Boolean adapter and then unboxed; the
					// notNull check keeps a null away from the unboxing.
					this.pushAllowed = gson.<Boolean>getAdapter(Boolean.class).read(jsonReader);
				} else {
					jsonReader.nextNull();
				}
				break;
			}

			case 540: {
				if (notNull) {
					if (jsonReader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
						this.hotelName = jsonReader.nextString();
					} else
						this.hotelName = Boolean.toString(jsonReader.nextBoolean());
				} else {
					this.hotelName = null;
					jsonReader.nextNull();
				}
				break;
			}
		}
	}

	public String getHotelDestinationId() {
		return hotelDestinationId;
	}

	public String getHotelDestinationImage() {
		return hotelDestinationImage;
	}

	public Language getHotelDestinationLanguage() {
		return hotelDestinationLanguage;
	}

	public String getHotelDestinationName() {
		return hotelDestinationName;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getHotelImage() {
		return hotelImage;
	}

	public Language getHotelLanguage() {
		return hotelLanguage;
	}

	public long getHotelLoadDate() {
		return hotelLoadDate;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getHotelStartpageViewType() {
		return hotelStartpageViewType;
	}

	public boolean isPushAllowed() {
		return pushAllowed;
	}

	public void setHotelDestinationId(String hotelDestinationId) {
		this.hotelDestinationId = hotelDestinationId;
	}

	public void setHotelDestinationImage(String hotelDestinationImage) {
		this.hotelDestinationImage = hotelDestinationImage;
	}

	public void setHotelDestinationLanguage(Language hotelDestinationLanguage) {
		this.hotelDestinationLanguage = hotelDestinationLanguage;
	}

	public void setHotelDestinationName(String hotelDestinationName) {
		this.hotelDestinationName = hotelDestinationName;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setHotelImage(String hotelImage) {
		this.hotelImage = hotelImage;
	}

	public void setHotelLanguage(Language hotelLanguage) {
		this.hotelLanguage = hotelLanguage;
	}

	public void setHotelLoadDate(long hotelLoadDate) {
		this.hotelLoadDate = hotelLoadDate;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public void setHotelStartpageViewType(String hotelStartpageViewType) {
		this.hotelStartpageViewType = hotelStartpageViewType;
	}

	public void setPushAllowed(boolean pushAllowed) {
		this.pushAllowed = pushAllowed;
	}

	public void toJson$120(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		out.beginObject();
		toJsonBody$120(gson, out, indexWriter);
		out.endObject();
	}

	/**
	 * Unlike RouteDoc2 and Location, the primitives come last here; because reading dispatches by
	 * id, the order of members does not matter to fromJson$120. A null String or Language is still
	 * written: its id goes out and the value is null.
	 */
	protected void toJsonBody$120(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter out, app.gson.adapters.IndexWriter indexWriter) throws java.io.IOException {
		// reference fields are skipped only when they point back to this object
		if ((Object) this != this.hotelId) {
			indexWriter.writeName(out, 58);
			out.value(this.hotelId);
		}

		if ((Object) this != this.hotelName) {
			indexWriter.writeName(out, 540);
			out.value(this.hotelName);
		}

		if ((Object) this != this.hotelImage) {
			indexWriter.writeName(out, 132);
			out.value(this.hotelImage);
		}

		if ((Object) this != this.hotelStartpageViewType) {
			indexWriter.writeName(out, 1);
			out.value(this.hotelStartpageViewType);
		}

		if ((Object) this != this.hotelDestinationId) {
			indexWriter.writeName(out, 407);
			out.value(this.hotelDestinationId);
		}

		if ((Object) this != this.hotelDestinationName) {
			indexWriter.writeName(out, 580);
			out.value(this.hotelDestinationName);
		}

		if ((Object) this != this.hotelDestinationLanguage) {
			indexWriter.writeName(out, 417);
			com.google.gson.TypeAdapter<Language> hotelDestinationLanguageTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, Language.class,
							this.hotelDestinationLanguage);
					hotelDestinationLanguageTypeAdapter.write(out, this.hotelDestinationLanguage);
		}

		if ((Object) this != this.hotelDestinationImage) {
			indexWriter.writeName(out, 613);
			out.value(this.hotelDestinationImage);
		}

		if ((Object) this != this.hotelLanguage) {
			indexWriter.writeName(out, 202);
			com.google.gson.TypeAdapter<Language> hotelLanguageTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, Language.class,
							this.hotelLanguage);
					hotelLanguageTypeAdapter.write(out, this.hotelLanguage);
		}

		// primitive fields are always written
		indexWriter.writeName(out, 152);
		// The adapter returned for long.class writes hotelLoadDate under id 152, which case 152
		// reads back.
		com.google.gson.TypeAdapter<java.lang.Long> hotelLoadDateTypeAdapter = app.gson.adapters.AdapterLookup.adapterFor(gson, long.class, this.hotelLoadDate);
				hotelLoadDateTypeAdapter.write(out, this.hotelLoadDate);
		indexWriter.writeName(out, 256);
		// Written directly as a JSON boolean with no adapter, under id 256; the reading side
		// passes it through Gson's Boolean adapter.
		out.value(this.pushAllowed);

	}

	/**
	 * Lists nine fields in a fixed order; hotelDestinationImage and pushAllowed are not included.
	 */
	@Override
	public String toString() {
		return "hotelId: " + this.hotelId + ", hotelName: " + this.hotelName
				+ ", hotelImage: " + this.hotelImage
				+ ", hotelStartpageViewType: " + this.hotelStartpageViewType
				+ ", hotelLanguage: " + this.hotelLanguage
				+ ", hotelDestinationId: " + this.hotelDestinationId
				+ ", hotelDestinationName: " + this.hotelDestinationName
				+ ", hotelDestinationLanguage: "
				+ this.hotelDestinationLanguage + ", hotelLoadDate: "
				+ this.hotelLoadDate;
	}
}
