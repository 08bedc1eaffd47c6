/*
 * Holds hotel, destination and "first hotel" details, push flags, a user stay id, a partner
 * download history and question answers, and converts them to and from a JSON object whose keys
 * are numeric field ids. fromJson walks the object key by key, turns each name into an id with the
 * FieldIdReader and lets fromJsonField assign the matching field. toJson opens an object and
 * toJsonBody writes each field under its id through the IndexWriter. The ids used when reading and
 * when writing must stay equal for a value to round-trip. The write order does not matter, because
 * reading dispatches on each key separately.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.hotel.Question;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers the unchecked casts of adapter results to List<Question> and List<DownloadPartnerInfo>
 * and of adapters found through AdapterLookup.
 */
@SuppressWarnings("unchecked")
public class QRCodeData {
	
    private String hotelId;
    private String hotelName;
    private String hotelImage;
    private String hotelStartpageViewType;
    private String destinationId;
    private String destinationName;
    private Language hotelLanguage;
    private Language destinationLanguage;
    private String destinationImage;

    /**
     * Although deprecated, this field is still read under id 573, written by toJsonBody, set by
     * the twelve-argument constructor and shown in toString.
     */
    @Deprecated
    private String couchPassword;
    private String  destinationPassword;
    private String hotelPassword;
    /**
     * Stays 0 when the key is missing or holds JSON null, since the reader only consumes the null.
     */
    private int userStayId;
    /**
     * A JSON null leaves this flag unchanged, so it stays false on a new instance.
     */
    private boolean pushAllowed;
    private String hotelDestinationId;
    /**
     * The first-hotel fields parallel the hotel fields, but firstHotelLanguage is a plain String
     * while hotelLanguage is a Language read through Gson.
     */
    private String firstHotelId;
    private String firstHotelName;
    private String firstHotelImage;
    private String firstHotelLanguage;

    private String firstHotelGalleryFontColor;
    private String firstHotelGradientBGColor;
    private String firstHotelDestinationId;
    private String firstHotelPassword;
    private String firstHotelStartpageViewType;
    private boolean firstHotelPushAllowed;
    /**
     * May be null after reading or construction, and is then passed as null to the list adapter
     * when writing.
     */
    private List<DownloadPartnerInfo> downloadPartnerHistory;
    private List<Question> questionAnswers;

    /**
     * Leaves every reference null, both booleans false and userStayId 0, so fromJson only
     * overwrites fields whose keys it meets.
     */
    public QRCodeData() {
    }


    /**
     * The reader must be positioned at the start of an object, and the whole object including its
     * closing brace is consumed. Fields whose keys are absent keep their current values, so
     * reading into an instance that already holds data merges the two. If a key repeats, the last
     * value wins.
     */
    public void fromJson(Gson gson, JsonReader jsonReader, FieldIdReader optimizedJsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Each key is turned into an int id. An id with no case below falls to the default
            // branch, which skips its value.
            int fieldId = optimizedJsonReader.selectName(jsonReader);
            fromJsonField(gson, jsonReader, fieldId);
        }
        jsonReader.endObject();
    }

    /**
     * Each branch must consume exactly one JSON value, or the hasNext loop in fromJson would read
     * a value as the next key. String fields accept a string, a number (nextString returns its
     * text) or a boolean, so a value of false for hotelId stores "false". An object or array in a
     * string field makes nextString throw.
     */
    protected void fromJsonField(Gson gson, JsonReader jsonReader, int fieldId) throws IOException {

		switch (fieldId) {
        case 1:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				// The token is peeked a second time because nextString rejects
			    				// BOOLEAN tokens, so a boolean goes through nextBoolean and
			    				// Boolean.toString instead.
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.hotelStartpageViewType = jsonReader.nextString();
				} else {
					this.hotelStartpageViewType = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    // The field is set to null before nextNull consumes the token, so an explicit JSON
			    // null clears any earlier value.
			    this.hotelStartpageViewType = null;
				jsonReader.nextNull();
			}
        	break;
        case 24:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelDestinationId = jsonReader.nextString();
				} else {
					this.firstHotelDestinationId = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelDestinationId = null;
				jsonReader.nextNull();
			}
        	break;
        case 25:
			if (jsonReader.peek() != JsonToken.NULL) {
				// The Language value is read by whatever adapter the given Gson instance has for
				// Language.
				this.destinationLanguage = gson.getAdapter(Language.class).read(jsonReader);
			} else {
				this.destinationLanguage = null;
				jsonReader.nextNull();
			}
        	break;
        case 33:
			if (jsonReader.peek() != JsonToken.NULL) {
				// The list type comes from the token class, so Gson builds a List<Question>. The
				// cast is unchecked.
				this.questionAnswers = (List<Question>) gson.getAdapter(new QRCodeDataquestionAnswersTypeToken()).read(jsonReader);
			} else {
				this.questionAnswers = null;
				jsonReader.nextNull();
			}
        	break;
        case 58:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.hotelId = jsonReader.nextString();
				} else {
					this.hotelId = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.hotelId = null;
				jsonReader.nextNull();
			}
        	break;
        case 74:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelLanguage = jsonReader.nextString();
				} else {
					this.firstHotelLanguage = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelLanguage = null;
				jsonReader.nextNull();
			}
        	break;
        case 130:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelGalleryFontColor = jsonReader.nextString();
				} else {
					this.firstHotelGalleryFontColor = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelGalleryFontColor = null;
				jsonReader.nextNull();
			}
        	break;
        case 132:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.hotelImage = jsonReader.nextString();
				} else {
					this.hotelImage = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.hotelImage = null;
				jsonReader.nextNull();
			}
        	break;
        case 154:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelImage = jsonReader.nextString();
				} else {
					this.firstHotelImage = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelImage = null;
				jsonReader.nextNull();
			}
        	break;
        case 202:
			if (jsonReader.peek() != JsonToken.NULL) {
				this.hotelLanguage = gson.getAdapter(Language.class).read(jsonReader);
			} else {
				this.hotelLanguage = null;
				jsonReader.nextNull();
			}
        	break;
        case 210:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.destinationName = jsonReader.nextString();
				} else {
					this.destinationName = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.destinationName = null;
				jsonReader.nextNull();
			}
        	break;
        case 230:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.hotelPassword = jsonReader.nextString();
				} else {
					this.hotelPassword = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.hotelPassword = null;
				jsonReader.nextNull();
			}
        	break;
        case 240:
			if (jsonReader.peek() != JsonToken.NULL) {
				this.downloadPartnerHistory = (List<DownloadPartnerInfo>) gson.getAdapter(new QRCodeDatadownloadPartnerHistoryTypeToken()).read(jsonReader);
			} else {
				this.downloadPartnerHistory = null;
				jsonReader.nextNull();
			}
        	break;
        case 256:
			if (jsonReader.peek() != JsonToken.NULL) {
				// The Boolean from the adapter is unboxed into the primitive. Unlike the String
				// fields, a JSON null below keeps the current value instead of clearing it.
				this.pushAllowed = gson.getAdapter(Boolean.class).read(jsonReader);
			} else {
				jsonReader.nextNull();
			}
        	break;
        case 275:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelStartpageViewType = jsonReader.nextString();
				} else {
					this.firstHotelStartpageViewType = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelStartpageViewType = null;
				jsonReader.nextNull();
			}
        	break;
        case 292:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelGradientBGColor = jsonReader.nextString();
				} else {
					this.firstHotelGradientBGColor = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelGradientBGColor = null;
				jsonReader.nextNull();
			}
        	break;
        case 303:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelId = jsonReader.nextString();
				} else {
					this.firstHotelId = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelId = null;
				jsonReader.nextNull();
			}
        	break;
        case 341:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelPassword = jsonReader.nextString();
				} else {
					this.firstHotelPassword = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelPassword = null;
				jsonReader.nextNull();
			}
        	break;
        case 349:
			if (jsonReader.peek() != JsonToken.NULL) {
							// nextInt accepts an integer number or a numeric string, such as "12"
							// giving 12. A value like 1.5 or 3000000000 throws
							// NumberFormatException, which is rewrapped so callers see Gson's
							// usual JsonSyntaxException.
							try {
					this.userStayId = jsonReader.nextInt();
				} catch (NumberFormatException e) {
					throw new JsonSyntaxException(e);
				}
			} else {
				// Only the null token is consumed, so userStayId keeps its previous value (0 on a
				// new instance).
				jsonReader.nextNull();
			}
        	break;
        case 396:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.firstHotelName = jsonReader.nextString();
				} else {
					this.firstHotelName = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.firstHotelName = null;
				jsonReader.nextNull();
			}
        	break;
        case 407:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.hotelDestinationId = jsonReader.nextString();
				} else {
					this.hotelDestinationId = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.hotelDestinationId = null;
				jsonReader.nextNull();
			}
        	break;
        case 416:
			if (jsonReader.peek() != JsonToken.NULL) {
				this.firstHotelPushAllowed = gson.getAdapter(Boolean.class).read(jsonReader);
			} else {
				jsonReader.nextNull();
			}
        	break;
        case 431:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.destinationPassword = jsonReader.nextString();
				} else {
					this.destinationPassword = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.destinationPassword = null;
				jsonReader.nextNull();
			}
        	break;
        case 540:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.hotelName = jsonReader.nextString();
				} else {
					this.hotelName = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.hotelName = null;
				jsonReader.nextNull();
			}
        	break;
        case 543:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.destinationImage = jsonReader.nextString();
				} else {
					this.destinationImage = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.destinationImage = null;
				jsonReader.nextNull();
			}
        	break;
        case 555:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.destinationId = jsonReader.nextString();
				} else {
					this.destinationId = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.destinationId = null;
				jsonReader.nextNull();
			}
        	break;
        case 573:
			if (jsonReader.peek() != JsonToken.NULL) {
			    				if (jsonReader.peek() != JsonToken.BOOLEAN) {
				    this.couchPassword = jsonReader.nextString();
				} else {
					this.couchPassword = Boolean.toString(jsonReader.nextBoolean());
				}
			} else {
			    this.couchPassword = null;
				jsonReader.nextNull();
			}
        	break;
        	// Unknown ids are skipped whole, including nested objects and arrays, so extra keys in
        	// the input do not stop the read.
        	default:
        		jsonReader.skipValue();
        	break;
        }
    }

    @Deprecated
	public String getCouchPassword() {
		return couchPassword;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public String getDestinationImage() {
		return destinationImage;
	}

	public Language getDestinationLanguage() {
		return destinationLanguage;
	}

	public String getDestinationName() {
		return destinationName;
	}

    public String getDestinationPassword() {
        return destinationPassword;
    }

    public List<DownloadPartnerInfo> getDownloadPartnerHistory() {
        return downloadPartnerHistory;
    }

    public String getFirstHotelDestinationId() {
        return firstHotelDestinationId;
    }

    public String getFirstHotelGalleryFontColor() {
        return firstHotelGalleryFontColor;
    }

    public String getFirstHotelGradientBGColor() {
        return firstHotelGradientBGColor;
    }

    public String getFirstHotelId() {
        return firstHotelId;
    }

	public String getFirstHotelImage() {
		return firstHotelImage;
	}

	public String getFirstHotelLanguage() {
		return firstHotelLanguage;
	}

	public String getFirstHotelName() {
		return firstHotelName;
	}

    public String getFirstHotelPassword() {
        return firstHotelPassword;
    }

    public String getFirstHotelStartpageViewType() {
        return firstHotelStartpageViewType;
    }

    public String getHotelDestinationId() {
        return hotelDestinationId;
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

	public String getHotelName() {
		return hotelName;
	}

    public String getHotelPassword() {
        return hotelPassword;
    }

    public String getHotelStartpageViewType() {
        return hotelStartpageViewType;
    }

	/**
	 * Returns false when the flag was never set or was read as JSON null.
	 */
	public boolean getPushAllowed() {
		return pushAllowed;
	}

    public List<Question> getQuestionAnswers() {
        // A missing list is replaced by a new empty list that is stored in the field. Items a
        // caller adds to it are therefore kept, and a later toJson writes an empty array instead
        // of null.
        if(questionAnswers==null){
            questionAnswers = new ArrayList<>();
        }
        return questionAnswers;
    }

    public int getUserStayId() {
        return userStayId;
    }

    public boolean isFirstHotelPushAllowed() {
        return firstHotelPushAllowed;
    }

    @Deprecated
	public void setCouchPassword(String couchPassword) {
		this.couchPassword = couchPassword;
	}

    /**
     * The caller's list is stored by reference, so later changes to that list appear in the next
     * toJson output.
     */
    public void setDownloadPartnerHistory(List<DownloadPartnerInfo> downloadPartnerHistory) {
        this.downloadPartnerHistory = downloadPartnerHistory;
    }

    public void setFirstHotelDestinationId(String firstHotelDestinationId) {
        this.firstHotelDestinationId = firstHotelDestinationId;
    }

    public void setFirstHotelGalleryFontColor(String firstHotelGalleryFontColor) {
        this.firstHotelGalleryFontColor = firstHotelGalleryFontColor;
    }

    public void setFirstHotelGradientBGColor(String firstHotelGradientBGColor) {
        this.firstHotelGradientBGColor = firstHotelGradientBGColor;
    }

    public void setFirstHotelId(String firstHotelId) {
        this.firstHotelId = firstHotelId;
    }

	public void setFirstHotelImage(String firstHotelImage) {
		this.firstHotelImage = firstHotelImage;
	}

	public void setFirstHotelLanguage(String firstHotelLanguage) {
		this.firstHotelLanguage = firstHotelLanguage;
	}

	public void setFirstHotelName(String firstHotelName) {
		this.firstHotelName = firstHotelName;
	}

    public void setFirstHotelPassword(String firstHotelPassword) {
        this.firstHotelPassword = firstHotelPassword;
    }

    public void setFirstHotelPushAllowed(boolean firstHotelPushAllowed) {
        this.firstHotelPushAllowed = firstHotelPushAllowed;
    }

    public void setFirstHotelStartpageViewType(String firstHotelStartpageViewType) {
        this.firstHotelStartpageViewType = firstHotelStartpageViewType;
    }

    public void setHotelDestinationId(String hotelDestinationId) {
        this.hotelDestinationId = hotelDestinationId;
    }

    public void setPushAllowed(boolean pushAllowed) {
		this.pushAllowed = pushAllowed;
	}

    /**
     * Passing null is accepted, and the next call to getQuestionAnswers replaces it with an empty
     * list.
     */
    public void setQuestionAnswers(List<Question> questionAnswers) {
        this.questionAnswers = questionAnswers;
    }

    public void setUserStayId(int userStayId) {
        this.userStayId = userStayId;
    }

	/**
	 * beginObject and endObject must wrap toJsonBody, because toJsonBody writes only names and
	 * values and assumes an object is already open.
	 */
	public void toJson(Gson gson, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
		jsonWriter.beginObject();
		toJsonBody(gson, jsonWriter, optimizedJsonWriter);
		jsonWriter.endObject();
	}

	protected void toJsonBody(Gson gson, JsonWriter jsonWriter, IndexWriter optimizedJsonWriter) throws IOException {
        // a field is skipped only when it refers back to this object
        if ((Object) this != destinationId) {
			optimizedJsonWriter.writeName(jsonWriter, 555);
			jsonWriter.value(destinationId);
        }
        if ((Object) this != destinationName) {
			optimizedJsonWriter.writeName(jsonWriter, 210);
			jsonWriter.value(destinationName);
        }
        if ((Object) this != destinationPassword) {
			optimizedJsonWriter.writeName(jsonWriter, 431);
			jsonWriter.value(destinationPassword);
        }
        if ((Object) this != destinationImage) {
			optimizedJsonWriter.writeName(jsonWriter, 543);
			jsonWriter.value(destinationImage);
        }
        if ((Object) this != hotelId) {
			optimizedJsonWriter.writeName(jsonWriter, 58);
			jsonWriter.value(hotelId);
        }
        if ((Object) this != hotelName) {
			optimizedJsonWriter.writeName(jsonWriter, 540);
			jsonWriter.value(hotelName);
        }
        if ((Object) this != hotelPassword) {
			optimizedJsonWriter.writeName(jsonWriter, 230);
			jsonWriter.value(hotelPassword);
        }
        if ((Object) this != hotelImage) {
			optimizedJsonWriter.writeName(jsonWriter, 132);
			jsonWriter.value(hotelImage);
        }
        if ((Object) this != hotelStartpageViewType) {
			optimizedJsonWriter.writeName(jsonWriter, 1);
			jsonWriter.value(hotelStartpageViewType);
        }
        if ((Object) this != hotelDestinationId) {
			optimizedJsonWriter.writeName(jsonWriter, 407);
			jsonWriter.value(hotelDestinationId);
        }
        {
			// Primitive fields have no guard, so pushAllowed is written every time, as false when
			// it was never set.
			optimizedJsonWriter.writeName(jsonWriter, 256);
			jsonWriter.value(pushAllowed);
        }
        if ((Object) this != firstHotelId) {
			optimizedJsonWriter.writeName(jsonWriter, 303);
			jsonWriter.value(firstHotelId);
        }
        if ((Object) this != firstHotelName) {
			optimizedJsonWriter.writeName(jsonWriter, 396);
			jsonWriter.value(firstHotelName);
        }
        if ((Object) this != firstHotelImage) {
			optimizedJsonWriter.writeName(jsonWriter, 154);
			jsonWriter.value(firstHotelImage);
        }
        if ((Object) this != firstHotelLanguage) {
			optimizedJsonWriter.writeName(jsonWriter, 74);
			jsonWriter.value(firstHotelLanguage);
        }
        if ((Object) this != firstHotelGalleryFontColor) {
			optimizedJsonWriter.writeName(jsonWriter, 130);
			jsonWriter.value(firstHotelGalleryFontColor);
        }
        if ((Object) this != firstHotelGradientBGColor) {
			optimizedJsonWriter.writeName(jsonWriter, 292);
			jsonWriter.value(firstHotelGradientBGColor);
        }
        if ((Object) this != firstHotelStartpageViewType) {
			optimizedJsonWriter.writeName(jsonWriter, 275);
			jsonWriter.value(firstHotelStartpageViewType);
        }
        if ((Object) this != firstHotelDestinationId) {
			optimizedJsonWriter.writeName(jsonWriter, 24);
			jsonWriter.value(firstHotelDestinationId);
        }
        if ((Object) this != firstHotelPassword) {
			optimizedJsonWriter.writeName(jsonWriter, 341);
			jsonWriter.value(firstHotelPassword);
        }
        {
			optimizedJsonWriter.writeName(jsonWriter, 416);
			jsonWriter.value(firstHotelPushAllowed);
        }
        // The adapter is chosen by AdapterLookup from the list token and the current value. A null
        // list is handed to that adapter unchanged.
        if (this != downloadPartnerHistory) {
			optimizedJsonWriter.writeName(jsonWriter, 240);
			QRCodeDatadownloadPartnerHistoryTypeToken token = new QRCodeDatadownloadPartnerHistoryTypeToken();
			TypeAdapter<List<DownloadPartnerInfo>> adapter = (TypeAdapter<List<DownloadPartnerInfo>>) AdapterLookup.adapterFor(gson, token, downloadPartnerHistory);
			adapter.write(jsonWriter, downloadPartnerHistory);
        }
        if (this != questionAnswers) {
			optimizedJsonWriter.writeName(jsonWriter, 33);
			QRCodeDataquestionAnswersTypeToken token = new QRCodeDataquestionAnswersTypeToken();
			TypeAdapter<List<Question>> adapter = (TypeAdapter<List<Question>>) AdapterLookup.adapterFor(gson, token, questionAnswers);
			adapter.write(jsonWriter, questionAnswers);
        }
        if ((Object) this != couchPassword) {
			optimizedJsonWriter.writeName(jsonWriter, 573);
			jsonWriter.value(couchPassword);
        }
        if ((Object) this != hotelLanguage) {
			optimizedJsonWriter.writeName(jsonWriter, 202);
			// The Language adapter is likewise looked up with the field value, and a null value is
			// passed to it as is.
			TypeAdapter<Language> adapter = (TypeAdapter<Language>) AdapterLookup.adapterFor(gson, Language.class, hotelLanguage);
			adapter.write(jsonWriter, hotelLanguage);
        }
        if ((Object) this != destinationLanguage) {
			optimizedJsonWriter.writeName(jsonWriter, 25);
			TypeAdapter<Language> adapter = (TypeAdapter<Language>) AdapterLookup.adapterFor(gson, Language.class, destinationLanguage);
			adapter.write(jsonWriter, destinationLanguage);
        }
		{
			// Written last and boxed with Integer.valueOf for the Number overload. Its value is 0
			// when it was never set or read.
			optimizedJsonWriter.writeName(jsonWriter, 349);
			jsonWriter.value(Integer.valueOf(userStayId));
		}
	}

	@Override
	public String toString() {
		// Only eleven fields are listed. The first-hotel fields, hotelPassword,
		// destinationPassword, pushAllowed, hotelDestinationId and both lists are left out.
		return "hotelId = " + hotelId 
			+ ", hotelName = " + hotelName
			+ ", hotelImage = " + hotelImage
			+ ", hotelStartpageViewType = " + hotelStartpageViewType
			+ ", destinationId = " + destinationId
			+ ", destinationName = " + destinationName
			+ ", hotelLanguage = " + hotelLanguage
			+ ", destinationLanguage = " + destinationLanguage
			+ ", destinationImage = " + destinationImage
			+ ", couchPassword = " + couchPassword
			+ ", userStayId = " + userStayId;
	}

	/**
	 * Besides copying the twelve arguments, this sets fixed values for the first-hotel font color
	 * (white), gradient color (grey) and password. All other first-hotel fields, both push flags,
	 * hotelDestinationId, userStayId and both lists keep their defaults.
	 */
	public QRCodeData(String hotelId, String hotelName, String hotelPassword, Language hotelLanguage, String hotelImage, String hotelStartpageViewType,
                      String destinationId, String destinationName, String destinationPassword, Language destinationLanguage, String destinationImage, String couchPassword) {
		this.firstHotelGalleryFontColor = "#FFFFFF";
		this.firstHotelGradientBGColor = "#808080";
		this.firstHotelPassword = "012";
		this.hotelId = hotelId;
		this.hotelName = hotelName;
        this.destinationId = destinationId;
		this.destinationName = destinationName;
        this.hotelLanguage = hotelLanguage;
        this.destinationLanguage = destinationLanguage;
        this.destinationPassword = destinationPassword;
        this.hotelPassword = hotelPassword;
        this.hotelImage = hotelImage;
        this.hotelStartpageViewType = hotelStartpageViewType;
        this.destinationImage = destinationImage;
		this.couchPassword = couchPassword;
	}

}
