package com.cyrotia.model;

/**
 * Synchronisation state of a locally stored object.
 */
public enum SyncStatus {
	New,
	Updated,
	Deleted,
	Sync,
	SyncFailed,
	SyncDeletedFailed,
	WrongConfig,
	DoNotSync,
	SyncDeleted,
}
