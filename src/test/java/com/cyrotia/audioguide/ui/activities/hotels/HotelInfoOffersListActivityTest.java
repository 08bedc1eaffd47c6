package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoOffersListActivityTest {

    @Test
    public void theOffersAreCountedAndATapOpensTheTappedOffer() throws Exception {
        Field offers = AppData.class.getDeclaredField("specialOffers");
        offers.setAccessible(true);
        offers.set(AppData.getInstance(), Arrays.asList(MadeOffer.offer("Spa day", 15, 0f, null, 0L, "shop-1"),
                MadeOffer.offer("Boat trip", 20, 0f, null, 0L, "shop-2")));

        HotelInfoOffersListActivity activity = Robolectric.buildActivity(HotelInfoOffersListActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.hotelInfoListView);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.special_offers_title, "2"),
                ((TextView) header.findViewById(R.id.HotelInfoOfferHeaderTitleText)).getText().toString());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Boat trip", ((TextView) row.findViewById(R.id.hotelInfoOfferNameText)).getText().toString());

        list.performItemClick(row, 2, 2);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoOfferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Boat trip", next.<SpecialOffer>getParcelableExtra("specialOffer").getTitle());
    }
}
