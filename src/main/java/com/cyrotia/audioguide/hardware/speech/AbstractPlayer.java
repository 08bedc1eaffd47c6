/*
 * Base for audio players that holds the shared PlayerState and passes state changes to registered
 * PlayerListener objects. Subclasses change state and post a Message whose obj is the Playable.
 * The handler then calls every listener with that item and the state current at delivery time.
 */
package com.cyrotia.audioguide.hardware.speech;

import android.os.Handler;
import android.os.Message;

import com.cyrotia.audioguide.hardware.player.Playable;
import com.cyrotia.audioguide.hardware.speech.PlayerListener.PlayerState;

import java.util.ArrayList;

/**
 * Common base for audio players: keeps the player state and notifies
 * state listeners about changes.
 *
 */
public abstract class AbstractPlayer implements AudioPlayerControl {

    protected PlayerState state = PlayerState.Preparing;
    ArrayList<PlayerListener> listeners = new ArrayList<>();
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (listeners != null) {
                // Copying to an array lets a listener add or remove listeners during its callback
                // without breaking the loop. State is read at delivery, so two quick changes can
                // both report the later state.
                Object[] tmpListeners = listeners.toArray();
                for (int i = 0; i < tmpListeners.length; i++) {
                    ((PlayerListener) tmpListeners[i]).onStateChanged(
                            (Playable) msg.obj, state);
                }
            }
        }

    };

    // --- Instance methods ---
    public final void addListener(PlayerListener listener) {
        // Duplicate registrations are ignored, so a listener is called once per change.
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public boolean isPlaying() {

        return state.equals(PlayerState.Playing);
    }

    public final void removeListener(PlayerListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }


    @Override
    public boolean isPaused() {
        return state.equals(PlayerState.Paused);
    }



}
