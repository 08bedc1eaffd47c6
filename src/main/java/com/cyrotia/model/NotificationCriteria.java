package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for the notifications newer than a time, in a language, of one owner or of several.
 */
public class NotificationCriteria {

	private long timestampFrom;
	private String language;
	private String ownerId;
	private List<String> ownerIds = new ArrayList<String>();

	public void setTimestampFrom(long timestampFrom) {
		this.timestampFrom = timestampFrom;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public List<String> getOwnerIds() {
		return ownerIds;
	}
}
