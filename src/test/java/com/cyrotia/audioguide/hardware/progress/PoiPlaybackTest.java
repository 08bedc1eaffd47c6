package com.cyrotia.audioguide.hardware.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.model.AudioFile;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class PoiPlaybackTest {

    private static AGPoi poi(String id, String title, String body) {
        Poi p = new Poi();
        p.setId(id);
        p.setTitle(title);
        p.setBody(body);
        p.setLocation(new LatLng(47.0, 8.0));
        return new AGPoi(p);
    }

    private static void initSpeech() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(engine);
        TtsEngine.init(app);
        ChunkedSpeaker.init(app);
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Before
    public void freeThePlayers() {
        SpeechQueue.getInstance().callbackQueue.clear();
        SpeechQueue.getInstance().instructionQueue.clear();
        PoiPlayer.INSTANCE.stopPlayback();
    }

    @Test
    public void pausingKeepsTheSentenceAndResumingSpeaksItAgain() {
        initSpeech();
        PoiPlayer.INSTANCE.playTask(poi("p1", "Bridge", "It is old. It is tall"));
        PoiPlayer.INSTANCE.togglePauseOrPlayCurrentPoi();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PoiPlayer.INSTANCE.isPaused());
        assertEquals(Arrays.asList(" ", "It is old", " "), tts().getSpokenTextList());

        PoiPlayer.INSTANCE.togglePauseOrPlayCurrentPoi();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(" ", "It is old", " ", "It is old", " It is tall"), tts().getSpokenTextList());
        assertTrue(PoiPlayer.INSTANCE.isFree());
    }

    @Test
    public void withAutoplayQueuedTextsAreSpokenInTheirOrder() {
        initSpeech();
        com.cyrotia.audioguide.AppPreferences.getInstance().preferences.edit().putBoolean("autoplay", true).commit();
        RouteController.getInstance().startWalkRoute(null);
        SpeechQueue.getInstance().addCallback(new PlayRequest("Turn left"));
        SpeechQueue.getInstance().addCallback(new PlayRequest("Turn right"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Turn left", "Turn right"), tts().getSpokenTextList());
    }

    @Test
    public void aPoiPressedOnTheMapIsQueuedEvenWithoutAutoplay() {
        initSpeech();
        RouteController.getInstance().startRoute(null);
        SpeechQueue.getInstance().addCallback(new PlayRequest("Nearby: Bridge"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tts().getSpokenTextList().isEmpty());

        SpeechQueue.getInstance().callbackQueue.clear();
        SpeechQueue.getInstance().addCallback(new PlayRequest(poi("p2", "Tower", "Tall."), PlayRequest.Kind.PATH));
        assertTrue(PoiPlayer.INSTANCE.isPaused());
        assertEquals("p2", PoiPlayer.INSTANCE.currentPoi.getId());
    }

    @Test
    public void aTrackThatCannotBePreparedFreesThePlayer() {
        initSpeech();
        AGPoi tower = poi("p3", "Tower", "Tall.");
        tower.poi.setAudioFiles(new ArrayList<>(Arrays.asList(new AudioFile("https://media.example/pub/missing.mp3", new ArrayList<>()))));
        PoiPlayer.INSTANCE.playTask(tower);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PoiPlayer.INSTANCE.isFree());
    }

    @Test
    public void speechLanguageIsTheStoredDestinationLanguage() {
        com.cyrotia.audioguide.AppPreferences.getInstance().setDestinationLanguage("de");
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.GERMAN);
        initSpeech();
        tts().getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals(java.util.Locale.GERMAN.getLanguage(), tts().getCurrentLanguage().getLanguage());
    }
}
