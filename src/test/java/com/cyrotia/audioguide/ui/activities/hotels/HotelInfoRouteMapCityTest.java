package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The hotel route map of a city loaded from the server; a class of its own, as the map's filter stays for the process. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteMapCityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSightsOfACityLoadedFromTheServerShowOnTheMap() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot());
        try {
            ServedCity.load();
            AGApplication.getInstance().initSubsystems();
            HotelInfoRouteActivity activity = Robolectric.buildActivity(HotelInfoRouteActivity.class).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            List<String> shown = new ArrayList<>();
            for (AGPoi poi : activity.mapFragment.pois) shown.add(poi.getId());
            Collections.sort(shown);
            assertEquals(Arrays.asList("p1", "p2", "p3"), shown);
        } finally {
            server.stop();
        }
    }
}
