package com.cyrotia.model;

import java.util.UUID;

/**
 * A visitor of a partner, with a checked mark for selection.
 */
public class Visitor {

	private String id = UUID.randomUUID().toString();
	private String name;
	private String surname;
	private String phone;
	private boolean checked;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
