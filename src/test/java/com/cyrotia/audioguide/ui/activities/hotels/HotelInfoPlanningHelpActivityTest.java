package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPlanningHelpActivityTest {

    @Test
    public void theButtonOpensPlanningAndDontShowSkipsTheHelpNextTime() {
        HotelInfoPlanningHelpActivity help = Robolectric.buildActivity(HotelInfoPlanningHelpActivity.class).setup().get();
        ((CheckBox) help.findViewById(R.id.dontShowCheckBox)).setChecked(true);
        help.findViewById(R.id.loginButton).performClick();

        assertEquals(HotelInfoPlanningActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertEquals("yes", AppPreferences.getInstance().getStringByKey("doNotShow"));

        ActivityController<HotelInfoPlanningHelpActivity> again = Robolectric.buildActivity(HotelInfoPlanningHelpActivity.class).create();
        Intent planning = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(HotelInfoPlanningActivity.class.getName(), planning.getComponent().getClassName());
        assertTrue(again.get().isFinishing());
    }
}
