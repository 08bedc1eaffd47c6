/*
 * Runs while the service exists: if a login is stored, a tracker timer starts after 5 seconds and
 * fires every 3 seconds, and location updates are switched to a faster rate. On destroy it stops
 * the timer and switches to a slower rate.
 */
package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;

import java.util.Timer;

public class JournalTracker extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The tracker is reset even when no login is stored.
        UserDb.resetTracker();
        if (!HotelInfoPreferences.getLogin().isEmpty()) {
            TrackerTimer timer = TrackerTimer.getInstance();
            //stop the old timer if there is one
            timer.cancelTimer();
            //recreate new stuff
            timer.timer = new Timer();
            // The timer task holds this timer instance.
            timer.timerTask = new TrackerTimerTask(timer);
            //schedule
            timer.timer.schedule(timer.timerTask, 5000L, 3000L);
        }
        // While the service runs, updates come every 5 seconds in power saving mode and every 10
        // seconds otherwise.
        LocationTracker.getInstance().restartLocationUpdates2(DeviceUtils.getInstance().powerSaving ? 5000L : 10000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!HotelInfoPreferences.getLogin().isEmpty()) {
            TrackerTimer.getInstance().cancelTimer();
        }
        // After stopping, the normal interval goes back to 60 seconds, while power saving mode
        // stays at 5 seconds.
        LocationTracker.getInstance().restartLocationUpdates2(DeviceUtils.getInstance().powerSaving ? 5000L : 60000L);
    }

}
