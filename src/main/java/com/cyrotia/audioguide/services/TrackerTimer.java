package com.cyrotia.audioguide.services;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The tracker timer wrapper class.
 */
public final class TrackerTimer {

    /**
     * getInstance returns null until the user database is available, so callers must check for
     * null.
     */
    private static TrackerTimer instance;
    Timer timer;
    TimerTask timerTask;

    // to avoid instantiation
    private TrackerTimer() {
    }

    // creates the instance once the user database is available
    public synchronized static TrackerTimer getInstance() {
        if ((instance == null) && (UserDb.getInstance(AGApplication.getInstance()) != null)) {
            instance = new TrackerTimer();
        }
        return instance;
    }

    /**
     * Safe to call repeatedly. A cancelled Timer cannot be scheduled again, so the field is
     * cleared for a new one.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
