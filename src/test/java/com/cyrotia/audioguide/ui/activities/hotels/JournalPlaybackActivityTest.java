package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.JournalTracker;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The walking test runs first: the device's location stays bound to the first test's application. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JournalPlaybackActivityTest {

    private static Location at(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aDayRecordedWhileWalkingWithTheMapIsReplayedAlongItsTrack() throws Exception {
        server = ServedCity.serve(folder.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HotelInfoPreferences.storeLogin("walker@mail.example");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();

        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, ServedCity.open("n2")).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JournalTracker.class.getName(), started.getComponent().getClassName());
        ServiceController<JournalTracker> tracker = Robolectric.buildService(JournalTracker.class, started).create();
        // Walking: the tracker keeps the position every 3 s, the first time 5 s after it started.
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(at(46.950, 8.360, 1000000L));
        ShadowLooper.idleMainLooper();
        Thread.sleep(6500);
        gps.simulateLocation(at(46.955, 8.365, 1020000L));
        ShadowLooper.idleMainLooper();
        Thread.sleep(4000);
        for (int i = 0; i < 5 && !map.isFinishing(); i++) {
            map.onBackPressed();
        }
        tracker.destroy();

        Intent today = new Intent(app, HotelInfoPOICommentsGridActivity.class).putExtra("destinationId", "c1")
                .putExtra("userPoiDate", UserDb.getDateInUTC(System.currentTimeMillis())).putExtra("deviceId", "dev1");
        HotelInfoPOICommentsGridActivity day = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, today).setup().get();
        day.findViewById(R.id.rightBottomButtonFAB).performClick();
        Intent replay = shadowOf(day).getNextStartedActivity();
        JournalPlaybackActivity activity = Robolectric.buildActivity(JournalPlaybackActivity.class, replay).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.journalControlsLayout).getVisibility());
        assertEquals(2, activity.trackers.size());
        assertEquals(46.955, activity.trackers.get(1).getLat(), 1e-9);
        SeekBar seekBar = activity.findViewById(R.id.journalSeekBar);
        assertEquals(1, seekBar.getMax());
        assertTrue(((TextView) activity.findViewById(R.id.journalEndTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertEquals(1, seekBar.getProgress());
    }

    @Test
    public void aNoteWithoutLocationIsPassedAndTheReplayGoesOnToTheNextPoint() throws Exception {
        server = ServedCity.serve(folder.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        long taken = HotelInfoPOIGridActivityTest.TAKEN;
        UserDb.getInstance(app).saveTracker(taken, 46.950, 8.360, null, null, null, "c1", false);
        UserDb.getInstance(app).saveTracker(taken + 1000, 0, 0, "Lunch", Tracker.TYPE.note, null, "c1", false);
        UserDb.getInstance(app).saveTracker(taken + 2000, 46.955, 8.365, null, null, null, "c1", false);

        Intent journal = new Intent(app, HotelInfoPOICommentsGridActivity.class).putExtra("destinationId", "c1")
                .putExtra("userPoiDate", UserDb.getDateInUTC(taken)).putExtra("deviceId", "dev1");
        HotelInfoPOICommentsGridActivity day = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, journal).setup().get();
        day.findViewById(R.id.rightBottomButtonFAB).performClick();
        JournalPlaybackActivity activity = Robolectric.buildActivity(JournalPlaybackActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();

        assertEquals(3, activity.trackers.size());
        ShadowLooper.idleMainLooper(650, TimeUnit.MILLISECONDS);
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.journalSeekBar)).getProgress());
    }
}
