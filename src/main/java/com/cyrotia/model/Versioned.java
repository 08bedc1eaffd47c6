package com.cyrotia.model;

/**
 * An object with an id and a version number that grows with each change.
 */
public interface Versioned<T> {

	String getId();

	Long getVersion();

	void setVersion(Long version);

	void incrementVersion();

	boolean isNotOlderThan(T other);
}
