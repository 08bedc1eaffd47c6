package com.cyrotia.model;

/**
 * Texts of a destination in one language.
 */
public class DestinationDetails {

	private String name;

	public String getName() {
		return name;
	}
}
