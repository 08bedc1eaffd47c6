package com.cyrotia.audioguide.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.speech.AudioFocusManager;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.hardware.speech.NotificationSoundPlayer;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.server.StandInServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class GuideWalkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Location at(double lat, double lng, long time) {
        Location l = new Location("gps");
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Before
    public void freeThePlayers() {
        SpeechQueue.getInstance().callbackQueue.clear();
        SpeechQueue.getInstance().instructionQueue.clear();
        PoiPlayer.INSTANCE.stopPlayback();
    }

    @Test
    public void walkingIntoAPoiAreaSpeaksItsTitle() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo engine = new PackageInfo();
            engine.packageName = "com.google.android.tts";
            shadowOf(app.getPackageManager()).installPackage(engine);
            DeviceUtils.getInstance().playWithScreenOn = true;
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2b7d9f4e31");
            ServedCity.load();
            AGApplication.getInstance().initSubsystems();
            TtsEngine.init(app);
            RouteController.getInstance().startWalkRoute(null);
            LocationTracker.getInstance().restartLocationUpdates2(5000L);
            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

            gps.simulateLocation(at(ServedCity.AT[0][0] + 0.01, ServedCity.AT[0][1], 1000000L));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            assertTrue(tts.getSpokenTextList().isEmpty());

            gps.simulateLocation(at(ServedCity.AT[0][0], ServedCity.AT[0][1], 1010000L));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("Chapel"), tts.getSpokenTextList());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewRouteStepSpeaksItsInstruction() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(engine);
        TtsEngine.init(app);
        ChunkedSpeaker.init(app);
        AudioFocusManager.init(app);
        NotificationSoundPlayer.init(app);
        PlaybackController.init(NotificationSoundPlayer.getInstance(), AudioFocusManager.getInstance(), app);
        com.cyrotia.mtg.model.mobile.DirectionsStep step = new com.cyrotia.mtg.model.mobile.DirectionsStep();
        step.setHtmlInstructions(new com.cyrotia.mtg.model.mobile.HtmlInstructions(2, 48, 4, "Hauptstrasse", null, null, "Turn <b>left</b> onto <b>Hauptstrasse</b>", true));
        RouteController.getInstance().post(new com.cyrotia.audioguide.ui.event.StepChangeEvent(null, step));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Turn left onto Hauptstrasse"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }
}
