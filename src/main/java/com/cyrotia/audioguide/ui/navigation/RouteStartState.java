package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.RouteStateEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

/**
 * Контроллер отвечающий за начало маршрута
 */
public final class RouteStartState extends RouteNavigationController {

	public RouteStartState(WalkRouteController presenter) {
		super(presenter);
	}

	@Override
	public final void consume(Location location) {
		super.consume(location);

		// Picks the step for the current direction, posts progress, switches to routeFollowState, then
		// hands the same location back to the navigator.
		selectStep(isForward() ? RouteProgress.Mode.MODE_ACTIVE : RouteProgress.Mode.MODE_IDLE);
		post(new RouteStateEvent(getNavigator().progress));
		changeState(getNavigator().routeFollowState);
		getNavigator().onLocation(location);
	}
}
