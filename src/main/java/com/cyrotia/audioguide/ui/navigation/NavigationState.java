/*
 * Contract for a navigation state: it reports its route type and processes each location fix.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.RouteTypeEvent;

public interface NavigationState {

	public RouteTypeEvent.RouteType getRouteType();

	public void consume(Location currentLocation);
}
