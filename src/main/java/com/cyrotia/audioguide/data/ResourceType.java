package com.cyrotia.audioguide.data;

/**
 * Kind of a bundled or downloaded resource; the sub path is the folder (relative to a
 * provider's root) that holds resources of this kind.
 */
public enum ResourceType {
	Root(""),
	Localized("localized/"),
	Media("media/"),
	Audio("audio/"),
	Video("video/"),
	Gpx("gpx/");

	private final String subPath;

	ResourceType(String subPath) {
		this.subPath = subPath;
	}

	public String getSubPath() {
		return subPath;
	}
}
