/*
 * Forwards a UI event to the RouteController singleton's dispatch method.
 */
package com.cyrotia.audioguide.ui.playback;

import com.cyrotia.audioguide.ui.event.UiEvent;

public abstract class EventPoster {
	
	public static void post(UiEvent event) {
		RouteController.getInstance().dispatch(event);
	}
}
