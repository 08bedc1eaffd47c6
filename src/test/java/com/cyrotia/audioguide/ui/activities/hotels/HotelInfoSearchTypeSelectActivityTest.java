package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoSearchTypeSelectActivityTest {

    @Test
    public void aGlobalSearchOpensTheResultsWithTheWord() {
        HotelInfoSearchTypeSelectActivity activity = Robolectric.buildActivity(HotelInfoSearchTypeSelectActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.simpleSearchView)).setText(" castle ");

        activity.searchPois(null);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoSearchItemsGridActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("castle", results.getStringExtra("search_word"));
        assertNull(results.getStringExtra("nodeId"));
    }
}
