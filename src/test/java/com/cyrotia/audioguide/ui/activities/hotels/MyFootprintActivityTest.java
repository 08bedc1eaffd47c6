package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFootprintActivityTest {

    private static Intent tapRow(String key) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyFootprintActivity.class);
        MyFootprintActivity activity = Robolectric.buildActivity(MyFootprintActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewWithTag(key).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registerVisitOpensTheVisitorsToChooseFrom() {
        Intent next = tapRow("register_visit");
        assertEquals(MyVisitorsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("edit_mode_key", true));
    }

    @Test
    public void myVisitorsOpensTheVisitorsToEdit() {
        Intent next = tapRow("my_visitors");
        assertEquals(MyVisitorsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("edit_mode_key", false));
    }

    @Test
    public void myVisitsOpensTheVisitHistory() {
        assertEquals(MyVisitsActivity.class.getName(), tapRow("my_visits").getComponent().getClassName());
    }
}
