package com.cyrotia.model;

/**
 * Upload state of a file.
 */
public enum FileStatus {
	CREATED,
	FAILED,
	COMPLETED,
	UPLOADED,
}
