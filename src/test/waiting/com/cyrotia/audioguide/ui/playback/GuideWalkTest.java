package com.cyrotia.audioguide.ui.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.speech.AudioFocusManager;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.hardware.speech.NotificationSoundPlayer;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.vibration.VibrationManager;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.geometry.CircleArea;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class GuideWalkTest {

    private static Location at(double lat, double lng) {
        Location l = new Location("gps");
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
    public void enteringAPoiAreaSpeaksItsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        Poi p = new Poi();
        p.setId("tower");
        p.setTitle("Tower");
        p.setLocation(new LatLng(47.0, 8.0));
        p.setAutoPlay(true);
        p.setAreas(Collections.<IArea>singletonList(new CircleArea(new LatLng(47.0, 8.0), 50)));
        AppData.getInstance().pois.add(new AGPoi(p));

        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(engine);
        DeviceUtils.getInstance().playWithScreenOn = true;
        TtsEngine.init(app);
        ChunkedSpeaker.init(app);
        AudioFocusManager.init(app);
        NotificationSoundPlayer.init(app);
        VibrationManager.init(app);
        PlaybackController.init(NotificationSoundPlayer.getInstance(), AudioFocusManager.getInstance(), app);
        NotificationVibrator.init(VibrationManager.getInstance());
        RouteController.getInstance().startWalkRoute(null);

        RouteController.getInstance().onLocation(at(47.01, 8.0), true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(tts.getSpokenTextList().isEmpty());

        RouteController.getInstance().onLocation(at(47.0001, 8.0), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Tower"), tts.getSpokenTextList());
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
        step.setHtmlInstructions(new com.cyrotia.mtg.model.mobile.HtmlInstructions(5, 0, 0, "Main Street", null, null, "Continue on Main Street", true));
        RouteController.getInstance().post(new com.cyrotia.audioguide.ui.event.StepChangeEvent(null, step));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Continue "), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }
}
