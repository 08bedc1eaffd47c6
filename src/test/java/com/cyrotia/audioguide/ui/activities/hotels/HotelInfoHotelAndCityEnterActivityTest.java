package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoHotelAndCityEnterActivityTest {

    @Test
    public void theEntryWaitsForTheContentBuildAndLeavesWhenItBringsNothing() {
        AppData.getInstance().setWasContainerUpdated(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoHotelAndCityEnterActivity.class)
                .putExtra("startGetFullCouchJson", true).putExtra("hotelContentAutoStart", true);
        HotelInfoHotelAndCityEnterActivity activity = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, intent).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("APP_DATA_CONTAINER"));
        ShadowLooper.idleMainLooper();

        assertEquals(HotelInfoStartPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
