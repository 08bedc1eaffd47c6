/*
 * Event wrapping a route progress reference, so later changes to that object stay visible.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.ui.navigation.RouteProgress;

public final class PresenterStateEvent implements UiEvent {
	public RouteProgress state;

	public PresenterStateEvent(RouteProgress state) {
		this.state = state;
	}

}
