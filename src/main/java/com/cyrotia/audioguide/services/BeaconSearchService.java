/*
 * Ranges nearby Bluetooth beacons through the AltBeacon library and turns each ranging round into
 * app events: distance changes, beacons added or removed, and screens opened for newly seen
 * beacons. onStartCommand or onBind calls startBeaconScanning, which binds the shared
 * BeaconManager. onBeaconServiceConnect then starts ranging and registers this service, so the
 * library calls didRangeBeaconsInRegion after every round. State carried between rounds lives in
 * static maps here and in AppData and BeaconSearchController: the previous id set, a miss
 * countdown for lost beacons, and sedation times that stop one beacon from reopening a screen.
 */
package com.cyrotia.audioguide.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.beacon.BeaconSearchController;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconSearchService extends Service implements BeaconConsumer, RangeNotifier {
    public static BeaconManager beaconManager = null;
    /**
     * All identifiers are null, so the region matches every beacon.
     */
    public static Region beaconRegion = new Region("all-beacons-region", null, null, null);
    /**
     * Maps a beacon address to the ranging rounds left before that lost beacon is dropped from the
     * controller's id list.
     */
    private static Map<String, Integer> beaconMissCounts = new HashMap();
    private static long lastScanTime = 0;
    /**
     * Maps a beacon address to the time in milliseconds when it last triggered a screen; while an
     * address is listed, that beacon opens nothing new.
     */
    private static Map<String, Long> sedationTimes = new HashMap();
    /**
     * The manager is shared across the application, so this static flag ensures the parsers are
     * added only once per process.
     */
    private static boolean beaconParsersAdded = false;

    public static void openBeaconGrid() {
        Intent launchNextActivity = new Intent(AGApplication.e(), (Class<?>) HotelInfoBeaconItemsGridActivity.class);
        launchNextActivity.addCategory("android.intent.category.LAUNCHER");
        // Starting from the application context requires NEW_TASK, and CLEAR_TOP with SINGLE_TOP
        // reuses an existing grid instead of stacking another; the flags are distinct bits, so
        // adding them equals OR-ing them.
        launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
        AGApplication.e().startActivity(launchNextActivity);
        // Marking the grid as running suppresses automatic screens and sedation expiry in
        // didRangeBeaconsInRegion.
        AppData.getInstance().setBeaconsGridActivityRunning(true);
    }

    /**
     * Opens only the first item mapped to the beacon; nothing happens for a null id, an unmapped
     * beacon, or an item found neither as a node nor as a POI.
     */
    public static void openItemForBeacon(String beaconId) {
        if (beaconId != null) {
            List<String> allBeaconIds = AppData.getInstance().getItemIdsFromBeacon(beaconId);
            if (allBeaconIds != null && !allBeaconIds.isEmpty()) {
                String oneBeaconId = AppData.getInstance().getItemIdsFromBeacon(beaconId).get(0);
                if (oneBeaconId != null) {
                    // The local databases are tried first, and the id is looked up as a POI only
                    // when that search does not return a NodeDocWrapper.
                    ILabelledImage item = GlobalSearchHelper.searchInLocalDbsById(oneBeaconId);
                    NodeDocWrapper node = null;
                    if (item instanceof NodeDocWrapper) {
                        node = (NodeDocWrapper) item;
                    }
                    String paramName = "";
                    AGPoi poi = null;
                    if (node != null) {
                        paramName = "nodeId";
                    } else {
                        poi = AppData.getInstance().getPoiById(oneBeaconId);
                        if (poi != null) {
                            paramName = "poiId";
                        }
                    }
                    String pageTitle = "";
                    if (node != null) {
                        pageTitle = node.getName();
                    } else if (poi != null) {
                        pageTitle = poi.poi.getTitle();
                    }
                    if (node != null || poi != null) {
                        Bundle parameters = new Bundle();
                        Intent intent = new Intent(AGApplication.e(), (Class<?>) BeaconActivity.class);
                        // The extra's key, nodeId or poiId, tells BeaconActivity which kind of
                        // item the id names.
                        parameters.putString(paramName, oneBeaconId);
                        parameters.putString("activityTitle", pageTitle);
                        intent.putExtras(parameters);
                        intent.addCategory("android.intent.category.LAUNCHER");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                        AGApplication.e().startActivity(intent);
                    }
                }
            }
        }
    }

    private void startBeaconScanning() {
        beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
        if (!beaconParsersAdded) {
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v"));
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            beaconParsersAdded = true;
        }
        // Binding is asynchronous, so ranging starts only once onBeaconServiceConnect is called.
        beaconManager.bind(this);
    }

    /**
     * Beacons within 2.0 form the current set, which is diffed against the previous round's set.
     * New beacons fire notifyBeaconAdded and may open a screen, while lost beacons start a
     * 30-round countdown.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        String id2;
        String id3;
        Map<String, String> reportLog = new HashMap();
        try {
            Set<String> currentBeaconIds = new HashSet<>();
            for (Beacon beacon : beacons) {
                String id1;
                // Any failure reading an identifier yields "none", so every address has three
                // parts, e.g. "X_none_none" when the second and third reads fail.
                try {
                    id1 = beacon.getId1().toString();
                } catch (Exception ex) {
                    id1 = "none";
                }
                try {
                    id2 = beacon.getId2().toString();
                } catch (Exception ex) {
                    id2 = "none";
                }
                try {
                    id3 = beacon.getId3().toString();
                } catch (Exception ex) {
                    id3 = "none";
                }
                String address = id1 + "_" + id2 + "_" + id3;
                double beaconDistance = beacon.getDistance();
                // listeners are notified only when the distance changes by at least half a meter
                if (!BeaconSearchController.distances.containsKey(address)) {
                    BeaconSearchController.distances.put(address, Double.valueOf(beaconDistance));
                    BeaconSearchController.notifyDistanceChanged();
                } else if (Math.abs(BeaconSearchController.distances.get(address).doubleValue() - beaconDistance) >= 0.5d) {
                    BeaconSearchController.distances.put(address, Double.valueOf(beaconDistance));
                    BeaconSearchController.notifyDistanceChanged();
                }
                // Only beacons within 2.0 count as present; farther ones still update the
                // distances above but are treated as absent.
                if (beaconDistance <= 2.0d) {
                    if (address != null) {
                        currentBeaconIds.add(address);
                        // A beacon that comes back cancels its pending removal countdown.
                        beaconMissCounts.remove(address);
                    }
                    Log.d("BeaconSearchService", "Beacon found: " + address);
                    reportLog.put("Beacon found: " + address, "Address: " + address + " id1: " + id1 + " id2: " + id2 + " id3: " + id3);
                }
            }
            // Example: a previous set of {A, B} and a current set of {B, C} give added {C} and
            // deleted {A}.
            Set<String> addNewBeacons = new HashSet<>(currentBeaconIds);
            addNewBeacons.removeAll(AppData.getInstance().getPreviousBeaconIds());
            Set<String> deleteBeacons = new HashSet<>(AppData.getInstance().getPreviousBeaconIds());
            deleteBeacons.removeAll(currentBeaconIds);
            Log.e("BeaconSearchService", "currentBeaconIds: \n" + CommonUtils.listToString(new ArrayList(currentBeaconIds)));
            Log.e("BeaconSearchService", "peviousBeaconIds: \n" + CommonUtils.listToString(new ArrayList(AppData.getInstance().getPreviousBeaconIds())));
            Log.e("BeaconSearchService", "addedNotifications: \n" + CommonUtils.listToString(new ArrayList(addNewBeacons)));
            Log.e("BeaconSearchService", "removedNotifications: \n" + CommonUtils.listToString(new ArrayList(deleteBeacons)));
            // The loop iterates a copy of the keys because it removes entries. It runs before lost
            // beacons get their count below, so a beacon lost in round N is first decremented in
            // round N+1 and dropped in round N+30.
            for (String s : new ArrayList<>(beaconMissCounts.keySet())) {
                beaconMissCounts.put(s, Integer.valueOf(beaconMissCounts.get(s).intValue() - 1));
                if (beaconMissCounts.get(s).intValue() <= 0) {
                    beaconMissCounts.remove(s);
                    BeaconSearchController.getBeaconIds().remove(s);
                    BeaconSearchController.notifyBeaconRemoved();
                }
            }
            Log.e("BeaconSearchService", "removeMap: \n" + CommonUtils.listToString(new ArrayList(beaconMissCounts.keySet())));
            for (String key : addNewBeacons) {
                // A screen opens automatically only in "window" notification mode, only when no
                // beacon screen is showing, and only if the beacon is not sedated; the sedation
                // time is set even if nothing ends up opening.
                if (AppPreferences.getInstance().getStringByKey("beacon_notification_type").equals("window") && !AppData.getInstance().isBeaconsGridActivityRunning() && !AppData.getInstance().isBeaconsChildActive() && !AppData.getInstance().isSingleBeaconActivityRunning() && !sedationTimes.containsKey(key)) {
                    sedationTimes.put(key, Long.valueOf(System.currentTimeMillis()));
                    // A single beacon in range that maps to exactly one item opens that item.
                    // Otherwise the grid opens if this beacon maps to any item, so with two
                    // beacons in range, a beacon mapped to one item still opens the grid.
                    if (currentBeaconIds.size() != 1 || AppData.getInstance().getItemIdsFromBeacon(key) == null || AppData.getInstance().getItemIdsFromBeacon(key).size() != 1) {
                        if (AppData.getInstance().getItemIdsFromBeacon(key)!= null && !AppData.getInstance().getItemIdsFromBeacon(key).isEmpty()) {
                            openBeaconGrid();
                        }
                    } else {
                        openItemForBeacon(key);
                    }
                }
                // Listeners hear about every added beacon, whether or not a screen was opened.
                BeaconSearchController.notifyBeaconAdded();
            }
            Log.d("BeaconSearchService", "SedationIDs:\n" + CommonUtils.listToString(new ArrayList(sedationTimes.keySet())));
            List<String> currentSedatedBeaconIds = new ArrayList<>(sedationTimes.keySet());
            long stopAt = System.currentTimeMillis();
            // Sedation expires only while no beacon screen is showing; a beacon interval of 30
            // gives a limit of 30000 ms.
            if (!AppData.getInstance().isBeaconsGridActivityRunning() && !AppData.getInstance().isBeaconsChildActive() && !AppData.getInstance().isSingleBeaconActivityRunning()) {
                for (String key2 : currentSedatedBeaconIds) {
                    long interval = stopAt - sedationTimes.get(key2).longValue();
                    if (interval >= ((long) (AppData.getInstance().getBeaconInterval() * 1000))) {
                        sedationTimes.remove(key2);
                        Log.d("BeaconSearchService", "Sedation stopped for item:\n" + key2 + "Inerval: " + interval);
                    }
                }
            }
            // a lost beacon is kept for 30 more ranging rounds before it is dropped
            for (String key3 : deleteBeacons) {
                beaconMissCounts.put(key3, 30);
            }
            // A copy is stored so that the next round diffs against this round's set.
            AppData.getInstance().setPreviousBeaconIds(new HashSet<>(currentBeaconIds));
            // Beacons still counting down stay in the controller's list, so listeners keep seeing
            // them until they are dropped.
            List<String> allValues = new ArrayList<>(currentBeaconIds);
            allValues.addAll(beaconMissCounts.keySet());
            BeaconSearchController.setBeaconIds(allValues);
        } catch (Exception e) {
            Log.d("BeaconSearchService", "didRangeBeaconsInRegion: " + e);
            reportLog.put("Error", e.toString());
        }
        // A report is posted only when a beacon was in range or an error occurred.
        if (!reportLog.isEmpty()) {
            AGActionBarActivity.postAnyLog(reportLog);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        try {
            // Clearing the distances makes the first round after connecting report every beacon as
            // a distance change.
            BeaconSearchController.distances.clear();
            beaconManager.startRangingBeaconsInRegion(beaconRegion);
        } catch (Exception ne) {
            Log.d("BeaconSearchService", "onBeaconServiceConnect: " + ne);
        }
        // The notifier is registered even if starting ranging failed.
        beaconManager.addRangeNotifier(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also starts scanning, but clients receive no binder.
        startBeaconScanning();
        return null;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        // Teardown stops ranging, removes the notifier and unbinds, undoing onBeaconServiceConnect
        // and startBeaconScanning.
        if (beaconManager != null) {
            try {
                beaconManager.stopRangingBeaconsInRegion(beaconRegion);
            } catch (Exception e) {
                Log.d("BeaconSearchService", "onDestroy: " + e);
            }
            beaconManager.removeRangeNotifier(this);
            beaconManager.unbind(this);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on if the adapter exists but is off, and the preference records
        // that the service did so.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            AppPreferences.getInstance().setString("bluetoothOnByService", "true");
        }
        startBeaconScanning();
        return super.onStartCommand(intent, flags, startId);
    }
}
