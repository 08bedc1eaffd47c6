/*
 * Route start state. An arrival posts a ModelEvent and switches to freeState. Otherwise, with a
 * nonzero step delta and a departure detected at the tracker distance, it refreshes the distances,
 * switches to routeStartState and passes the location on again.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.ModelEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public final class RouteStartState2 extends RouteNavigationController
{
	public RouteStartState2( WalkRouteController presenter )
	{
		super( presenter );
	}

	@Override
	public final void consume( Location location )
	{
		super.consume( location );

		if( checkArrival() )
		{
			post( new ModelEvent( getState().route ) );
			changeState( getNavigator().freeState );
			// Returning here keeps the departure check from running after an arrival.
			return;
		}

		boolean departure = false;
		// Because of short-circuit evaluation, checkDeparture runs only when the step delta is
		// nonzero.
		if( isNonZero( getStepDelta() ) && checkDeparture( getTrackerDistance() ) )
		{
			setDistance( getTrackerDistance() );
			setTrackedValue( getTotalDistance() );
			changeState( getNavigator().routeStartState );
			departure = true;
		}
		// The location is passed on only after the state change, so the newly set state handles
		// this same fix.
		if( departure )
			getNavigator().onLocation( location );
	}
}
