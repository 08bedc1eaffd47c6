package com.cyrotia.audioguide.data.couch.data;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A photo, video or voice note the user took, with when, where and on which device.
 */
public class Comment {

	public enum CommentMimeType {
		PHOTO, VIDEO, AUDIO
	}

	private String id;
	private String deviceId;
	private String title;
	private String fileName;
	private long date;
	private LatLng location;
	private CommentMimeType mimeType;
	private boolean deletedByUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public CommentMimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(CommentMimeType mimeType) {
		this.mimeType = mimeType;
	}

	public boolean isDeletedByUser() {
		return deletedByUser;
	}

	public void setDeletedByUser(boolean deletedByUser) {
		this.deletedByUser = deletedByUser;
	}
}
