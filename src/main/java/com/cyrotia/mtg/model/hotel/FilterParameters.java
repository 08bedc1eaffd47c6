package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags and parameters a link filters its items by.
 */
public class FilterParameters {

	private List<String> tags = new ArrayList<String>();
	private Map<String, Object> params = new HashMap<String, Object>();

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
