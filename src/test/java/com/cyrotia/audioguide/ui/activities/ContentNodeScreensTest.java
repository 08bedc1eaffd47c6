package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.chat.ChatUsersListActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBannersListActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoContactTracingActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningHelpActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchTypeSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Screens that only the served content names: an ACTIVITY node of the city's database opens each. */
@RunWith(RobolectricTestRunner.class)
public class ContentNodeScreensTest {

    @Test
    public void aContentNodeOrServiceOpensTheScreenItNames() {
        CityLiteDb.write("d1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite").getPath(), null, 0);
        String[][] nodes = {{"my_city_routes", ".hotels.HotelInfoRouteGridActivity"}, {"city_services_plans", ".hotels.HotelInfoPlanningHelpActivity"},
                {"partners", ".hotels.HotelInfoPartnersHistoryActivity"}, {"intro", ".AnimatedIntroActivity"},
                {"banners", ".hotels.HotelInfoBannersListActivity"}, {"trace", ".hotels.HotelInfoContactTracingActivity"},
                {"wifi", ".WifiActivity"}, {"users", ".chat.ChatUsersListActivity"}};
        for (String[] node : nodes) {
            db.execSQL("insert into document values (?, ?, 'node', ?)", new Object[]{"node-" + node[0], node[0],
                    "{\"type\":\"ACTIVITY\",\"name\":\"" + node[0] + "\",\"activityClassName\":\"" + node[1] + "\",\"params\":{}}"});
        }
        db.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);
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
