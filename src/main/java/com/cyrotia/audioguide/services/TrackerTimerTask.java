/*
 * Timer task that writes one tracker entry with the current time and coordinates to the user
 * database. It does this only when GPS is enabled and a location is known, and it keeps a
 * reference to the TrackerTimer that created it.
 */
package com.cyrotia.audioguide.services;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.Date;
import java.util.TimerTask;

final class TrackerTimerTask extends TimerTask {

    final TrackerTimer tracker;

    TrackerTimerTask(TrackerTimer tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (DeviceUtils.getInstance().isGpsEnabled()) {
            LatLng p = DeviceUtils.getInstance().getLocation();
            // A null location skips this tick without writing anything.
            if (p != null)
                UserDb.getInstance(AGApplication.getInstance()).saveTracker(new Date().getTime(), p.getLat(), p.getLng(), null, null, null, null, true);
        }


    }
}
