/*
 * Extends the guide controller with the navigation states and tuning values of a walking route.
 * Each NavigationState is built with this controller, so a state can reach the shared progress,
 * the distances and the other states. The distance settings are read once, at construction, from
 * integer preferences that have fallback defaults. Location fixes go on to GuideController's
 * handling unchanged.
 */
package com.cyrotia.audioguide.ui.playback;

import android.location.Location;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.navigation.ArrivalState;
import com.cyrotia.audioguide.ui.navigation.FastState;
import com.cyrotia.audioguide.ui.navigation.NavigationState;
import com.cyrotia.audioguide.ui.navigation.NextStepState;
import com.cyrotia.audioguide.ui.navigation.OutOfRouteState;
import com.cyrotia.audioguide.ui.navigation.RouteEnteredState;
import com.cyrotia.audioguide.ui.navigation.RouteFollowState;
import com.cyrotia.audioguide.ui.navigation.RouteLeftState;
import com.cyrotia.audioguide.ui.navigation.RouteProgress;
import com.cyrotia.audioguide.ui.navigation.RouteResetState;
import com.cyrotia.audioguide.ui.navigation.RouteStartState;
import com.cyrotia.audioguide.ui.navigation.RouteStartState2;

public final class WalkRouteController extends GuideController {

    /**
     * Route progress shared by all states of this controller.
     */
    public RouteProgress progress = new RouteProgress();

    public NavigationState outOfRouteState = new OutOfRouteState(this);
    public NavigationState routeStartState2 = new RouteStartState2(this);
    public NavigationState routeFollowState = new RouteFollowState(this);
    public NavigationState routeLeftState = new RouteLeftState(this);
    public NavigationState routeEnteredState = new RouteEnteredState(this);
    public NavigationState routeStartState = new RouteStartState(this);
    public NavigationState nextStepState = new NextStepState(this);
    public NavigationState arrivalState = new ArrivalState(this);
    public NavigationState routeResetState = new RouteResetState(this);
    public NavigationState fastState = new FastState(this);

    /**
     * Integer preferences widened to double and read once, so a later change to a setting does not
     * reach an existing controller; defaults are 5 here and 30 for the other three.
     */
    public double thresholdDistance = AppPreferences.getInstance().preferences.getInt("engine_treshold_distance", 5);
    public double endpointRadius = AppPreferences.getInstance().preferences.getInt("engine_segment_endpoint_radius", 30);
    public double turnNotificationDistance = AppPreferences.getInstance().preferences.getInt("engine_turn_notification_distance", 30);
    public double routeStopNotificationDistance = AppPreferences.getInstance().preferences.getInt("engine_route_stop_notification_distance", 30);
    /**
     * 10 km/h in metres per second: 10 / 3.6 ≈ 2.78.
     */
    public double walkSpeed = 10D / 3.6D;

    public WalkRouteController(RouteController routeController) {
        super(routeController);
    }

    /**
     * The entry state offered through GuideController; startWalkRoute does not use it and sets
     * outOfRouteState instead.
     */
    @Override
    public NavigationState getListener() {
        return fastState;
    }

    @Override
    public void onLocation(Location location) {
        new StringBuilder("CTRL: consume - walkMode=").append(getPlaybackMode().name());
        // All location handling stays in GuideController.onLocation.
        super.onLocation(location);
    }
}
