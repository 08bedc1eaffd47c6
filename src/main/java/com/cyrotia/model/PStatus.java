package com.cyrotia.model;

/**
 * An object with a publication status.
 */
public interface PStatus {

	public static enum STATUS {
		inactive,
		ready,
		active,
		deleted,
	}

	STATUS getPStatus();

	void setPStatus(STATUS status);
}
