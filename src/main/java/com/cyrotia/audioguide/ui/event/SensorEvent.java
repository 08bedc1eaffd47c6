/*
 * Event with one public playback item field and no constructor.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.hardware.player.PlaybackItem;

public class SensorEvent implements UiEvent {
	public PlaybackItem reading;
}
