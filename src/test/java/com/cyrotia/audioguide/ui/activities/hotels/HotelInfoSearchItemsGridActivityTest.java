package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSearchItemsGridActivityTest {

    @Test
    public void theWordsMatchesInTheCitysDatabaseAreListedAndOneOpens() {
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        CityLiteDb.write("d1");
        JsonRequestHelper.fillAppDataContainer(null, false, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSearchItemsGridActivity.class)
                .putExtra("search_word", "winkelried");
        HotelInfoSearchItemsGridActivity activity = Robolectric.buildActivity(HotelInfoSearchItemsGridActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.no_results_text).getVisibility());
        RecyclerView results = activity.findViewById(R.id.poiGridRecyclerView);
        String shown = texts(results);
        assertTrue(shown, shown.contains("Nidwalden (2 matches)") && !shown.contains("Winkelried"));

        click(results, R.id.card_view_outer, "Nidwalden");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the clock's start are dropped
        shown = texts(results);
        assertTrue(shown, shown.contains("Winkelried monument") && !shown.contains("Old town"));
        click(results, R.id.cellPoi, "Winkelried");
        Intent poi = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("p42", poi.getStringExtra("poiId"));
    }

    private static void click(RecyclerView list, int viewId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(viewId);
            if (row.getVisibility() == View.VISIBLE && texts(row).contains(text)) row.performClick();
        }
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
