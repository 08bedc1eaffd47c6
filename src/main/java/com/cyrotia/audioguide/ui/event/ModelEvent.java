/*
 * Event carrying a route model, exposed through the public tracker field.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.model.IRoute;

public class ModelEvent implements UiEvent {
	public IRoute tracker;

	public ModelEvent(IRoute f) {
		tracker = f;
	}
}
