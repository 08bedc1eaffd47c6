package com.cyrotia.audioguide.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.services.BeaconSearchService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static hub for beacon results: one shared listener list, id list and distance map for the whole
 * process.
 */
public final class BeaconSearchController {

    static List<BeaconListener> listeners = new ArrayList<>();

    private static BeaconSearchService searchService = new BeaconSearchService();

    private static List<String> beaconIds = new ArrayList<>();
    /**
     * Public and mutable; nothing here clears it, not even stop().
     */
    public static Map<String, Double> distances = new HashMap<>();

    private static Timer timer;

    public static void addListener(BeaconListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static boolean isServiceRunning() {
        return DeviceUtils.isServiceRunning(BeaconSearchService.class);
    }

    public static void removeListener(BeaconListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public static void notifyBeaconAdded() {
        synchronized (listeners) {
            for (BeaconListener l : listeners) {
            }
        }
    }

    public static void notifyBeaconRemoved() {
        synchronized (listeners) {
            for (BeaconListener l : listeners) {
            }
        }
    }

    public static void notifyDistanceChanged() {
        synchronized (listeners) {
            for (BeaconListener l : listeners) {
            }
        }
    }

    public static void start() {
        // Starts the service by its class; the searchService instance is also what stop() unbinds
        // from the beacon manager.
        Intent bluetoothScan = new Intent(AGApplication.e(), searchService.getClass());
        AGApplication.e().startService(bluetoothScan);

        // The timer is reused across calls, so each start() adds another repeating task; only
        // stop() cancels them all.
        if (timer == null)
            timer = new Timer();
        // First notification after 10 s, then every 10 s, on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized(this){
                    BeaconSearchController.notifyListeners();
                }
            }
        }, 10*1000, 10*1000); // every 10 sec
    }

    public static void stop() {
        // switch Bluetooth back off if it was switched on by the service
        if ("true".equals(AppPreferences.getInstance().getStringByKey("bluetoothOnByService"))) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                adapter.disable();
                AppPreferences.getInstance().removeKey("bluetoothOnByService");
            }
        }

        if (BeaconSearchService.beaconManager != null) {
            try {
                // Ranging is stopped before unbinding; a RemoteException is only logged so
                // shutdown continues.
                BeaconSearchService.beaconManager.stopRangingBeaconsInRegion(BeaconSearchService.beaconRegion);
            }
            catch (RemoteException e) {
                Log.d("BeaconSearchService", "stopRangingBeaconsInRegion: " +  e);
            }
            if (BeaconSearchService.beaconManager.isBound(searchService)) {
                BeaconSearchService.beaconManager.unbind(searchService);
            }
        }

        Intent bluetoothScan = new Intent(AGApplication.e(), searchService.getClass());
        AGApplication.e().stopService(bluetoothScan);

        // Clears the list in place, which also empties any list given to setBeaconIds.
        beaconIds.clear();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Last call so listeners see the emptied id list after the timer is gone.
        notifyListeners();
    }

    public static void notifyListeners(){
        List<BeaconListener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (BeaconListener l : snapshot) {
            // Null entries in the list are skipped.
            if (l != null) {
                l.onBeaconsUpdated();
            }
        }
    }

    public static List<String> getBeaconIds() {
        // Returns the live list, not a copy.
        return beaconIds;
    }

    public static void setBeaconIds(List<String> beaconIds) {
        // Stores the caller's list by reference.
        BeaconSearchController.beaconIds = beaconIds;
    }


    public static Map<String, Double> getDistances() {
        return distances;
    }

}
