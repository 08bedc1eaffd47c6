package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionActivityTest {

    private static void store(String id, String param1, String param3, String param5, String param6) throws Exception {
        SelfProtectionData data = new SelfProtectionData();
        data.setId(id);
        data.setParam1(param1);
        data.setParam3(param3);
        data.setParam5(param5);
        data.setParam6(param6);
        PushHistoryDB.getInstance().insertOrUpdateSelfProtectionItem(data);
    }

    private static HotelInfoSelfProtectionActivity open(String topic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSelfProtectionActivity.class)
                .putExtra("topic", topic).putExtra("title", topic);
        return Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, intent).setup().get();
    }

    @Test
    public void theRemindersListShowsTheStoredRemindersWithTheirTexts() throws Exception {
        store("r1", null, "2026-03-02 10:15", "reminder", "checkbox2_3");
        store("r2", null, "2026-03-02 11:30", "reminder", "checkbox2_5");
        store("item2_det5_text", "Drink water", null, "settings", null);

        HotelInfoSelfProtectionActivity activity = open("reminders");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertEquals(activity.getString(R.string.reminder), ((TextView) newest.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("Drink water", ((TextView) newest.findViewById(R.id.itemDescription)).getText().toString());
        assertEquals(activity.getString(R.string.reminder_text_3),
                ((TextView) list.getChildAt(1).findViewById(R.id.itemDescription)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_notification_TV).getVisibility());
    }

    @Test
    public void theSettingsShowTheStoredChoicesAndSaveATappedOne() throws Exception {
        store("checkbox2_2", "on", null, "settings", null);
        store("item1_det1", "2", null, "settings", null);

        HotelInfoSelfProtectionActivity activity = open("settings");
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_background_square_2,
                shadowOf(activity.findViewById(R.id.checkbox2_2).getBackground()).getCreatedFromResId());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner1_1)).getSelectedItemPosition());

        HotelInfoSelfProtectionPillEditActivityTest.tap(activity.findViewById(R.id.questionIcon1_2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item1_det2_TV).getVisibility());

        activity.findViewById(R.id.checkbox2_2).performClick();
        activity.findViewById(R.id.checkbox2_4).performClick();

        assertEquals("off", PushHistoryDB.getInstance().getSelfProtectionData("checkbox2_2").getParam1());
        assertEquals("on", PushHistoryDB.getInstance().getSelfProtectionData("checkbox2_4").getParam1());
    }
}
