/*
 * Event with no fields; only its type carries meaning.
 */
package com.cyrotia.audioguide.ui.event;

public class StopEvent implements UiEvent {
}
