/*
 * State that runs the base location handling, then clears all route progress, sets the selected
 * route id to 0 and posts a ResetEvent.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.event.ResetEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public final class RouteResetState extends RouteNavigationController
{
	public RouteResetState( WalkRouteController presenter )
	{
		super( presenter );
	}

	@Override
	public final void consume( Location location )
	{
		super.consume( location );

		getState().waypoint = null;
		getState().stop = null;
		// setStep(null) also clears path.
		getState().setStep( null );
		getState().currentPoint = null;
		getState().nextPoint = null;
		getState().route = null;

		// 0 is written as the selected route id once no route is held.
		AppData.getInstance().setSelectedRouteId(0);

		post( new ResetEvent() );
	}
}
