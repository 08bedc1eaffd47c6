package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementsGridActivityTest {

    @Test
    public void theListedAdsAreShownAndATapOpensTheAd() {
        MadeAds.load(MadeAds.ad("7", "SPE", "Two for one at the Lake Inn", "Dinner"),
                MadeAds.ad("8", "SPE", "Boat trip", "Lake"), MadeAds.ad("9", "SPE", "Happy hour", "Bar"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoAdvertisementsGridActivity.class)
                .putStringArrayListExtra("advList", new ArrayList<>(Arrays.asList("7", "9")))
                .putExtra("nodeId", "offers").putExtra("activityTitle", "Offers");
        HotelInfoAdvertisementsGridActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementsGridActivity.class, intent).setup().get();
        // The grid fills in the background and takes a tap only a second after the last one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        List<String> opened = MadeAds.cached("actionlog");
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).contains("\"objectId\":\"offers\""));

        RecyclerView grid = activity.findViewById(R.id.poiGridRecyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        String title = ((TextView) first.findViewById(R.id.title)).getText().toString();
        assertTrue(title.equals("Two for one at the Lake Inn") || title.equals("Happy hour"));

        first.findViewById(R.id.card_view_outer).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoAdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title.equals("Happy hour") ? "9" : "7", next.getStringExtra("adId"));
    }
}
