package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementActivityTest {

    @Test
    public void anAdShowsItsLandingPageAndItsViewIsRecorded() {
        tg.mob.dbtask.DbTasks.init(RuntimeEnvironment.getApplication(), new com.cyrotia.audioguide.ServerHttpConfig(RuntimeEnvironment.getApplication()));
        MadeAds.load(MadeAds.ad("7", "SPE", "Two for one at the Lake Inn", "<b>Bring a friend</b> to dinner"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoAdvertisementActivity.class).putExtra("adId", "7");
        ActivityController<HotelInfoAdvertisementActivity> controller = Robolectric.buildActivity(HotelInfoAdvertisementActivity.class, intent).setup();
        HotelInfoAdvertisementActivity activity = controller.get();

        assertEquals("Two for one at the Lake Inn", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        TextView description = (TextView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("Bring a friend to dinner", description.getText().toString().trim());

        controller.pause();
        List<String> statistics = MadeAds.cached("adstatistic");
        assertEquals(1, statistics.size());
        assertTrue(statistics.get(0).contains("\"adId\":\"7\""));
    }
}
