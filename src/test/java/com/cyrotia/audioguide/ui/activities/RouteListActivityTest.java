package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRouteOfTheListOpensItsDetailsAndStartsTheRouteMap() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot(),
                "node-rl", "{\"type\":\"ACTIVITY\",\"name\":\"Routes\",\"parentId\":\"c1\",\"activityClassName\":\".RouteListActivity\",\"params\":{}}");
        try {
            ServedCity.load();
            AGApplication.getInstance().initSubsystems();
            RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, ServedCity.open("rl")).setup().get();
            ListView routes = list.findViewById(android.R.id.list);
            assertEquals(2, routes.getAdapter().getCount());

            shadowOf(routes).performItemClick(1);

            Intent details = shadowOf(list).getNextStartedActivity();
            assertEquals(RouteDetailActivity.class.getName(), details.getComponent().getClassName());
            RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, details).setup().get();
            detail.findViewById(R.id.btn_start).performClick();
            Intent map = shadowOf(detail).getNextStartedActivity();
            assertEquals(RouteActivity.class.getName(), map.getComponent().getClassName());
            assertEquals(1, map.getIntExtra("key_route_id", -1));

            Robolectric.buildActivity(RouteActivity.class, map).setup();
            assertEquals(1, AppData.getInstance().getSelectedRouteId());
            assertTrue(RouteController.getInstance().routeController instanceof WalkRouteController);
        } finally {
            server.stop();
        }
    }
}
