package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SlideShowVideoHelpActivityTest {

    @Test
    public void theLoadedJournalVideoPlaysAtOnceAndOffersTheLogin() throws Exception {
        byte[] video = "journal video".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(ResourceProvider.getlocalJournalVideoPath()).toPath(), video);
        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get();
        journal.findViewById(R.id.videoImage).performClick();
        Intent starter = shadowOf(journal).getNextStartedActivity();
        assertEquals(SlideShowVideoHelpActivity.class.getName(), starter.getComponent().getClassName());

        SlideShowVideoHelpActivity activity = Robolectric.buildActivity(SlideShowVideoHelpActivity.class, starter).setup().get();
        VideoView player = activity.findViewById(R.id.slideshow_videoview);
        assertTrue(player.isPlaying());
        assertArrayEquals(video, Files.readAllBytes(new File(shadowOf(player).getVideoPath()).toPath()));
        activity.findViewById(R.id.media_play).performClick();
        assertFalse(player.isPlaying());

        View login = activity.findViewById(R.id.loginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(HotelInfoLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
