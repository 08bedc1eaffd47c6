package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Test
    public void theRouteMapStartsTheChosenRoute() {
        MadeCity.offline();
        JsonDoc doc = MadeCity.doc();
        MadeCity.addRoute(doc);
        MadeCity.load(doc);
        AGApplication.getInstance().initSubsystems();

        Robolectric.buildActivity(RouteActivity.class, new Intent().putExtra("key_route_id", 1)).setup();

        assertEquals(1, AppData.getInstance().getSelectedRouteId());
        assertTrue(RouteController.getInstance().routeController instanceof WalkRouteController);
    }
}
