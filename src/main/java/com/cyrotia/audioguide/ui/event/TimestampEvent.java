/*
 * Event storing one long time value privately, with no accessor to read it.
 */
package com.cyrotia.audioguide.ui.event;

/**
 * Запоминает метку времени
 */
public final class TimestampEvent implements UiEvent {
	private long timeMillis;

	public TimestampEvent(long time) {
		this.timeMillis = time;
	}

}
