package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.ui.activities.chat.ChatUsersListActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBannersListActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoContactTracingActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningHelpActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchTypeSelectActivity;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens that only the served content names: an ACTIVITY node of the city's database opens each. */
@RunWith(RobolectricTestRunner.class)
public class ContentNodeScreensTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aContentNodeOrServiceOpensTheScreenItNames() throws Exception {
        String[][] nodes = {{"my_city_routes", ".hotels.HotelInfoRouteGridActivity"}, {"city_services_plans", ".hotels.HotelInfoPlanningHelpActivity"},
                {"partners", ".hotels.HotelInfoPartnersHistoryActivity"}, {"intro", ".AnimatedIntroActivity"},
                {"banners", ".hotels.HotelInfoBannersListActivity"}, {"trace", ".hotels.HotelInfoContactTracingActivity"},
                {"wifi", ".WifiActivity"}, {"users", ".chat.ChatUsersListActivity"}};
        String[] rows = new String[nodes.length * 2];
        for (int i = 0; i < nodes.length; i++) {
            rows[2 * i] = "node-" + nodes[i][0];
            rows[2 * i + 1] = "{\"type\":\"ACTIVITY\",\"name\":\"" + nodes[i][0] + "\",\"activityClassName\":\"" + nodes[i][1] + "\",\"params\":{}}";
        }
        server = ServedCity.serve(data.getRoot(), rows);
        ServedCity.load();
        HotelInfoSearchTypeSelectActivity screen = Robolectric.buildActivity(HotelInfoSearchTypeSelectActivity.class).setup().get();

        // The services list's "userroutes" and "usernotes" open the content's route and plan nodes.
        assertTrue(screen.goToService("userroutes", screen));
        assertEquals(HotelInfoRouteGridActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.goToService("usernotes", screen));
        assertEquals(HotelInfoPlanningHelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Class<?>[] screens = {HotelInfoPartnersHistoryActivity.class, AnimatedIntroActivity.class, HotelInfoBannersListActivity.class,
                HotelInfoContactTracingActivity.class, WifiActivity.class, ChatUsersListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertTrue(screen.openNode(AppData.getInstance().getNodeById(nodes[i + 2][0])));
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
