package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrotia.audioguide.DownloadUrls;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideShowStreamVideoHelpActivityTest {

    @Test
    public void withoutTheLoadedVideoTheDemoIsStreamed() {
        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        journal.findViewById(R.id.videoImage).performClick();
        Intent starter = shadowOf(journal).getNextStartedActivity();
        assertEquals(SlideShowStreamVideoHelpActivity.class.getName(), starter.getComponent().getClassName());

        SlideShowStreamVideoHelpActivity activity = Robolectric.buildActivity(SlideShowStreamVideoHelpActivity.class, starter).setup().get();
        VideoView player = activity.findViewById(R.id.myVideo);
        assertEquals(DownloadUrls.getJournalDemoVideoUrl(), shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
    }

    @Test
    public void theHelpVideoKeepsItsTitle() {
        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        journal.findViewById(R.id.videoImage).performClick();
        Intent starter = shadowOf(journal).getNextStartedActivity();

        SlideShowStreamVideoHelpActivity activity = Robolectric.buildActivity(SlideShowStreamVideoHelpActivity.class, starter).setup().get();
        TextView title = (TextView) activity.getSupportActionBar().getCustomView();
        assertEquals(activity.getString(R.string.video_help_title), title.getText().toString());
    }
}
