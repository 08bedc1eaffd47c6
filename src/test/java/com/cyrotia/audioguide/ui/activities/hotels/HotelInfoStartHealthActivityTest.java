package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartHealthActivityTest {

    private static Intent tapRow(String key) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartHealthActivity.class);
        HotelInfoStartHealthActivity activity = Robolectric.buildActivity(HotelInfoStartHealthActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewWithTag(key).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theSiteRowOpensThePartnerPageInTheAppLanguage() {
        Intent next = tapRow("site");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.health-partner.example/" + AppPreferences.getInstance().getCurrentLanguage(), next.getDataString());
    }

    @Test
    public void theSafetyRowOpensTheSafetyMenu() {
        assertEquals(HotelInfoSelfProtectionMainActivity.class.getName(), tapRow("mysafety").getComponent().getClassName());
    }

    @Test
    public void theFootprintRowOpensTheFootprintMenu() {
        assertEquals(MyFootprintActivity.class.getName(), tapRow("myfootprint").getComponent().getClassName());
    }
}
