/*
 * Holds a contact record for a parent item, identified by a parent id and a PRN_TYPE. The record
 * carries address lines, phones, wifi entries, a named person, a company, social network links and
 * a SyncStatus that starts as New. Besides plain getters and setters, it turns itself into a
 * compact JSON form in which each property name is a numeric id. toJson opens an object and
 * toJsonBody writes the properties through an IndexWriter; fromJson walks an object, resolves each
 * name to an id with a FieldIdReader and hands it to fromJsonField. Nested values such as
 * MlString, the lists, the map and the enums go through Gson adapters looked up by class or
 * TypeToken, so the writer and the reader must agree on the same ids.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.model.MlString;
import com.cyrotia.model.SyncStatus;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Contact
{
	/**
	 * Kind of the parent this contact belongs to. OptimizedContact$PRN_TYPETypeAdapter writes each
	 * constant as a numeric value id rather than its name, so a constant added here without an id
	 * in that adapter is written as -1 and read back as null.
	 */
	public enum PRN_TYPE
	{
		htl, buz, usr, prt, poi, contract
	}

	/**
	 * Phrase-path keys for the labels of the address, phone, fax, email and web entries; the JSON
	 * methods below do not use them.
	 */
	public static final String	ADDRESS_TITLE_KEY		= "/phrases/contact/street";

	public static final String	MOBILE_PHONE_TITLE_KEY	= "/phrases/contact/phone/mobile";

	public static final String	OFFICE_PHONE_TITLE_KEY	= "/phrases/contact/phone/office";

	public static final String	FAX_TITLE_KEY			= "/phrases/contact/phone/fax";

	public static final String	EMAIL_TITLE_KEY			= "/phrases/common/email";

	public static final String	WEBSITE_TITLE_KEY		= "/phrases/common/web";

	private String				id;

	private String				parentId;

	private PRN_TYPE			parentType;

	/**
	 * Defaults to New, and fromJson keeps that default when the input has no status property. A
	 * JSON null for status (id 188) sets it to null, so callers cannot count on a non-null status
	 * after reading.
	 */
	private SyncStatus			status					= SyncStatus.New;

	private String				destinationId;

	private String				city;

	/**
	 * The plain street and the MlString street are separate properties, written and read under
	 * their own ids, 464 and 595; setting one does not change the other.
	 */
	private MlString			streetMl;
	private String				street;

	private String				postCode;

	private String				email;

	private String				web;

	/**
	 * May be null after a setter call or after reading a JSON null. getPhones replaces null with
	 * an empty list, so calling it before serializing changes what is written from null to an
	 * empty array.
	 */
	private List<Phone>			phones;

	private List<Wifi>			wifis;

	private String				personTitle;

	private String				personFirstName;

	private String				personLastName;

	/**
	 * When the getter creates the map it is a TreeMap, so its keys stay sorted. A map passed to
	 * the setter or read from JSON keeps whatever order its own type gives.
	 */
	private Map<String, String>	socialNetworks;

	private String				company;

	/** city, street, postCode, email, web, phones, socialNetworks */
	@Override
	public String toString()
	{
		// Leaves out the ids, parent, person names, company, wifis and status. String
		// concatenation prints null fields as "null", and the list and map print through their own
		// toString.
		return
			"city: " + city
				+ ", street: " + street
				+ ", postCode: " + postCode
				+ ", email: " + email
				+ ", web: " + web
				+ ", phones: " + phones
				+ ", socialNetworks: " + socialNetworks;
	}

	public String getCity()
	{
		return city;
	}

	public String getCompany()
	{
		return company;
	}

	public String getDestinationId()
	{
		return destinationId;
	}

	public String getEmail()
	{
		return email;
	}

	public String getId()
	{
		return id;
	}

	public String getParentId()
	{
		return parentId;
	}

	public PRN_TYPE getParentType()
	{
		return parentType;
	}

	public String getPersonFirstName()
	{
		return personFirstName;
	}

	public String getPersonLastName()
	{
		return personLastName;
	}

	public String getPersonTitle()
	{
		return personTitle;
	}

	/**
	 * Never returns null: a missing list is replaced once by an empty ArrayList, so items added to
	 * the result stay on this contact.
	 */
	public List<Phone> getPhones()
	{
		if (phones == null)
			phones = new ArrayList<Phone>();

		return phones;
	}

	public String getPostCode()
	{
		return postCode;
	}

	/**
	 * Same lazy creation as getPhones, so the result is never null and changes to it are kept.
	 */
	public Map<String, String> getSocialNetworks()
	{
		if (socialNetworks == null)
			socialNetworks = new TreeMap<String, String>();

		return socialNetworks;
	}

	public SyncStatus getStatus()
	{
		return status;
	}

	public String getStreet()
	{
		return street;
	}

	public MlString getStreetMl()
	{
		return streetMl;
	}

	public String getWeb()
	{
		return web;
	}

	/**
	 * Same lazy creation as getPhones, so the result is never null and changes to it are kept.
	 */
	public List<Wifi> getWifis()
	{
		if (wifis == null)
			wifis = new ArrayList<Wifi>();

		return wifis;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public void setDestinationId(String _destinationId)
	{
		destinationId = _destinationId;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public void setParentType(PRN_TYPE parentType)
	{
		this.parentType = parentType;
	}

	public void setPersonFirstName(String personFirstName)
	{
		this.personFirstName = personFirstName;
	}

	public void setPersonLastName(String personLastName)
	{
		this.personLastName = personLastName;
	}

	public void setPersonTitle(String personTitle)
	{
		this.personTitle = personTitle;
	}

	public void setPhones(List<Phone> phones)
	{
		this.phones = phones;
	}

	public void setPostCode(String postCode)
	{
		this.postCode = postCode;
	}

	public void setSocialNetworks(Map<String, String> socialNetworks)
	{
		this.socialNetworks = socialNetworks;
	}

	public void setStatus(SyncStatus status)
	{
		this.status = status;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public void setStreetMl(MlString streetMl)
	{
		this.streetMl = streetMl;
	}

	public void setWeb(String web)
	{
		this.web = web;
	}

	public void setWifis(List<Wifi> wifis)
	{
		this.wifis = wifis;
	}

	// BEGIN Optimized code.

	public void toJson(Gson gson, JsonWriter writer, IndexWriter index)
		throws IOException
	{
		writer.beginObject();

		toJsonBody(gson, writer, index);

		writer.endObject();
	}

	/**
	 * Writes every property in a fixed order, each preceded by index.writeName with its numeric
	 * id; for example id goes under 164 and company under 127. These ids must match the cases in
	 * fromJsonField, which accepts the properties in any order.
	 */
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter index)
		throws IOException
	{
		if ((Object) this != id)
		{
			index.writeName(writer, 164);
			writer.value(id);
		}

		if ((Object) this != destinationId)
		{
			index.writeName(writer, 555);
			writer.value(destinationId);
		}

		if ((Object) this != city)
		{
			index.writeName(writer, 193);
			writer.value(city);
		}

		if ((Object) this != street)
		{
			index.writeName(writer, 464);
			writer.value(street);
		}

		if ((Object) this != streetMl)
		{
			index.writeName(writer, 595);
			// MlString is written through the adapter AdapterLookup picks for that class and
			// value, not as a plain string.
			AdapterLookup.adapterFor(gson, MlString.class, streetMl).write(writer, streetMl);
		}

		if ((Object) this != postCode)
		{
			index.writeName(writer, 588);
			writer.value(postCode);
		}

		if ((Object) this != email)
		{
			index.writeName(writer, 388);
			writer.value(email);
		}

		if ((Object) this != web)
		{
			index.writeName(writer, 530);
			writer.value(web);
		}

		if (this != phones)
		{
			index.writeName(writer, 296);
			// The TypeToken keeps the element type, so the adapter handles List<Phone> rather than
			// a raw list. A new token instance is built on each call.
			AdapterLookup.adapterFor(gson, new ContactphonesTypeToken(), phones).write(writer, phones);
		}

		if (this != wifis)
		{
			index.writeName(writer, 191);
			AdapterLookup.adapterFor(gson, new ContactwifisTypeToken(), wifis).write(writer, wifis);
		}

		if ((Object) this != parentId)
		{
			index.writeName(writer, 226);
			writer.value(parentId);
		}

		if ((Object) this != parentType)
		{
			index.writeName(writer, 395);
			// The enum is written through the adapter looked up for PRN_TYPE, which turns the
			// constant into a numeric value id rather than its name.
			AdapterLookup.adapterFor(gson, PRN_TYPE.class, parentType).write(writer, parentType);
		}

		if ((Object) this != personTitle)
		{
			index.writeName(writer, 331);
			writer.value(personTitle);
		}

		if ((Object) this != personFirstName)
		{
			index.writeName(writer, 37);
			writer.value(personFirstName);
		}

		if ((Object) this != personLastName)
		{
			index.writeName(writer, 15);
			writer.value(personLastName);
		}

		if (this != socialNetworks)
		{
			index.writeName(writer, 213);
			AdapterLookup.adapterFor(gson, new ContactsocialNetworksTypeToken(), socialNetworks).write(
				writer, socialNetworks);
		}

		if ((Object) this != company)
		{
			index.writeName(writer, 127);
			writer.value(company);
		}

		if ((Object) this != status)
		{
			index.writeName(writer, 188);
			AdapterLookup.adapterFor(gson, SyncStatus.class, status).write(writer, status);
		}
	}

	/**
	 * Reads exactly one JSON object, dispatching each property by the int that selectName returns.
	 * Properties absent from the input leave the current field values as they were.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader optimizedReader)
		throws IOException
	{
		reader.beginObject();

		while (reader.hasNext())
			fromJsonField(gson, reader, optimizedReader.selectName(reader));
		reader.endObject();
	}

	protected void fromJsonField(Gson gson, JsonReader reader, int id)
		throws IOException
	{
		// Peeked once before the switch. In each case a JSON null clears the matching field, and
		// it must still be consumed with nextNull so the reader moves on to the next name.
		final boolean has_value = (reader.peek() != JsonToken.NULL);

		switch (id)
		{
			case 164:
				if (has_value)
				{
					// String fields take the token as text. JsonReader.nextString also accepts
					// numbers, and a boolean is stored as its text, so a property with id 164
					// holding true sets this.id to "true".
					if (reader.peek() != JsonToken.BOOLEAN)
						this.id = reader.nextString();
					else
						this.id = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.id = null;
					reader.nextNull();
				}
				return;

			case 555:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.destinationId = reader.nextString();
					else
						this.destinationId = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.destinationId = null;
					reader.nextNull();
				}
				return;

			case 193:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.city = reader.nextString();
					else
						this.city = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.city = null;
					reader.nextNull();
				}
				return;

			case 464:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.street = reader.nextString();
					else
						this.street = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.street = null;
					reader.nextNull();
				}
				return;

			case 595:
				// Reading uses the adapter that Gson has registered for MlString, while writing
				// goes through AdapterLookup.
				if (has_value)
					this.streetMl = gson.getAdapter(MlString.class).read(reader);
				else
				{
					this.streetMl = null;
					reader.nextNull();
				}
				return;

			case 588:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.postCode = reader.nextString();
					else
						this.postCode = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.postCode = null;
					reader.nextNull();
				}
				return;

			case 388:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.email = reader.nextString();
					else
						this.email = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.email = null;
					reader.nextNull();
				}
				return;

			case 530:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.web = reader.nextString();
					else
						this.web = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.web = null;
					reader.nextNull();
				}
				return;

			case 296:
				// The cast is unchecked; the list type comes only from the TypeToken's adapter.
				if (has_value)
					this.phones =
						(List<Phone>) gson.getAdapter(new ContactphonesTypeToken()).read(
							reader);
				else
				{
					this.phones = null;
					reader.nextNull();
				}
				return;

			case 191:
				if (has_value)
					this.wifis =
						(List<Wifi>) gson.getAdapter(new ContactwifisTypeToken()).read(
							reader);
				else
				{
					this.wifis = null;
					reader.nextNull();
				}
				return;

			case 226:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.parentId = reader.nextString();
					else
						this.parentId = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.parentId = null;
					reader.nextNull();
				}
				return;

			case 395:
				// Decoded by whatever adapter Gson has for PRN_TYPE. With
				// OptimizedContact$PRN_TYPETypeAdapter, an unknown value id gives null rather than
				// an error.
				if (has_value)
					this.parentType = gson.getAdapter(PRN_TYPE.class).read(reader);
				else
				{
					this.parentType = null;
					reader.nextNull();
				}
				return;

			case 331:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.personTitle = reader.nextString();
					else
						this.personTitle = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.personTitle = null;
					reader.nextNull();
				}
				return;

			case 37:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.personFirstName = reader.nextString();
					else
						this.personFirstName = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.personFirstName = null;
					reader.nextNull();
				}
				return;

			case 15:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.personLastName = reader.nextString();
					else
						this.personLastName = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.personLastName = null;
					reader.nextNull();
				}
				return;

			case 213:
				if (has_value)
					this.socialNetworks =
						(Map<String, String>) gson.getAdapter(
							new ContactsocialNetworksTypeToken()).read(reader);
				else
				{
					this.socialNetworks = null;
					reader.nextNull();
				}
				return;

			case 127:
				if (has_value)
				{
					if (reader.peek() != JsonToken.BOOLEAN)
						this.company = reader.nextString();
					else
						this.company = Boolean.toString(reader.nextBoolean());
				}
				else
				{
					this.company = null;
					reader.nextNull();
				}
				return;

			case 188:
				if (has_value)
					this.status = gson.getAdapter(SyncStatus.class).read(reader);
				else
				{
					this.status = null;
					reader.nextNull();
				}
				return;

			// known field ids that this class does not store
			case 17:
			case 52:
			case 62:
			case 70:
			case 300:
			case 375:
			default:
				// Skips the whole value, nested objects and arrays included, so input carrying ids
				// this class does not handle still parses.
				reader.skipValue();
				return;
		}
	}

	// END Optimized code.
}
