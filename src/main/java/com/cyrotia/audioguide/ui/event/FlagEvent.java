/*
 * Event carrying one public boolean flag, set by the constructor.
 */
package com.cyrotia.audioguide.ui.event;

public class FlagEvent implements UiEvent {
	public boolean enabled;
	
	public FlagEvent(boolean enabled) {
		this.enabled = enabled;
	}
}
