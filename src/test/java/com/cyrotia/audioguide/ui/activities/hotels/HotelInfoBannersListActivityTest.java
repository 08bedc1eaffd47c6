package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoBannersListActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void theServedSpecialOffersAreTheAdsAndAreListedUnderTheCaptionAndATapOpensTheAd() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "city_c1_en", "info-c1", "{\"name\":\"Stans\"}",
                "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[]}");
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "cityads_c1",
                "bannerContent_7", "{\"campaignId\":\"7\",\"type\":\"SPE\",\"title\":\"Two for one at the Lake Inn\",\"landing\":\"node\","
                        + "\"landingPage\":{\"title\":\"Two for one at the Lake Inn\",\"description\":\"Dinner\"}}",
                "bannerContent_8", "{\"campaignId\":\"8\",\"type\":\"SPE\",\"title\":\"Boat trip\",\"landing\":\"node\"}");
        server = StandInServer.start(data.getRoot());
        AppPreferences.getInstance().setDestinationId("c1");
        AppPreferences.getInstance().setDestinationLanguage("en");
        JsonRequestHelper.fillAppDataContainer(null, true, false);

        TreeSet<String> ads = new TreeSet<>();
        for (AdsEntry ad : AdsManager.getInstance().getAds()) ads.add(ad.campaignId + " " + ad.title);
        assertEquals("[7 Two for one at the Lake Inn, 8 Boat trip]", ads.toString());

        HotelInfoBannersListActivity activity = Robolectric.buildActivity(HotelInfoBannersListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.hotelInfoBannersRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        TreeSet<String> rows = new TreeSet<>();
        View lakeInn = null;
        for (int i = 1; i < 3; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            rows.add(title);
            if (title.startsWith("Two for one")) lakeInn = row;
        }
        assertEquals("[Boat trip, Two for one at the Lake Inn]", rows.toString());
        lakeInn.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoAdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("adId"));
    }
}
