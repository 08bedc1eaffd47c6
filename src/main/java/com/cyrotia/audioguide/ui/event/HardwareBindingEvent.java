/*
 * Event pairing an audio player control with a playable source; both references are stored
 * privately as passed, with no accessors.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.hardware.speech.AudioPlayerControl;
import com.cyrotia.audioguide.hardware.player.Playable;

public final class HardwareBindingEvent implements UiEvent {
	private Playable sensor;
	private AudioPlayerControl service;

	/**
	 * Arguments come service first, then the playable, unlike the field order.
	 */
	public HardwareBindingEvent(AudioPlayerControl service, Playable sensor) {
		this.sensor = sensor;
		this.service = service;
	}
}
