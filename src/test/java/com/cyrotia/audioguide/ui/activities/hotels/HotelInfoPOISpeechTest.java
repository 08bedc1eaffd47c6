package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A POI read aloud on its screen; a class of its own, as the app starts its speech once a process. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOISpeechTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aPoiOfTextOnlyIsSpokenWhenPlayed() throws Exception {
        StandInServer server = ServedCity.serve(data.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo engine = new PackageInfo(); // the device's speech engine
            engine.packageName = "com.google.android.tts";
            shadowOf(app.getPackageManager()).installPackage(engine);
            ServedCity.load();
            AGApplication.getInstance().initSubsystems();
            Intent intent = new Intent(app, HotelInfoPOIActivity.class).putExtra("poiId", "p1");
            HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).setup().get();

            assertTrue(activity.findViewById(R.id.readAloudButton).isShown());
            activity.findViewById(R.id.readAloudButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList(" ", "Built in 1482."), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        } finally {
            server.stop();
        }
    }
}
