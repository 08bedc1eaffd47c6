/*
 * Mutable holder for one chat message, tying content of a given TYPE to a room, a hotel and a
 * sender, with creation and receipt dates, a duration and a sent flag. Each chaining method calls
 * the matching setter and returns this, so a message can be built in one expression, such as new
 * ChatMessage().id(...).roomId(...).type(TYPE.TEXT).
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatMessage {

	// ~ ----------------------------------------------------------------- TYPE

	public enum TYPE {
		TEXT, IMAGE, AUDIO, VIDEO
	}

	private String content;
	private Date dateCreated;
	private Date dateReceived;
	/**
	 * This is a primitive, so an unset duration reads as 0 rather than null.
	 */
	private int duration;
	private String hotelId;
	private String id;
	private String roomId;
	/**
	 * Starts false; unlike the other fields it has no chaining method and is changed only through
	 * setSent.
	 */
	private boolean sent;
	private String senderId;
	private TYPE type;

	public ChatMessage content(String content) {
		setContent(content);
		return this;
	}

	public ChatMessage dateCreated(Date dateCreated) {
		setDateCreated(dateCreated);
		return this;
	}

	public ChatMessage dateReceived(Date dateReceived) {
		setDateReceived(dateReceived);
		return this;
	}

	public ChatMessage duration(int duration) {
		setDuration(duration);
		return this;
	}

	public String getContent() {
		return content;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateReceived() {
		return dateReceived;
	}

	public int getDuration() {
		return duration;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getSenderId() {
		return senderId;
	}

	public TYPE getType() {
		return type;
	}

	public ChatMessage hotelId(String hotelId) {
		setHotelId(hotelId);
		return this;
	}

	public ChatMessage id(String id) {
		setId(id);
		return this;
	}

	public boolean isSent() {
		return sent;
	}

	public ChatMessage roomId(String roomId) {
		setRoomId(roomId);
		return this;
	}

	public ChatMessage senderId(String senderId) {
		setSenderId(senderId);
		return this;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateReceived(Date dateReceived) {
		this.dateReceived = dateReceived;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	/**
	 * Builds a one-line debug string from the fields; hotelId is not among them, so two messages
	 * that differ only in hotel print alike.
	 */
	@Override
	public String toString() {
		return "ChatMessage [id=" + id + ", dateCreated=" + dateCreated + ", dateReceived=" + dateReceived + ", content=" + content + ", type=" + type + ", duration=" + duration + ", roomId=" + roomId + ", senderId=" + senderId + ", sent=" + sent + "]";
	}

	public ChatMessage type(TYPE type) {
		setType(type);
		return this;
	}

}
