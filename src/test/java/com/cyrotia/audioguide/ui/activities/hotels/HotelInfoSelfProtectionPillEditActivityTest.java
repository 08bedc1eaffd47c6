package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionPillEditActivityTest {

    /** Touches the middle of the view through the window, as a finger does: nothing is clicked if it lies off the screen. */
    static void tap(View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aNewPillIsSavedWithItsNameAndTimeAndItsReminderIsScheduled() {
        HotelInfoSelfProtectionPillsActivity pills = Robolectric.buildActivity(HotelInfoSelfProtectionPillsActivity.class).setup().get();
        pills.findViewById(R.id.newPill).performClick();
        Intent intent = shadowOf(pills).getNextStartedActivity();

        HotelInfoSelfProtectionPillEditActivity activity = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.checkbox1).performClick();
        ((EditText) activity.findViewById(R.id.name)).setText("Vitamin D");
        tap(activity.findViewById(R.id.time_315_RL));
        activity.findViewById(R.id.period_2).performClick();
        tap(activity.findViewById(R.id.time_240_RL));
        activity.findViewById(R.id.save_CV).performClick();

        List<SelfProtectionData> saved = PushHistoryDB.getInstance().getAllSelfProtectionItems("pillsetting");
        assertEquals(1, saved.size());
        assertEquals("on", saved.get(0).getParam1());
        assertEquals("Vitamin D", saved.get(0).getParam2());
        assertEquals("10:30|20:00", saved.get(0).getParam3());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(activity.isFinishing());
    }
}
