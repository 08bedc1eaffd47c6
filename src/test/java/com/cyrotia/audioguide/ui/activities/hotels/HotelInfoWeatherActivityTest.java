package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoWeatherActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void offlineTheWeatherNodeOpensTheScreenWhichWithoutWeatherDataSaysSoAndCloses() throws Exception {
        StandInServer server = ServedCity.serve(data.getRoot(), "node-w1", "{\"type\":\"LINK\",\"name\":\"Weather\","
                + "\"link\":{\"activity\":\"HREF\",\"params\":{\"weather\":true,\"href\":\"https://weather.example/stans\"}}}");
        try {
            ServedCity.load();
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            Intent intent = ServedCity.open("w1");
            assertEquals(HotelInfoWeatherActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://weather.example/stans", intent.getStringExtra("url"));

            HotelInfoWeatherActivity activity = Robolectric.buildActivity(HotelInfoWeatherActivity.class, intent).setup().get();

            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
