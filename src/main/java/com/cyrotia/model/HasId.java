package com.cyrotia.model;

/**
 * An object known by a string id.
 */
public interface HasId {

	String getId();
}
