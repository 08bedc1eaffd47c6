package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoContactsActivityTest {

    @Test
    public void aPhoneRowOpensTheDialerWithItsNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoContactsActivity.class);
        HotelInfoContactsActivity activity = Robolectric.buildActivity(HotelInfoContactsActivity.class, intent).setup().get();

        activity.findViewById(R.id.officephoneLL).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B10005550100", dial.getData().toString());

        activity.findViewById(R.id.mobilephoneLL).performClick();
        assertEquals("tel:80005550101", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
