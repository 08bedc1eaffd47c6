package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts and media of a POI in one language.
 */
public class PoiDetails {

	private String title;
	private String body;
	private String bodyLong;
	private String board;
	private List<AudioFile> audioFiles = new ArrayList<AudioFile>();
	private List<VideoFile> videoFiles = new ArrayList<VideoFile>();

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getBodyLong() {
		return bodyLong;
	}

	public String getBoard() {
		return board;
	}

	public List<AudioFile> getAudioFiles() {
		return audioFiles;
	}

	public List<VideoFile> getVideoFiles() {
		return videoFiles;
	}
}
