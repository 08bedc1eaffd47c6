package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementsGridActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void theOffersNodeListsItsSpecialOffersAndATapOpensTheAd() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "cityads_c1",
                "bannerContent_7", "{\"campaignId\":\"7\",\"type\":\"SPE\",\"title\":\"Two for one at the Lake Inn\",\"landing\":\"node\"}",
                "bannerContent_8", "{\"campaignId\":\"8\",\"type\":\"BNR\",\"title\":\"Boat trip\",\"landing\":\"node\"}");
        server = ServedCity.serve(data.getRoot(), "node-n4", "{\"type\":\"LINK\",\"name\":\"Offers\",\"parentId\":\"c1\","
                + "\"link\":{\"activity\":\"ADV_GRID\",\"params\":{\"type\":\"SPE\"}}}");
        ServedCity.load();
        HotelInfoAdvertisementsGridActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementsGridActivity.class,
                ServedCity.open("n4")).setup().get();
        // The grid fills in the background and takes a tap only a second after the last one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        SQLiteDatabase cache = SQLiteDatabase.openDatabase(DeviceUtils.getStoragePath() + "/usercachedb.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        String opened = DatabaseUtils.stringForQuery(cache, "select count(*) || ' ' || group_concat(json) from actionlog", null);
        cache.close();
        assertTrue(opened, opened.startsWith("1 ") && opened.contains("\"objectId\":\"n4\""));

        RecyclerView grid = activity.findViewById(R.id.poiGridRecyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(1, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Two for one at the Lake Inn", ((TextView) first.findViewById(R.id.title)).getText().toString());

        first.findViewById(R.id.card_view_outer).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoAdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("adId"));
    }
}
