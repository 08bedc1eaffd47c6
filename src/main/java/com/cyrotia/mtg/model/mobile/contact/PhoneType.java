package com.cyrotia.mtg.model.mobile.contact;

/**
 * Kind of a contact's phone number.
 */
public enum PhoneType {
	support,
	sales,
	mobile,
	fax,
	office,
}
