package com.cyrotia.model;

/**
 * Currency of an advertising campaign, as the server sends it.
 */
public enum Currency {
}
