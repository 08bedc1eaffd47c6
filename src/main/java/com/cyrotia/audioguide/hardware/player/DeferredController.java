/*
 * A SimpleController whose onFinish does not hand the stop on. Instead it waits for the shared
 * player to report this same item as Prepared and then pauses it. The listener removes itself
 * after that one match, and the match uses PlaybackItem.equals, so any item with the same stop and
 * index counts.
 */
package com.cyrotia.audioguide.hardware.player;

import com.cyrotia.audioguide.hardware.speech.AudioPlayerControl;
import com.cyrotia.audioguide.hardware.speech.PlayerListener;

public final class DeferredController extends SimpleController {

    DeferredController(AudioPlayerControl playerControl,
            PlaybackItem playbackItem) {
        super(playerControl, playbackItem);
    }

    @Override
    public final void onFinish() {
        // Pause once this item has been prepared, then stop listening.
        PlayerListener listener = new PlayerListener() {
            @Override
            public final void onStateChanged(Playable playable, PlayerState playerState) {
                if (playable.equals(item) && playerState == PlayerState.Prepared) {
                    device.pause();
                    device.removeListener(this);
                }
            }
        };
        device.addListener(listener);
    }

}
