package com.cyrotia.model.user;

/**
 * A user's role at a partner.
 */
public class PartnerRole {

	private User.Role role;
	private String partnerId;

	public User.Role getRole() {
		return role;
	}

	public String getPartnerId() {
		return partnerId;
	}

}
