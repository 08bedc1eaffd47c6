/*
 * Mutable route progress record shared by the navigation states, which read and write its
 * package-private fields directly: current step and its path, waypoint, stop, current and next
 * points, route, mode and distances.
 */
package com.cyrotia.audioguide.ui.navigation;

import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.Arrays;
import java.util.List;

/**
 * Zustandsdaten der Route.
 */
public final class RouteProgress extends PoiCache
{
	DirectionsStep step;
	List< LatLng > path;
	/**
	 * Keeps path in step with step: path is a fixed-size list backed by the step's path array, and
	 * a null step clears both.
	 */
	public final void setStep( final DirectionsStep step )
	{
		this.step = step;
		this.path = step != null ? Arrays.asList( step.getPath() ) : null;
	}

	Waypoint waypoint;
	LatLng currentPoint;
	LatLng nextPoint;

	RouteStop stop;
	
	IRoute route;

	/**
	 * Route-Modi.
	 */
	int mode;

	public static final class Mode
	{
		/**
		 * The constants are compile-time values, so MODES holds 1 and 2 even though it is declared
		 * above them.
		 */
		private static final int[] MODES = { Mode.MODE_ACTIVE, Mode.MODE_IDLE };
		public static final int MODE_ACTIVE = 1;
		public static final int MODE_IDLE = 2;

		protected Mode()
		{
		}
	}

	/**
	 * The default mode 0 and MODE_IDLE both count as not active.
	 */
	public final boolean isActive()
	{
		return mode == Mode.MODE_ACTIVE;
	}

	/**
	 * RouteCheckState advances the path points once this reaches totalDistance minus the
	 * controller's endpointRadius.
	 */
	double currentDistance;

	double totalDistance;
}
