/*
 * Shared per-location logic for the route-entered and route-left states, which differ only in
 * getCurrentPosition. After the base handling, an arrival posts a ModelEvent and switches to
 * fastState or freeState by speed. Otherwise, when the step delta is nonzero, it returns to
 * routeStartState, moves to nextStepState near the step end, moves the current and next path
 * points along the step path, or moves to arrivalState.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.ModelEvent;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

public abstract class RouteCheckState extends RouteNavigationController
{
	public RouteCheckState( WalkRouteController presenter )
	{
		super( presenter );
	}

	/**
	 * A true result sends navigation back to routeStartState and re-feeds the location.
	 */
	protected abstract boolean getCurrentPosition();

	@Override
	public final void consume( Location location )
	{
		super.consume( location );

		if( checkArrival() )
		{
			post( new ModelEvent( getState().route ) );
			// Only the switch to fastState passes the location on again; freeState waits for the
			// next fix.
			if( getLocation().getSpeed() > getNavigator().walkSpeed )
			{
				changeState( getNavigator().fastState );
				getNavigator().bus.post( new RouteTypeEvent( getNavigator().getPlaybackMode() ) );
				getNavigator().onLocation( location );
			}
			else
			{
				changeState( getNavigator().freeState );
				getNavigator().bus.post( new RouteTypeEvent( getNavigator().getPlaybackMode() ) );
			}
		}
		else if( isNonZero( getStepDelta() ) )
		{
			boolean b = getCurrentPosition();
			if( b )
			{
				setReverseDistance();
				changeState( getNavigator().routeStartState );
				getNavigator().onLocation( location );
			}
			else
			{
				// Distances are refreshed before the radius test so the step-end check and the
				// later point advance use this fix.
				setDistance( getTrackerDistance() );
				setTrackedValue( getTotalDistance() );

				if( isWithinRadius( getCurrentStep().getEndLocation().getLat(), getCurrentStep().getEndLocation().getLng(), getNavigator().turnNotificationDistance ) )
				{
					setReverseDistance();
					changeState( getNavigator().nextStepState );
					getNavigator().onLocation( location );
				}
				else
				{
					// naechsten Pfadpunkt waehlen, wenn die Schrittstrecke fast zurueckgelegt ist
					if( getState().currentDistance >= ( getState().totalDistance - getNavigator().endpointRadius ) )
					{
						setReverseDistance();
						// Example: totalDistance 100 and endpointRadius 10 start the advance once
						// currentDistance reaches 90. The index is -1 when nextPoint is not in
						// path, and the points are then left unchanged.
						int waypoints = getWaypoints();
						if( waypoints != -1 )
						{
							// currentPoint takes over the old nextPoint. nextPoint is unchanged at
							// this moment, so the second getWaypoints call returns the same index.
							getState().currentPoint = getState().path.get( waypoints );
							// Example: with path size 5, index 3 gives 4 >= 4, so nextPoint
							// becomes the step end location; index 2 gives 3 >= 4, false, so
							// nextPoint becomes path[3].
							boolean last = getWaypoints() + 1 >= getState().path.size() - 1;
							getState().nextPoint = last ?  getCurrentStep().getEndLocation() : getState().path.get( getWaypoints() + 1 );
						}
					}
					// The arrival test runs whether or not the points moved.
					if( isAtCurrentLocation() )
					{
						setReverseDistance();
						changeState( getNavigator().arrivalState );
						getNavigator().onLocation( location );
					}
				}
			}
		}
	}

	private int getWaypoints()
	{
		// indexOf compares with equals and returns the first match, or -1.
		return getState().path.indexOf( getState().nextPoint );
	}

}
