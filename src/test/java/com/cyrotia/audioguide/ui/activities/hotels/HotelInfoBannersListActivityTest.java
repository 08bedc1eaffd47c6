package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class HotelInfoBannersListActivityTest {

    @Test
    public void theSpecialOffersAreListedUnderTheCaptionAndATapOpensTheAd() {
        MadeAds.load(MadeAds.ad("7", "SPE", "Two for one at the Lake Inn", "Dinner"), MadeAds.ad("8", "BNR", "Boat trip", "Lake"));

        HotelInfoBannersListActivity activity = Robolectric.buildActivity(HotelInfoBannersListActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.hotelInfoBannersRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Two for one at the Lake Inn", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoAdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("adId"));
    }
}
