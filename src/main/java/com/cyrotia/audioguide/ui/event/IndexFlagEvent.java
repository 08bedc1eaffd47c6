/*
 * Event pairing a public integer index with a public boolean flag.
 */
package com.cyrotia.audioguide.ui.event;

public class IndexFlagEvent implements UiEvent {
	public int index;
	public boolean enabled;

	public IndexFlagEvent(int index, boolean enabled) {
		this.index = index;
		this.enabled = enabled;
	}
}
