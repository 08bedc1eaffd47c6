package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionMainActivityTest {

    @Test
    public void theMenuOpensTheReminders() {
        HotelInfoSelfProtectionMainActivity activity = Robolectric.buildActivity(HotelInfoSelfProtectionMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.getChildAt(1).findViewById(R.id.cell).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoSelfProtectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reminders", next.getStringExtra("topic"));
    }
}
