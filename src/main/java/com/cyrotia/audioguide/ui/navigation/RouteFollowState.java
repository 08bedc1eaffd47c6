/*
 * After the base POI refresh on each fix, switches to the left state when moving forward or to the
 * entered state otherwise, then posts the current route progress.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.PresenterStateEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

/**
 * Контроллер отвечающий за следование по маршруту
 */
public final class RouteFollowState extends RouteNavigationController {

	public RouteFollowState(WalkRouteController presenter) {
		super(presenter);
	}

	@Override
	public final void consume(Location location) {
		super.consume(location);
		changeState(isForward() ? getNavigator().routeLeftState
				: getNavigator().routeEnteredState);
		post(new PresenterStateEvent(getNavigator().progress));
	}
}
