/*
 * Holds one process-wide fused-location client and turns each fix it delivers into shared state.
 * restartLocationUpdates2 (re)registers locationCallback, which forwards the first location of
 * each result to onLocationChanged. That method stores position, accuracy and bearing in
 * DeviceUtils, notifies every observer added through addLocationListener, passes the position to
 * WifiService, and then, at most every 30 seconds, checks whether the user is near the hotel or
 * inside the city area and starts a HotelConfirmationTask. init must run before getInstance
 * returns anything but null.
 */
package com.cyrotia.audioguide.hardware.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HotelConfirmationTask;

import crash.log.AppLog;
import tg.mob.wifi.WifiService;

import java.util.ArrayList;
import java.util.List;

public class LocationTracker implements android.location.LocationListener {

    /**
     * volatile so the double-checked locking in init publishes a fully built instance to other
     * threads.
     */
    private static volatile LocationTracker instance = null;

    private List<Object> pending = new ArrayList<>();

    /**
     * Never read or written in the shown code.
     */
    private long lastRequestTime = 0;
    /**
     * Time in milliseconds of the last hotel/city check; starting at 0 means the first fix is
     * always checked.
     */
    private long lastCheckTime = 0;

    public static void init() {
        if (LocationTracker.instance == null) {
            synchronized (LocationTracker.class) {
                if (LocationTracker.instance == null) {
                    LocationTracker.instance = new LocationTracker();
                }
            }
        }
    }

    public static LocationTracker getInstance(){
        return LocationTracker.instance;
    }


    /**
     * Only the first location of each result is used; an empty result is ignored.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if(! locationResult.getLocations().isEmpty())
            {
                Location locationGps = locationResult.getLocations().get(0);
                onLocationChanged(locationGps);
            }
        }
    };


    /**
     * Stays null until the first addLocationListener call, and onLocationChanged iterates it
     * directly, so at least one observer has to be added before updates arrive.
     */
    public ArrayList<LocationObserver> listeners;
    FusedLocationProviderClient locationClient;

    private LocationTracker() {
        locationClient = LocationServices.getFusedLocationProviderClient(AGApplication.getAppContext());
    }

    /**
     * Stopping first keeps a single registration of locationCallback, so a restart never doubles
     * the callbacks. Only periods of exactly 5000 or 10000 ms get high accuracy; for example 15000
     * falls to balanced power.
     */
    public final void restartLocationUpdates2(long period) {

        stopLocationUpdates();

        int priority = (period == 5000 || period == 10000) ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

        try {
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(period);
            // Fastest interval equal to the interval keeps updates from arriving faster than the
            // requested period.
            mLocationRequest.setFastestInterval(period);
            mLocationRequest.setPriority(priority);
            locationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
        } catch (IllegalArgumentException e) {
            // Any other exception is logged too. Either way updates stay stopped, because
            // stopLocationUpdates already ran.
            AppLog.error("LocationAproximator", "No provider to obtain device location", e);
        } catch (Exception e) {
            AppLog.error("LocationAproximator", "Could not request location updates", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        DeviceUtils device = DeviceUtils.getInstance();

        if (location != null) {
            // Writes straight into fields of the DeviceUtils singleton, so other readers see the
            // new fix before the observers are told about it.
            device.location = new LatLng(location.getLatitude(), location.getLongitude());
            device.accuracy = location.getAccuracy();
            device.bearing = location.getBearing();
        }
        for (LocationObserver observer : this.listeners) {
            observer.onLocation(location, true);
        }

        WifiService.setLocation(new LatLng(location.getLatitude(),location.getLongitude()));


        // Once the "hotelConfirmSended" preference is true, the whole confirmation check below is
        // skipped for good.
        if(!AppPreferences.getInstance().preferences.getBoolean("hotelConfirmSended", false)) {
            long actTime= System.currentTimeMillis();
            // check the hotel or city confirmation at most every 30 seconds
            if(actTime-lastCheckTime>=30 * 1000) {
                lastCheckTime=actTime;
                // An already confirmed hotel or city just starts the task again and returns,
                // without any distance check.
                if (AppData.getInstance().isHotelConfirmed()) {
                    new HotelConfirmationTask(AGApplication.getContext());
                    return;
                }
                if (AppData.getInstance().isCityConfirmed()) {
                    new HotelConfirmationTask(AGApplication.getContext());
                    return;
                }
                // Hotel info takes priority: the city-area test in the else branch runs only when
                // no hotel info exists.
                if (AppData.getInstance().getHotelInfo() != null) {
                    LatLng hotelLatLng = AppData.getInstance().getHotelInfo().getHotelLocation();
                    // confirmed when within 1 km of the hotel
                    if (GeoMath.haversineDistance(location.getLatitude(), location.getLongitude(), hotelLatLng.getLat(), hotelLatLng.getLng()) / 1000.0 <= 1.0) {
                        AppData.getInstance().setHotelConfirmed(true);
                        new HotelConfirmationTask(AGApplication.getContext());
                    }
                } else if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().mapArea != null
                        && GeoMath.haversineDistance(location.getLatitude(), location.getLongitude(), AppData.getInstance().getContainer().mapArea.getCenterLat(), AppData.getInstance().getContainer().mapArea.getCenterLng()) <= (AppData.getInstance().getContainer().mapArea.getRadius() > 0 ? AppData.getInstance().getContainer().mapArea.getRadius() : 50) * 1000) {
                    // The radius of the map area is in kilometres and is multiplied by 1000 to
                    // match the metre distance; a radius of 0 or less falls back to 50 km, so the
                    // threshold becomes 50,000 m.
                    AppData.getInstance().setCityConfirmed(true);
                    new HotelConfirmationTask(AGApplication.getContext());
                }
            }
        }
    }

    /**
     * contains relies on equals, so adding the same observer twice registers it once.
     */
    public final void addLocationListener(LocationObserver listener) {
        if (listeners == null) {
            listeners = new ArrayList<LocationObserver>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Both exceptions are swallowed, so calling this when nothing is registered does nothing
     * visible.
     */
    public final void stopLocationUpdates() {
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (SecurityException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * These android.location.LocationListener methods are empty because updates arrive through
     * locationCallback on the fused client.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
