package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SlideShowCommentActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deletingTheShownCommentMarksItDeletedAndReturnsToTheRestOfItsDay() throws Exception {
        HotelInfoPOIGridActivityTest.journal(folder.newFile("photo.jpg"));
        String id = String.valueOf(HotelInfoPOIGridActivityTest.TAKEN);
        Comment later = new Comment();
        later.setDate(HotelInfoPOIGridActivityTest.TAKEN + 60000);
        later.setMimeType(Comment.CommentMimeType.AUDIO);
        later.setFileName(folder.newFile("note.mp4").getPath());
        UserDb.getInstance(null).saveComment(later);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowCommentActivity.class)
                .putExtra("KEY_IMAGEINDEX", 0).putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList(id, later.getId())))
                .putExtra("jurnal_year", "2024").putExtra("journal_month", "4").putExtra("deviceId", "dev1")
                .putExtra("destinationId", "d1").putExtra("activityTitle", "10 May 2024, Fri");
        SlideShowCommentActivity activity = Robolectric.buildActivity(SlideShowCommentActivity.class, intent).setup().get();
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());
        assertNotNull(UserDb.getCommentAsAGPoiById(id));
        View bin = activity.findViewById(R.id.recycle_bin);
        assertEquals(View.VISIBLE, bin.getVisibility());

        bin.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton).performClick();

        assertNull(UserDb.getCommentAsAGPoiById(id));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIGridActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("deleteCommentPosition", 0));
        assertEquals(UserDb.getDateInUTC(HotelInfoPOIGridActivityTest.TAKEN), back.getLongExtra("userPoiDate", 0));
        assertEquals("dev1", back.getStringExtra("d1"));
        assertTrue(activity.isFinishing());

        HotelInfoPOIGridActivity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, back).setup().get();
        Intent day = shadowOf(journal).getNextStartedActivity();
        assertEquals(HotelInfoPOICommentsGridActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(UserDb.getDateInUTC(HotelInfoPOIGridActivityTest.TAKEN), day.getLongExtra("userPoiDate", 0));
        assertEquals(Collections.singletonList(later.getId()), UserDb.getInstance(null).getCommentIdsByDate(HotelInfoPOIGridActivityTest.TAKEN));
    }
}
