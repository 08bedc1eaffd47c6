/*
 * Mutable holder for one membership link: which user belongs to which room in which hotel, when
 * the user was added, and a room private key string. It carries ids only, not ChatUser or ChatRoom
 * objects, so the code that reads it must look those up itself.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatRoomUser {

	/**
	 * Null until set; no default date is filled in, unlike the date getters of ChatUser.
	 */
	private Date dateAdded;
	private String hotelId;
	private String roomId;
	/**
	 * Held as plain text, and toString also prints it in full.
	 */
	private String roomPrivateKey;
	private String userId;

	public ChatRoomUser dateAdded(Date dateAdded) {
		setDateAdded(dateAdded);
		return this;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomPrivateKey() {
		return roomPrivateKey;
	}

	public String getUserId() {
		return userId;
	}

	public ChatRoomUser hotelId(String hotelId) {
		setHotelId(hotelId);
		return this;
	}

	public ChatRoomUser roomId(String roomId) {
		setRoomId(roomId);
		return this;
	}

	public ChatRoomUser roomPrivateKey(String roomPrivateKey) {
		setRoomPrivateKey(roomPrivateKey);
		return this;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRoomPrivateKey(String roomPrivateKey) {
		this.roomPrivateKey = roomPrivateKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "ChatRoomUser [roomId=" + roomId + ", userId=" + userId + ", hotelId=" + hotelId + ", dateAdded=" + dateAdded + ", roomPrivateKey=" + roomPrivateKey + "]";
	}

	public ChatRoomUser userId(String userId) {
		setUserId(userId);
		return this;
	}
}
