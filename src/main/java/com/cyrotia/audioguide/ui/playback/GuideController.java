package com.cyrotia.audioguide.ui.playback;

import android.location.Location;

import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.navigation.FreeState;
import com.cyrotia.audioguide.ui.navigation.NavigationState;
import com.cyrotia.audioguide.ui.navigation.PoiCache;

public class GuideController {
	private PoiCache session;
	public PoiList queue;
	public RouteController bus;
	public NavigationState freeState;
	public NavigationState player;
	public PoiLocator locator; // geo-handler
	IPoiSummary dataSource;
	public double nearRadius, farRadius;

	public GuideController(RouteController bus) {
		this.bus = bus;
		this.session = new PoiCache();
		this.queue = new PoiList();
		this.locator = new PoiAreaFinder();
		this.freeState = new FreeState(this);
		// player starts as the same FreeState object as freeState, so location updates and the
		// playback mode both come from it until player is reassigned.
		this.player = getListener();
		// Default radii held here; they are separate from the locator's own
		// getNearRadius/getFarRadius values.
		nearRadius = 150;
		farRadius = 1000;
	}
	
	public final RouteTypeEvent.RouteType getPlaybackMode() {
		return player.getRouteType();
	}

	/**
	 * loc must be non-null, since toString is called on it before it reaches player.
	 */
	public void onLocation(Location loc) {
		new StringBuilder("CTRL - consume: location=").append(loc.toString());
		player.consume(loc);
	}
	
	public NavigationState getListener() {
		return freeState;
	}
}
