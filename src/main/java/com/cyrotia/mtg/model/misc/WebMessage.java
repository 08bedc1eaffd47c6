package com.cyrotia.mtg.model.misc;

import java.util.Map;

/**
 * A message of a server reply: its type ("err" for an error), text and parameters.
 */
public class WebMessage {

	private String type;
	private String message;
	private Map<String, String> params;

	public WebMessage(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
