/*
 * Route-check state whose position test runs the approach check on the tracker distance and
 * returns isBackward(), which decides a return to routeStartState.
 */
package com.cyrotia.audioguide.ui.navigation;

import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public final class RouteLeftState extends RouteCheckState
{
	public RouteLeftState( WalkRouteController presenter )
	{
		super( presenter );
	}

	@Override
	protected final boolean getCurrentPosition()
	{
		double d = getTrackerDistance();
		checkApproach( d );
		return isBackward();
	}
}
