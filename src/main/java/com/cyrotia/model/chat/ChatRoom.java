/*
 * Mutable holder for a chat room: its id, name and optional custom name, creation date, general
 * flag, owner, hotel and public key. Chaining methods call the matching setter and return this.
 * customName is the one field with no chaining method, so it is set only through setCustomName.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatRoom {

	/**
	 * Null unless set; nothing here falls back to name when it is missing.
	 */
	private String customName;
	private Date dateCreated;
	/**
	 * This is a primitive, so a room reads as not general until it is set to true.
	 */
	private boolean general;
	private String hotelId;
	private String id;
	private String name;
	private String ownerId;
	/**
	 * Kept as a plain string; this class neither checks nor converts its content.
	 */
	private String publicKey;

	public ChatRoom dateCreated(Date dateCreated) {
		setDateCreated(dateCreated);
		return this;
	}

	public ChatRoom general(boolean general) {
		setGeneral(general);
		return this;
	}

	public String getCustomName() {
		return customName;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public ChatRoom hotelId(String hotelId) {
		setHotelId(hotelId);
		return this;
	}

	public ChatRoom id(String id) {
		setId(id);
		return this;
	}

	public boolean isGeneral() {
		return general;
	}

	public ChatRoom name(String name) {
		setName(name);
		return this;
	}

	public ChatRoom ownerId(String ownerId) {
		setOwnerId(ownerId);
		return this;
	}

	public ChatRoom publicKey(String publicKey) {
		setPublicKey(publicKey);
		return this;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Prints every field, publicKey included, in a fixed order that starts with id and name.
	 */
	@Override
	public String toString() {
		return "ChatRoom [id=" + id + ", name=" + name + ", customName=" + customName + ", general=" + general + ", dateCreated=" + dateCreated + ", ownerId=" + ownerId + ", hotelId=" + hotelId + ", publicKey=" + publicKey + "]";
	}
}
