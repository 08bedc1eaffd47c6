package com.cyrotia.model.ads;

/**
 * Kind of an advertised action.
 */
public enum ACTTYPE {
	NEW_OFFER,
	HAPPYHOUR,
	ACTION2FOR1,
	DISCOUNT,
	ACTION,
	GIFT,
	ACTION3FOR2,
}
