/*
 * Event that carries one integer count, set at construction and kept private.
 */
package com.cyrotia.audioguide.ui.event;

public final class CounterEvent implements UiEvent {
	private int count;

	public CounterEvent(int count) {
		this.count = count;
	}
}
