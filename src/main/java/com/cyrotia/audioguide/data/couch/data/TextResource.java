package com.cyrotia.audioguide.data.couch.data;

/**
 * A user's title and note for a journal day or a comment.
 */
public class TextResource {

	private String id;
	private String collection;
	private String title;
	private String text1;

	public TextResource(String id, String collection) {
		this.id = id;
		this.collection = collection;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	@Override
	public String toString() {
		return text1 == null ? "" : text1;
	}
}
