package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadMultiCityActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aCityChosenAfterAPartnerLoadsWithoutItAndItsPageOpensAScreenNode() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city", "c9", "en", "info-c9", "{\"name\":\"Lucerne\",\"languages\":[\"en\"]}",
                "node-c9", "{\"type\":\"LIST\",\"name\":\"Lucerne\",\"childNodeIds\":[]}");
        ServedLiteDb.write(data.getRoot(), "hotel", "h1", "en", "info", "{\"name\":\"Seehof\",\"destinationId\":\"c9\"}",
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\",\"childNodeIds\":[]}");
        ServedLiteDb.write(data.getRoot(), "city", "c1", "en", "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\"]}",
                "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[\"n1\",\"n2\"]}",
                "node-n1", "{\"type\":\"INFO\",\"name\":\"Old town\",\"parentId\":\"c1\"}",
                "node-n2", "{\"type\":\"ACTIVITY\",\"name\":\"Plan your day\",\"parentId\":\"c1\","
                        + "\"activityClassName\":\".hotels.HotelInfoPlanningHelpActivity\",\"params\":{\"activityTitle\":\"Day planner\"}}");
        server = StandInServer.start(data.getRoot());
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setFirstRun(false);
        prefs.setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        prefs.setCurrentLanguage("en");
        prefs.setDestinationId("c9");
        prefs.setDestinationLanguage("en");
        prefs.setHotelId("h1");
        prefs.setHotelLanguage("en");
        JsonRequestHelper.fillAppDataContainer(null, true, false);
        assertNotNull(AppData.getInstance().getHotelInfo());

        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup().get();
        View city = new View(start);
        city.setTag("c1");
        start.goToCity(city);
        Intent load = shadowOf(start).getNextStartedActivity();
        assertEquals("c1", load.getStringExtra("cityId"));
        HotelInfoStartPageLoadMultiCityActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, load).setup().get();

        Intent enter = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals("c1", prefs.getDestinationId());
        assertNull(prefs.getHotelId());
        Activity entered = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, enter).setup().get();
        for (int i = 0; i < 300 && shadowOf(entered).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(new File(DeviceUtils.getFilesDirPath(), "city_c1_en_5.sqlite").exists());
        HotelInfoServicesActivity page = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                shadowOf(entered).getNextStartedActivity()).setup().get();
        RecyclerView grid = page.findViewById(R.id.hotelInfoGridView);
        View card = null;
        for (int i = 0; i < 100 && card == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            card = findText(grid, "Plan your day");
        }
        assertNotNull(findText(grid, "Old town"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.findContainingItemView(card).findViewById(R.id.card_view_outer).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoPlanningHelpActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Day planner", opened.getStringExtra("activityTitle"));
    }

    @Test
    public void aLanguageChangeKeepsThePartnerInTheNewLanguage() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCurrentLanguage("de");
        prefs.setDestinationId("c1");
        prefs.setHotelId("h1");
        prefs.setHotelLanguage("en");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                .putExtra("cityId", "c1").putExtra("newLang", "de");
        HotelInfoStartPageLoadMultiCityActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, intent).setup().get();

        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("h1", prefs.getHotelId());
        assertEquals("de", prefs.getHotelLanguage());
        assertEquals("de", prefs.getDestinationLanguage());
    }

    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
