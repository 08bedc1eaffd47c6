package com.cyrotia.model.ads;

/**
 * An advertising node.
 */
public class AdsNode {

	private String id;

	public String getId() {
		return id;
	}
}
