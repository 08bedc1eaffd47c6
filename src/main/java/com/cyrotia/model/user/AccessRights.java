package com.cyrotia.model.user;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's rights: a global role, and roles per city and per country.
 */
public class AccessRights {

	private User.Role role;
	private Map<String, CityRole> cities = new HashMap<String, CityRole>();
	private Map<String, CountryRole> countries = new HashMap<String, CountryRole>();

	public User.Role getRole() {
		return role;
	}

	public Map<String, CityRole> getCities() {
		return cities;
	}

	public Map<String, CountryRole> getCountries() {
		return countries;
	}

}
