package com.cyrotia.model;

/**
 * Size variant of a stored file.
 */
public enum FileTarget {
	mobile,
	full,
	original,
	thumb,
	tablet,
}
