package com.cyrotia.model;

/**
 * Keys of a transfer file's media attributes.
 */
public enum Meta {
	duration,
	pauses,
	width,
	height,
}
