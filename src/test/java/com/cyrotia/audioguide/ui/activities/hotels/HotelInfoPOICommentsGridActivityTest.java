package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOICommentsGridActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDayShowsItsCommentsWhichOpenInTheSlideShowAndThePlayback() throws Exception {
        HotelInfoPOIGridActivityTest.journal(folder.newFile("photo.jpg"));
        long day = UserDb.getDateInUTC(HotelInfoPOIGridActivityTest.TAKEN);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOICommentsGridActivity.class)
                .putExtra("userPoiDate", day).putExtra("deviceId", "dev1").putExtra("destinationId", "d1")
                .putExtra("jurnal_year", "2024").putExtra("journal_month", "4");
        HotelInfoPOICommentsGridActivity activity = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.journalGridRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        HotelInfoPOIGridActivityTest.openItem(list, 0).findViewById(R.id.card_view_outer).performClick();

        Intent slides = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowCommentActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(Arrays.asList(String.valueOf(HotelInfoPOIGridActivityTest.TAKEN)), slides.getStringArrayListExtra("poiList"));
        assertEquals(0, slides.getIntExtra("KEY_IMAGEINDEX", -1));

        View playback = activity.findViewById(R.id.rightBottomButtonFAB);
        assertEquals(View.VISIBLE, playback.getVisibility());
        playback.performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalPlaybackActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(day, replay.getLongExtra("userPoiDate", 0));
        assertEquals("dev1", replay.getStringExtra("deviceId"));
    }
}
