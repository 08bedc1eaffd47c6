package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoCommentRecordActivityTest {

    @Test
    public void aVoiceNoteRecordedFromTheJournalIsSavedIntoTheDay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AppPreferences.getInstance().setDestinationId("d1");
        Intent today = new Intent(app, HotelInfoPOICommentsGridActivity.class).putExtra("destinationId", "d1")
                .putExtra("userPoiDate", UserDb.getDateInUTC(System.currentTimeMillis())).putExtra("deviceId", "dev1");
        HotelInfoPOICommentsGridActivity journal = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, today).setup().get();

        journal.findViewById(R.id.comment_audio_button).performClick();
        Intent record = shadowOf(journal).getNextStartedActivityForResult().intent;
        assertEquals(HotelInfoCommentRecordActivity.class.getName(), record.getComponent().getClassName());
        HotelInfoCommentRecordActivity recorder = Robolectric.buildActivity(HotelInfoCommentRecordActivity.class, record).setup().get();
        recorder.findViewById(R.id.recordStartButton).performClick();
        View stop = recorder.findViewById(R.id.recordStopButton);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.chronometer).getVisibility());
        // Robolectric's recorder writes nothing: the microphone's sound lands in the file as it would.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/comments/Audio.mp4")
                .toPath(), new byte[]{0, 0, 0, 24});
        stop.performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(journal).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        journal = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, today).setup().get();
        RecyclerView list = journal.findViewById(R.id.journalGridRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, journal.pois.get(0).poi.getAudioFiles().size());
    }
}
