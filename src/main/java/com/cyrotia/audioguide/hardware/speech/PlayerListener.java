/*
 * Callback receiving the item and the player's state each time AbstractPlayer reports a state
 * change.
 */
package com.cyrotia.audioguide.hardware.speech;

import com.cyrotia.audioguide.hardware.player.Playable;

public interface PlayerListener
{
	public static enum PlayerState {

		Preparing, Prepared, Playing, Seeking, Paused, Complete, Error;

	}

	public void onStateChanged(Playable item, PlayerState state);

}
