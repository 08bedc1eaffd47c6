package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSearchItemsGridActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void theWordsMatchesInTheCitysDatabaseAreListedAndOneOpens() throws Exception {
        StandInServer server = ServedCity.serve(data.getRoot());
        try {
            ServedCity.load();
            HotelInfoSearchTypeSelectActivity select = Robolectric.buildActivity(HotelInfoSearchTypeSelectActivity.class).setup().get();
            EditText word = select.findViewById(R.id.simpleSearchView);
            word.setText("chapel");
            word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            HotelInfoSearchItemsGridActivity activity = Robolectric.buildActivity(HotelInfoSearchItemsGridActivity.class,
                    shadowOf(select).getNextStartedActivity()).setup().get();

            assertEquals(View.GONE, activity.findViewById(R.id.no_results_text).getVisibility());
            RecyclerView results = activity.findViewById(R.id.poiGridRecyclerView);
            String shown = texts(results);
            assertTrue(shown, shown.contains("Stans (2 matches)") && !shown.contains("Chapel"));

            click(results, R.id.card_view_outer, "Stans");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the clock's start are dropped
            shown = texts(results);
            assertTrue(shown, shown.contains("Chapel") && !shown.contains("Tower"));
            click(results, R.id.cellPoi, "Chapel");
            Intent poi = shadowOf(activity).getNextStartedActivity();
            assertEquals(HotelInfoPOIActivity.class.getName(), poi.getComponent().getClassName());
            assertEquals("p1", poi.getStringExtra("poiId"));
        } finally {
            server.stop();
        }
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
