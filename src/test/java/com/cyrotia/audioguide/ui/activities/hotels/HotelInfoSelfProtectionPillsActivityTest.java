package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionPillsActivityTest {

    @Test
    public void aStoredPillIsListedAndOpensInTheEditor() throws Exception {
        SelfProtectionData pill = new SelfProtectionData();
        pill.setId("p1");
        pill.setParam1("on");
        pill.setParam2("Vitamin D");
        pill.setParam3("08:00|20:00");
        pill.setParam5("pillsetting");
        PushHistoryDB.getInstance().insertOrUpdateSelfProtectionItem(pill);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSelfProtectionPillsActivity.class);
        HotelInfoSelfProtectionPillsActivity activity = Robolectric.buildActivity(HotelInfoSelfProtectionPillsActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.pillsRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        View row = list.getChildAt(0);
        assertEquals("Vitamin D", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("08:00, 20:00", ((TextView) row.findViewById(R.id.times)).getText().toString());
        row.findViewById(R.id.cell).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoSelfProtectionPillEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("pillId"));
    }
}
