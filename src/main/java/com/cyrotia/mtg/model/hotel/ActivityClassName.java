package com.cyrotia.mtg.model.hotel;

/**
 * The screen each internal link activity of a node opens, looked up by the activity's name.
 */
public class ActivityClassName {

	public static String POI_GRID = ".FastMapActivity";

	public static String ADV_GRID = ".hotels.HotelInfoAdvertisementsGridActivity";
}
