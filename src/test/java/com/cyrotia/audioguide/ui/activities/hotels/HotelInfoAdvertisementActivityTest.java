package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void anAdShowsItsLandingPageAndItsViewIsRecorded() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "cityads_c1", "bannerContent_7", "{\"campaignId\":\"7\",\"type\":\"SPE\","
                + "\"title\":\"Two for one at the Lake Inn\",\"landing\":\"node\",\"landingPage\":{\"title\":\"Two for one at the Lake Inn\","
                + "\"description\":\"<b>Bring a friend</b> to dinner\"}}");
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        HotelInfoBannersListActivity banners = Robolectric.buildActivity(HotelInfoBannersListActivity.class).setup().get();
        RecyclerView list = banners.findViewById(R.id.hotelInfoBannersRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(1).performClick();

        ActivityController<HotelInfoAdvertisementActivity> controller = Robolectric.buildActivity(HotelInfoAdvertisementActivity.class,
                shadowOf(banners).getNextStartedActivity()).setup();
        HotelInfoAdvertisementActivity activity = controller.get();
        assertEquals("Two for one at the Lake Inn", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        TextView description = (TextView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("Bring a friend to dinner", description.getText().toString().trim());

        controller.pause();
        SQLiteDatabase cache = SQLiteDatabase.openDatabase(DeviceUtils.getStoragePath() + "/usercachedb.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        String statistics = DatabaseUtils.stringForQuery(cache, "select count(*) || ' ' || group_concat(json) from adstatistic", null);
        cache.close();
        assertTrue(statistics, statistics.startsWith("1 ") && statistics.contains("\"adId\":\"7\""));
    }
}
