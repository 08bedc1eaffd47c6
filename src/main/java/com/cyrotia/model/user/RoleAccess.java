package com.cyrotia.model.user;

import java.util.HashSet;
import java.util.Set;

/**
 * The destinations, partners and countries a user holds one role for, or the whole world when
 * global. Each set is created by its first add, so hasX() tells whether any id was added.
 */
public class RoleAccess {

	private boolean global;
	private Set<String> destinationIds;
	private Set<String> partnerIds;
	private Set<String> countryIds;

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal() {
		this.global = true;
	}

	public void addDestinationId(String destinationId) {
		if (destinationIds == null) destinationIds = new HashSet<String>();
		destinationIds.add(destinationId);
	}

	public void addPartnerId(String partnerId) {
		if (partnerIds == null) partnerIds = new HashSet<String>();
		partnerIds.add(partnerId);
	}

	public void addCountryId(String countryId) {
		if (countryIds == null) countryIds = new HashSet<String>();
		countryIds.add(countryId);
	}

	public boolean hasDestinationIds() {
		return destinationIds != null;
	}

	public boolean hasPartnerIds() {
		return partnerIds != null;
	}

	public boolean hasCountryIds() {
		return countryIds != null;
	}

	public Set<String> getDestinationIds() {
		return destinationIds;
	}

	public Set<String> getPartnerIds() {
		return partnerIds;
	}

	public Set<String> getCountryIds() {
		return countryIds;
	}
}
