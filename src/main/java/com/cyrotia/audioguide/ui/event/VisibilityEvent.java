/*
 * Event with one public visibility flag that defaults to false.
 */
package com.cyrotia.audioguide.ui.event;

public class VisibilityEvent implements UiEvent {
	public boolean visible;
}
