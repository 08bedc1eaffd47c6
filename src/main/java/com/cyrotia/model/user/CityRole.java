package com.cyrotia.model.user;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's role in a city and its partners.
 */
public class CityRole {

	private User.Role role;
	private String cityId;
	private Map<String, PartnerRole> partners = new HashMap<String, PartnerRole>();

	public User.Role getRole() {
		return role;
	}

	public String getCityId() {
		return cityId;
	}

	public Map<String, PartnerRole> getPartners() {
		return partners;
	}

}
