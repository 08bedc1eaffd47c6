package com.cyrotia.mtg.model.misc;

/**
 * The votes a user has cast, kept as one object per user.
 */
public class UserVotes {

	private int id;

	public int getId() {
		return id;
	}
}
