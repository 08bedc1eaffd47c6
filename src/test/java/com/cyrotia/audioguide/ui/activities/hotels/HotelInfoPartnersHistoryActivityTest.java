package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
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

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPartnersHistoryActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void deletingAPartnersOfflineContentRemovesOnlyItsDatabase() throws Exception {
        server = ServedCity.servePartner(data.getRoot(), "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\"}",
                "node-partners", "{\"type\":\"ACTIVITY\",\"name\":\"partners\",\"activityClassName\":\".hotels.HotelInfoPartnersHistoryActivity\",\"params\":{}}");
        ServedCity.loadPartner("h1");
        ServedCity.loadPartner("h2", "h2");
        HotelInfoPartnersHistoryActivity history = Robolectric.buildActivity(HotelInfoPartnersHistoryActivity.class,
                ServedCity.open("partners")).setup().get();
        RecyclerView rows = history.findViewById(R.id.partnersHistoryRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);

        rows.findViewWithTag("h1").findViewById(R.id.buttonDeleteOfflineStuff).performClick();

        assertFalse(AppPreferences.getInstance().getMap("latestLiteDbsTS").containsKey("hotel_h1_en"));
        assertTrue(AppPreferences.getInstance().getMap("latestLiteDbsTS").containsKey("hotel_h2_en"));
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        assertEquals(View.GONE, rows.findViewWithTag("h1").findViewById(R.id.buttonDeleteOfflineStuff).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewWithTag("h2").findViewById(R.id.buttonDeleteOfflineStuff).getVisibility());
    }
}
