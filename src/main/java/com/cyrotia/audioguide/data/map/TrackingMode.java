package com.cyrotia.audioguide.data.map;

/**
 * How the map follows the user's position: not at all, centred on it, or centred and turned
 * to the heading.
 */
public enum TrackingMode {
	NONE,
	FOLLOW,
	FOLLOW_BEARING
}
