package com.cyrotia.model.user;

/**
 * Status of a user account as the server sends it.
 */
public enum UserStatus {
}
