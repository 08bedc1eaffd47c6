/*
 * Container that gathers users, messages, rooms, room memberships and hotels into one object,
 * alongside a long from value. Each list is created empty on first access through its getter, and
 * each add method goes through that getter, so adding never meets a null list, even on a fresh
 * package.
 */
package com.cyrotia.model.chat;

import java.util.ArrayList;
import java.util.List;

public class ChatPackage {

	private long from;
	private List<ChatHotel> hotels;
	private List<ChatMessage> messages;
	private List<ChatRoomUser> roomUsers;
	private List<ChatRoom> rooms;
	private List<ChatUser> users;

	public void addHotel(ChatHotel hotel) {
		getHotels().add(hotel);
	}

	public void addMessage(ChatMessage message) {
		getMessages().add(message);
	}

	public void addRoom(ChatRoom room) {
		getRooms().add(room);
	}

	public void addRoomUser(ChatRoomUser roomUser) {
		getRoomUsers().add(roomUser);
	}

	public void addUser(ChatUser user) {
		getUsers().add(user);
	}

	public long getFrom() {
		return from;
	}

	public List<ChatHotel> getHotels() {
		if (hotels == null) {
			hotels = new ArrayList<>();
		}
		return hotels;
	}

	public List<ChatMessage> getMessages() {
		if (messages == null) {
			messages = new ArrayList<>();
		}
		return messages;
	}

	public List<ChatRoomUser> getRoomUsers() {
		if (roomUsers == null) {
			roomUsers = new ArrayList<>();
		}
		return roomUsers;
	}

	public List<ChatRoom> getRooms() {
		if (rooms == null) {
			rooms = new ArrayList<>();
		}
		return rooms;
	}

	public List<ChatUser> getUsers() {
		if (users == null) {
			users = new ArrayList<>();
		}
		return users;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	/**
	 * Passing null here only clears the field; the next getter or add call replaces it with a new
	 * empty list, dropping nothing that was added before the null was set.
	 */
	public void setHotels(List<ChatHotel> hotels) {
		this.hotels = hotels;
	}

	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	public void setRoomUsers(List<ChatRoomUser> roomUsers) {
		this.roomUsers = roomUsers;
	}

	public void setRooms(List<ChatRoom> rooms) {
		this.rooms = rooms;
	}

	public void setUsers(List<ChatUser> users) {
		this.users = users;
	}

	/**
	 * Reads the fields directly rather than through the getters, so a list that was never touched
	 * prints as null, not as [].
	 */
	@Override
	public String toString() {
		return "ChatPackage [from=" + from + ", users=" + users + ", messages=" + messages + ", rooms=" + rooms + ", roomUsers=" + roomUsers + ", hotels=" + hotels + "]";
	}

}
