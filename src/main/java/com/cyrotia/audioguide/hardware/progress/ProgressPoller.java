/*
 * Reports playback progress to listeners about four times a second while the shared MediaPlayback
 * plays. Each run sends the current position and duration to every registered progress listener
 * and posts itself again 250 ms later. Once the player is not playing, or it throws
 * IllegalStateException, the poller stops posting, so schedule must be called again to restart
 * polling.
 */
package com.cyrotia.audioguide.hardware.progress;

import android.os.Handler;

import java.util.Iterator;

public final class ProgressPoller implements Runnable {
    private Handler handler;

    public ProgressPoller() {
        // The no-argument Handler binds to the looper of the constructing thread, so each posted
        // run executes on that thread.
        handler = new Handler();
    }

    public final void schedule() {
        handler.postDelayed(this, 250L);
    }

    @Override
    public final void run() {
        try {
            if (MediaPlayback.instance.isPlaying()) {
                PlayerEventDispatcher dispatcher = MediaPlayback.getDispatcher();
                if (dispatcher.progressListeners != null) {
                    Iterator<PlayerEventDispatcher.ProgressListener> it = dispatcher
                            .progressListeners.iterator();
                    while (it.hasNext()) {
                        it.next().onProgress(
                                MediaPlayback.instance.getPosition(),
                                MediaPlayback.instance.getDuration());
                    }
                }
                schedule();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
