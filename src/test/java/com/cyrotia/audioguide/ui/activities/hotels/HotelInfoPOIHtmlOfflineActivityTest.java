package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
        server = ServedCity.serve(data.getRoot(), "poi-p1", "{\"title\":\"Lake museum\","
                + "\"body\":\"<a href=\\\"https://museum.example/visit\\\">Visit</a>\",\"lat\":46.96,\"lng\":8.365,"
                + "\"viewType\":\"web\",\"tagKeys\":[\":s:sight\"]}");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HotelInfoPOIStaticGridActivity grid = Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, ServedCity.open("n2")).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the clock's start are dropped
        RecyclerView items = grid.findViewById(R.id.poiGridRecyclerView);
        items.findContainingItemView(HotelInfoServicesActivityTest.findText(items, "Lake museum")).findViewById(R.id.card_view_outer).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(HotelInfoPOIHtmlOfflineActivity.class.getName(), intent.getComponent().getClassName());

        HotelInfoPOIHtmlOfflineActivity activity = Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class, intent).setup().get();

        assertEquals("https://museum.example/visit", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
