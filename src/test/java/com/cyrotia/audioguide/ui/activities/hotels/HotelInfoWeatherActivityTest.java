package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.json.JsonRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoWeatherActivityTest {

    @Test
    public void withoutWeatherDataTheNodesLinkOpensAndTheScreenCloses() {
        CityLiteDb.write("d1");
        assertNotNull(JsonRequestHelper.fillAppDataContainer(null, false, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoWeatherActivity.class)
                .putExtra("url", "https://weather.example/nidwalden");

        HotelInfoWeatherActivity activity = Robolectric.buildActivity(HotelInfoWeatherActivity.class, intent).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://weather.example/nidwalden", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
