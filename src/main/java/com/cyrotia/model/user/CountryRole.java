package com.cyrotia.model.user;

/**
 * A user's role in a country.
 */
public class CountryRole {

	private User.Role role;
	private String countryId;

	public User.Role getRole() {
		return role;
	}

	public String getCountryId() {
		return countryId;
	}

}
