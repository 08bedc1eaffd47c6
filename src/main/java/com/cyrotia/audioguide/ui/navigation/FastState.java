/*
 * Navigation state for moving faster than walking speed, reporting route type fast. Each
 * location's speed is checked against the controller's walkSpeed. Below it, the controller
 * switches to freeState, posts a RouteTypeEvent with the new playback mode and passes the same
 * location on again so freeState handles it; otherwise FreeState's handling applies.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.playback.GuideController;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public final class FastState extends FreeState
{
	public FastState(GuideController presenter )
	{
		super( presenter );
	}

	@Override
	public final void consume( Location location )
	{
		// The presenter must be a WalkRouteController for these casts. Location.getSpeed() returns
		// 0 when the fix has no speed, so such a fix always drops back to free state.
		if(   location.getSpeed() < ( ( WalkRouteController ) getPresenter() ).walkSpeed )
		{
			changeState( ( ( WalkRouteController ) getPresenter() ).freeState );
			( ( WalkRouteController ) getPresenter() ).bus.post( new RouteTypeEvent( ( ( WalkRouteController ) getPresenter() ).getPlaybackMode() ) );
			( ( WalkRouteController ) getPresenter() ).onLocation(location);
		}
		else
			super.consume( location );
	}

	@Override
	public final RouteTypeEvent.RouteType getRouteType()
	{
		return RouteTypeEvent.RouteType.fast;
	}
}
