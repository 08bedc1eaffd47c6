package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIHtmlOfflineActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The city's sight p1 is a web page: a tap on its row in the grid that the sights link opens offline opens it. */
    @Test
    public void onlineThePageOfThePoisLinkIsLoaded() throws Exception {
        Intent intent = tapLakeMuseum();
        assertEquals(HotelInfoPOIHtmlOfflineActivity.class.getName(), intent.getComponent().getClassName());

        HotelInfoPOIHtmlOfflineActivity activity = Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class, intent).setup().get();

        assertEquals("https://museum.example/visit", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePageOpen() throws Exception {
        Intent intent = tapLakeMuseum();
        HotelInfoPOIHtmlOfflineActivity activity = Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class, intent).setup().get();
        // the device has no app for the link's scheme
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        WebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skype:lake.museum?call"));
        assertFalse(activity.isFinishing());
    }

    /** Serves the city with its sight p1 as a web page and taps its row in the sights grid. */
    private Intent tapLakeMuseum() throws Exception {
        server = ServedCity.serve(data.getRoot(), "poi-p1", "{\"title\":\"Lake museum\","
                + "\"body\":\"<a href=\\\"https://museum.example/visit\\\">Visit</a>\",\"lat\":46.96,\"lng\":8.365,"
                + "\"viewType\":\"web\",\"tagKeys\":[\":s:sight\"]}");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        return HotelInfoPOIBusinessActivityTest.tapInSightsGrid("Lake museum");
    }
}
