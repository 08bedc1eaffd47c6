package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionPillEditActivityTest {

    @Test
    public void aNewPillIsSavedWithItsNameAndTimeAndItsReminderIsScheduled() {
        HotelInfoSelfProtectionPillsActivity pills = Robolectric.buildActivity(HotelInfoSelfProtectionPillsActivity.class).setup().get();
        pills.findViewById(R.id.newPill).performClick();
        Intent intent = shadowOf(pills).getNextStartedActivity();

        HotelInfoSelfProtectionPillEditActivity activity = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.checkbox1).performClick();
        ((EditText) activity.findViewById(R.id.name)).setText("Vitamin D");
        activity.findViewById(R.id.time_90_RL).performClick();
        activity.findViewById(R.id.save_CV).performClick();

        List<SelfProtectionData> saved = PushHistoryDB.getInstance().getAllSelfProtectionItems("pillsetting");
        assertEquals(1, saved.size());
        assertEquals("on", saved.get(0).getParam1());
        assertEquals("Vitamin D", saved.get(0).getParam2());
        assertEquals("03:00", saved.get(0).getParam3());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(activity.isFinishing());
    }
}
