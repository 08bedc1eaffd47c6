package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoCommentRecordActivityTest {

    @Test
    public void aStoppedVoiceNoteIsReportedAsRecorded() {
        HotelInfoCommentRecordActivity activity = Robolectric.buildActivity(HotelInfoCommentRecordActivity.class).setup().get();
        activity.findViewById(R.id.recordStartButton).performClick();
        View stop = activity.findViewById(R.id.recordStopButton);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chronometer).getVisibility());

        stop.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
