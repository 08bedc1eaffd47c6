/*
 * Route-check state whose position test runs the approach check on the tracker distance and
 * returns isForward(), which decides a return to routeStartState.
 */
package com.cyrotia.audioguide.ui.navigation;

import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public final class RouteEnteredState extends RouteCheckState
{
	public RouteEnteredState( WalkRouteController presenter )
	{
		super( presenter );
	}

	@Override
	protected final boolean getCurrentPosition()
	{
		double d = getTrackerDistance();
		checkApproach( d );
		return isForward();
	}
}
