/*
 * Base navigation state used when no route is followed, reporting route type free. consume passes
 * every location to BaseNavigationController; FastState extends this class to add a speed check.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.playback.GuideController;

public class FreeState extends BaseNavigationController
{
	public FreeState( GuideController presenter )
	{
		super( presenter );
	}

	@Override
	public void consume( Location location )
	{
		super.consume( location );
	}

	@Override
    public RouteTypeEvent.RouteType getRouteType()
    {
    	return RouteTypeEvent.RouteType.free;
    }
}
