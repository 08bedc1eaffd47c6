package com.cyrotia.model.user;

/**
 * An act of a user, such as accepting a Wi-Fi agreement.
 */
public class UserAct {

	public static enum UATYPE {
		WIFI
	}

	private String id;
	private UATYPE uatype;
	private String name;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UATYPE getUatype() {
		return uatype;
	}

	public void setUatype(UATYPE uatype) {
		this.uatype = uatype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
