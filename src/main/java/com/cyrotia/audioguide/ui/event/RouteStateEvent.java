/*
 * Event carrying a route progress reference, stored as is in the public state field.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.ui.navigation.RouteProgress;

public class RouteStateEvent implements UiEvent{
	public RouteProgress state;

	public RouteStateEvent(RouteProgress state) {
		this.state = state;
	}
}
