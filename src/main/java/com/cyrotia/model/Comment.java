/*
 * Mutable record for one user comment tied to a journal and a point of interest. It holds a type
 * tag, a timestamp, an optional location, free text, and one slot each for photo, video and audio
 * media.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Location;

public class Comment {
	public enum TYPE {
		photo, video, audio, text
	}

	private AudioFile audio;
	/**
	 * Primitive, so an unset date reads as 0.
	 */
	private long date;
	private String galleryPath;
	private String id;
	private String journalId;
	private Location location;
	private ImageFile photo;
	private String poiId;
	private String text;
	private String title;
	/**
	 * Nothing ties the chosen type to which media field is set; every setter works independently
	 * of the others.
	 */
	private TYPE type;
	private VideoFile video;

	public AudioFile getAudio() {
		return audio;
	}

	public long getDate() {
		return date;
	}

	public String getGalleryPath() {
		return galleryPath;
	}

	public String getId() {
		return id;
	}

	public String getJournalId() {
		return journalId;
	}

	public Location getLocation() {
		return location;
	}

	public ImageFile getPhoto() {
		return photo;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public TYPE getType() {
		return type;
	}

	public VideoFile getVideo() {
		return video;
	}

	public void setAudio(AudioFile audio) {
		this.audio = audio;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setGalleryPath(String galleryPath) {
		this.galleryPath = galleryPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setPhoto(ImageFile photo) {
		this.photo = photo;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public void setVideo(VideoFile video) {
		this.video = video;
	}

	@Override
	public String toString() {
		// The title is left out of this text.
		return "id: " + id + ", journalId: " + journalId + ", date: " + date + ", type: " + type + ", poiId: " + poiId
				+ ", location: " + location + ", photo: " + photo + ", video: " + video + ", audio: " + audio
				+ ", galleryPath: " + galleryPath + ", text: " + text;
	}

}
