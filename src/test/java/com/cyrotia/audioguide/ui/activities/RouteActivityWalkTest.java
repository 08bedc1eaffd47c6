package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Walking a route on the route map; a class of its own, as the app starts its speech and location once a process. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityWalkTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void walkingTheRouteOnTheRouteMapPlaysEachPoiInTurn() throws Exception {
        StandInServer server = ServedCity.serve(data.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2b7d9f4e31");
            PackageInfo engine = new PackageInfo(); // the device's speech engine
            engine.packageName = "com.google.android.tts";
            shadowOf(app.getPackageManager()).installPackage(engine);
            ServedCity.load();
            AGApplication.getInstance().initSubsystems();
            Robolectric.buildActivity(RouteActivity.class, new Intent().putExtra("key_route_id", 1)).setup();
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false); // the phone in the pocket
            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

            List<String> heard = new ArrayList<>();
            long time = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                time += 61000L; // the app asks a fix a minute
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(ServedCity.AT[i][0]);
                fix.setLongitude(ServedCity.AT[i][1]);
                fix.setTime(time);
                fix.setElapsedRealtimeNanos(time * 1000000L);
                gps.simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
                heard.add(Arrays.asList("Chapel", "Tower", "Bridge").get(i));
                assertEquals(heard, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
            }
        } finally {
            server.stop();
        }
    }
}
