/*
 * Handles a location fix on reaching a waypoint. After the base POI refresh it announces the
 * current waypoint. It then either restarts the route when no waypoint remains in the travel
 * direction, or moves to the next waypoint, picks that waypoint's stop for the direction, resets
 * to the first step of the leg, and hands off to the left or entered state.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.playback.WalkRouteController;
import com.cyrotia.audioguide.ui.event.StepChangeEvent;
import com.cyrotia.audioguide.ui.event.WaypointEvent;
import com.cyrotia.mtg.model.mobile.Waypoint;

/**
 * Контроллер отвечающий за точку прибытия по маршруту
 */
public final class ArrivalState extends RouteNavigationController {
	public ArrivalState(WalkRouteController presenter) {
		super(presenter);
	}

	@Override
	public final void consume(Location location) {
		super.consume(location);

		if (isLastWaypoint()) {
			post(new WaypointEvent(getState().waypoint, getNavigator().queue.createFilter()));

			// The location is passed back to the navigator so the new state can act on this same
			// fix.
			changeState(getNavigator().routeStartState2);
			getNavigator().onLocation(location);
			return;
		} else {
			Waypoint wp = getState().waypoint;
			new StringBuilder("preparePoisStorage(wp:").append(wp
					.toString()).append(")");
			post(new WaypointEvent(getState().waypoint, getNavigator().queue.createFilter()));

			Waypoint waypoint = selectWaypoint(getCurrentIndex());

			// When the alternative stop for the direction is null, the previous stop stays in
			// place.
			if (getState().isActive()) {
				if (waypoint.getRouteStop() != null) {
					getState().stop = waypoint.getRouteStop();
				}
			} else if (waypoint.getRouteStopReverse() != null) {
				getState().stop = waypoint.getRouteStopReverse();
			}

			// The leg must have at least one step, since index 0 is read directly.
			getState().setStep(getSteps2()[0]);
			setSegment(getState().step);
			post(new StepChangeEvent(null, getState().step));

			if (isForward()) {
				changeState(getNavigator().routeLeftState);
			} else {
				changeState(getNavigator().routeEnteredState);
			}
			return;
		}
	}

}
