package com.cyrotia.audioguide.data.couch.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's answers about one object (a hotel): answer per question id.
 */
public class ObjectEstimation {

	private String objectId;
	private Map<String, String> estimations = new HashMap<String, String>();

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Map<String, String> getEstimations() {
		return estimations;
	}
}
