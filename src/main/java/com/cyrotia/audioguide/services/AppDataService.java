/*
 * Runs as a started service. On a start action it fetches the AppData singleton once and logs if
 * its destination or container is missing. A stop action, removal of the app's task or destruction
 * takes the service out of foreground mode and stops it. Binding is refused.
 */
package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrotia.audioguide.data.AppData;

import crash.log.AppLog;

public class AppDataService extends Service {
    private AppData appData;

    public AppDataService() {
        this.appData = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // A null intent, which the system delivers when it restarts a sticky service, is treated
        // as a start.
        if (intent == null) {
            action = "start_foreground_appd";
        } else {
            action = intent.getAction();
        }
        new StringBuilder("onStartCommand(").append(action).append(")");
        if (action.equals("start_foreground_appd")) {
            // AppData is fetched only once per service instance, so later starts skip the checks.
            if (this.appData == null) {
                this.appData = AppData.getInstance();
                if (this.appData != null) {
                    if (this.appData.getDestination() == null) {
                        AppLog.wtf("AppDataService", "APPDATA DESTINATION IS NULL !!!!!!!!!!!");
                    }
                    if (this.appData.getContainer() == null) {
                        AppLog.wtf("AppDataService", "APPDATA CONTAINER IS NULL !!!!!!!!!!!");
                    }
                }
            }
        } else {
            AppLog.wtf("AppDataService", "NOT A START !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if (action.equals("stop_foreground_appd")) {
                stopForegroundAndSelf();
            }
        }
        // 1 is START_STICKY, so the system recreates the service if its process is killed.
        return 1;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopForegroundAndSelf();
    }

    @Override
    public void onDestroy() {
        stopForegroundAndSelf();
        super.onDestroy();
    }

    private void stopForegroundAndSelf() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public boolean stopService(Intent name) {
        // Dropping the reference makes a later start fetch AppData again.
        this.appData = null;
        return super.stopService(name);
    }
}
