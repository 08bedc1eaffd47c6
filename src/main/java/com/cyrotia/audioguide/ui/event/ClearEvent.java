/*
 * Event with no fields; only its type carries meaning.
 */
package com.cyrotia.audioguide.ui.event;

public class ClearEvent implements UiEvent {

	public ClearEvent() {
	}

}
