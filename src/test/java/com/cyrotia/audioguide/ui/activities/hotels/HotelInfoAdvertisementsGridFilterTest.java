package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementsGridFilterTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void theFilterItemOpensTheFilterWhoseButtonSwitchesItsView() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "cityads_c1",
                "bannerContent_7", "{\"campaignId\":\"7\",\"type\":\"SPE\",\"title\":\"Two for one at the Lake Inn\",\"landing\":\"node\"}");
        server = ServedCity.serve(data.getRoot(), "node-n4", "{\"type\":\"LINK\",\"name\":\"Offers\",\"parentId\":\"c1\","
                + "\"link\":{\"activity\":\"ADV_GRID\",\"params\":{\"type\":\"SPE\"}}}");
        ServedCity.load();
        HotelInfoAdvertisementsGridActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementsGridActivity.class,
                ServedCity.open("n4")).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_filter)));
        assertTrue(activity.filterPopup.popupWindow.isShowing());

        String shown = AppData.getInstance().getFilterViewPresentation();
        activity.filterPopup.popupWindow.getContentView().findViewById(R.id.switchGridListButton).performClick();
        assertNotEquals(shown, AppData.getInstance().getFilterViewPresentation());
        assertTrue(activity.filterPopup.popupWindow.isShowing());
    }

    @Test
    public void aLinkWithoutATypeStillOpensTheOffersScreen() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "cityads_c1",
                "bannerContent_7", "{\"campaignId\":\"7\",\"type\":\"SPE\",\"title\":\"Two for one at the Lake Inn\",\"landing\":\"node\"}");
        server = ServedCity.serve(data.getRoot(), "node-n4", "{\"type\":\"LINK\",\"name\":\"Offers\",\"parentId\":\"c1\","
                + "\"link\":{\"activity\":\"ADV_GRID\",\"params\":{\"type\":\"SPE\"}}}",
                "node-n5", "{\"type\":\"LINK\",\"name\":\"Ads\",\"parentId\":\"c1\",\"link\":{\"activity\":\"ADV_GRID\",\"params\":{}}}");
        ServedCity.load();
        Intent open = ServedCity.open("n5");
        assertEquals("n5", open.getStringExtra("nodeId"));
        HotelInfoAdvertisementsGridActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementsGridActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The offers are chosen by the link's type, so none is listed.
        assertFalse(activity.isFinishing());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.poiGridRecyclerView)).getAdapter().getItemCount());
    }
}
