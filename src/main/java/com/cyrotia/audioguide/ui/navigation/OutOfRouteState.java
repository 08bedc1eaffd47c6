/*
 * Route navigation state reporting route type out_of_route. consume runs only the shared
 * RouteNavigationController handling and never changes state itself.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public final class OutOfRouteState extends RouteNavigationController
{
	public OutOfRouteState( WalkRouteController presenter )
	{
		super( presenter );
	}

	@Override
	public final void consume( Location location )
	{
		super.consume( location );
	}

	@Override
	public final RouteTypeEvent.RouteType getRouteType()
	{
		return RouteTypeEvent.RouteType.out_of_route;
	}
}
