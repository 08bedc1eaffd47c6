/*
 * Captures List<String> for Waypoint's pois adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WaypointpoisTypeToken extends TypeToken<List<String>> {
}
