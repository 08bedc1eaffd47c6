/*
 * Mutable holder for one chat user: id, nick names, first, last and company name, a public key, a
 * me flag, and created and updated dates. Chaining methods call the setters and return this;
 * customNickName has no chaining method. The two date getters fill a missing date with the current
 * time on first read and keep it, so reading has a side effect.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatUser {

	private String companyName;
	private String customNickName;
	private Date dateCreated;
	private Date dateUpdated;
	private String firstName;
	private String id;
	private String lastName;
	/**
	 * Primitive flag, false until me(true) or setMe(true) is called.
	 */
	private boolean me;
	private String nickName;
	private String publicKey;

	public ChatUser companyName(String companyName) {
		setCompanyName(companyName);
		return this;
	}

	public ChatUser dateCreated(Date dateCreated) {
		setDateCreated(dateCreated);
		return this;
	}

	public ChatUser dateUpdated(Date dateUpdated) {
		setDateUpdated(dateUpdated);
		return this;
	}

	public ChatUser firstName(String firstName) {
		setFirstName(firstName);
		return this;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCustomNickName() {
		return customNickName;
	}

	/**
	 * Stamps the date lazily: if dateCreated is null, the first call stores new Date(), and later
	 * calls return that same instance. So two reads a second apart give equal values.
	 */
	public Date getDateCreated() {
		if (dateCreated == null) {
			dateCreated = new Date();
		}
		return dateCreated;
	}

	/**
	 * The same rule as getDateCreated, applied separately, so dates stamped by two separate first
	 * reads can differ by the time between those calls.
	 */
	public Date getDateUpdated() {
		if (dateUpdated == null) {
			dateUpdated = new Date();
		}
		return dateUpdated;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public ChatUser id(String id) {
		setId(id);
		return this;
	}

	public boolean isMe() {
		return me;
	}

	public ChatUser lastName(String lastName) {
		setLastName(lastName);
		return this;
	}

	public ChatUser me(boolean me) {
		setMe(me);
		return this;
	}

	public ChatUser nickName(String nickName) {
		setNickName(nickName);
		return this;
	}

	public ChatUser publicKey(String publicKey) {
		setPublicKey(publicKey);
		return this;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCustomNickName(String customNickName) {
		this.customNickName = customNickName;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Reads the date fields directly, so a user whose dates were never read or set prints
	 * dateCreated=null, although getDateCreated would return a value.
	 */
	@Override
	public String toString() {
		return "ChatUser [id=" + id + ", nickName=" + nickName + ", customNickName=" + customNickName + ", dateCreated=" + dateCreated + ", dateUpdated=" + dateUpdated + ", me=" + me + ", publicKey=" + publicKey + ", firstName=" + firstName + ", lastName=" + lastName + ", companyName=" + companyName + "]";
	}
}
