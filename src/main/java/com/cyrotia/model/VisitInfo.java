/*
 * Plain record of a visit: a random id, a timestamp, a partner id, an event name, a table name and
 * the list of visitors.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VisitInfo {

	String eventName;

	/**
	 * Every instance gets a fresh random UUID string when it is constructed, through either
	 * constructor, until setId replaces it.
	 */
	String id = UUID.randomUUID().toString();

	String partnerId;

	String table;

	long timestamp;

	/**
	 * Starts as an empty list. The three-argument constructor replaces it with the given list
	 * object itself, which may be null.
	 */
	List<Visitor> visitors = new ArrayList<Visitor>();

	public VisitInfo() {
	}

	public VisitInfo(long timestamp, String partnerId, List<Visitor> visitors) {
		super();
		this.timestamp = timestamp;

		this.partnerId = partnerId;
		this.visitors = visitors;
	}

	public String getEventName() {
		return eventName;
	}

	public String getId() {
		return id;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getTable() {
		return table;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVisitors(List<Visitor> visitors) {
		this.visitors = visitors;
	}

}
