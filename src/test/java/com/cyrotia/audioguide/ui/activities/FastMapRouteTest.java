package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Route mode of the fast map; a class of its own, since the position it sets outlives a test. */
@RunWith(RobolectricTestRunner.class)
public class FastMapRouteTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aRouteToTheTappedPlaceIsCalculatedAndDrawnWithItsEndPin() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2b7d9f4e31");
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class,
                new Intent().putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p2", "p3")))).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(ServedCity.AT[0][0]);
        here.setLongitude(ServedCity.AT[0][1]);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.bottom_toolbar_calc_route_LL).performClick();
        FastMapActivityTest.tap(activity, ServedCity.AT[1][0], ServedCity.AT[1][1]);
        for (int i = 0; i < 100 && AppData.getInstance().getCalculatedRoutePath() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<LatLng> route = AppData.getInstance().getCalculatedRoutePath().points;
        assertEquals(ServedCity.AT[0][0], route.get(0).getLat(), 1e-4);
        assertEquals(ServedCity.AT[1][0], route.get(route.size() - 1).getLat(), 1e-4);
        assertEquals(ServedCity.AT[1][0], AppData.getInstance().getCalculatedRouteEndMarker().getPoint().getLat(), 1e-4);
    }
}
