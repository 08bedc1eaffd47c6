package com.cyrotia.model;

import java.util.List;

/**
 * A push notification of a hotel or other owner, as the notifications service sends it.
 */
public class Notification {

	private String id;
	private String ownerId;
	private String ownerInfo;
	private String title;
	private String description;
	private long updated;
	private List<String> imageUrls;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerInfo() {
		return ownerInfo;
	}

	public void setOwnerInfo(String ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}
}
