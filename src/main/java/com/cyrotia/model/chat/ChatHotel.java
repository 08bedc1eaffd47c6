/*
 * Plain mutable holder for a chat hotel record: an id, a name, an allowed flag and a last date.
 * Each field can be set through its setter or through a chaining method that calls that setter and
 * returns the same object.
 */
package com.cyrotia.model.chat;

import java.util.Date;

public class ChatHotel {

	private String id;
	private String name;
	private boolean allowed;
	private Date lastDate;

	/**
	 * This can only switch the flag on; clearing it needs setAllowed(false).
	 */
	public ChatHotel allowed() {
		setAllowed(true);
		return this;
	}

	public String getId() {
		return id;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public String getName() {
		return name;
	}

	public ChatHotel id(String id) {
		setId(id);
		return this;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public ChatHotel lastDate(Date lastDate) {
		setLastDate(lastDate);
		return this;
	}

	public ChatHotel name(String name) {
		setName(name);
		return this;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "ChatHotel [id=" + id + ", name=" + name + ", allowed=" + allowed + ", lastDate=" + lastDate + "]";
	}
}
