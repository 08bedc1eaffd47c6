package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.ModelEvent;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

/**
 * Shared per-fix handling for the on-route states. Subclasses only decide, through
 * getCurrentPosition, whether to hand over to positionState.
 */
public abstract class RouteCheckState extends RouteNavigationController
{
	public RouteCheckState( WalkRouteController presenter )
	{
		super( presenter );
	}

	/**
	 * True sends the walker to positionState. RouteLeftState tests isBackward and
	 * RouteEnteredState tests isForward.
	 */
	protected abstract boolean getCurrentPosition();

	@Override
	public final void consume( Location location )
	{
		super.consume( location );

		// Arrival wins over all step checks. Speed above fastSpeedThreshold selects fastState,
		// otherwise freeState, and a RouteTypeEvent reports the new mode.
		if( checkArrival() )
		{
			post( new ModelEvent( getProgress().route ) );
			if( getLocation().getSpeed() > getWalkController().fastSpeedThreshold )
			{
				changeState( getWalkController().fastState );
				getWalkController().bus.post( new RouteTypeEvent( getWalkController().getPlaybackMode() ) );
				// Only the fast branch re-delivers the fix, so fastState evaluates it at once.
				getWalkController().onLocation( location );
			}
			else
			{
				changeState( getWalkController().freeState );
				getWalkController().bus.post( new RouteTypeEvent( getWalkController().getPlaybackMode() ) );
			}
		}
		else if( isNonZero( getStepDelta() ) )
		{
			boolean b = getCurrentPosition();
			if( b )
			{
				setReverseDistance();
				changeState( getWalkController().positionState );
				getWalkController().onLocation( location );
			}
			else
			{
				setDistance( getTrackerDistance() );
				setTrackedValue( computePoiDiff() );

				// Reaching the step end radius takes precedence over advancing along the path
				// points.
				if( isWithinRadius( getCurrentStep().getEndLocation().getLat(), getCurrentStep().getEndLocation().getLng(), getWalkController().stepEndRadius ) )
				{
					setReverseDistance();
					changeState( getWalkController().stepEndState );
					getWalkController().onLocation( location );
				}
				else
				{
					// naechsten Pfadpunkt waehlen, wenn die Schrittstrecke fast zurueckgelegt ist
					if( getProgress().currentDistance >= ( getProgress().totalDistance - getWalkController().stepEndMargin ) )
					{
						setReverseDistance();
						int waypoints = getWaypoints();
						// indexOf gives -1 when nextPoint is not in path, and then both points
						// stay unchanged.
						if( waypoints != -1 )
						{
							getProgress().currentPoint = getProgress().path.get( waypoints );
							// Example with 5 path points and nextPoint at index 3: 3 + 1 >= 4, so
							// the step end location becomes nextPoint.
							boolean last = getWaypoints() + 1 >= getProgress().path.size() - 1;
							getProgress().nextPoint = last ?  getCurrentStep().getEndLocation() : getProgress().path.get( getWaypoints() + 1 );
						}
					}
					if( isAtCurrentLocation() )
					{
						setReverseDistance();
						changeState( getWalkController().locationReachedState );
						getWalkController().onLocation( location );
					}
				}
			}
		}
	}

	private int getWaypoints()
	{
		return getProgress().path.indexOf( getProgress().nextPoint );
	}

}
