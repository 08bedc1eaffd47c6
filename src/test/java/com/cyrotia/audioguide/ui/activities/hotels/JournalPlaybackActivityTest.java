package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JournalPlaybackActivityTest {

    @Test
    public void theDayIsReplayedAlongItsTrackOnTheMap() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AppPreferences.getInstance().setDestinationId("d1");
        JsonDoc doc = new JsonDoc();
        doc.pois = new HashMap<>();
        doc.nodes = new HashMap<>();
        doc.destinationInfoDoc = new DestinationInfoDoc();
        doc.destinationInfoDoc.name = "Stans";
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(doc), null, null, null, null, null,
                new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));
        AGApplication.getInstance().initSubsystems();
        long start = HotelInfoPOIGridActivityTest.TAKEN;
        UserDb db = UserDb.getInstance(null);
        db.saveTracker(start, 46.950, 8.360, null, Tracker.TYPE.start, null, "d1", false);
        db.saveTracker(start + 600000, 46.955, 8.365, null, null, null, "d1", false);
        db.saveTracker(start + 1200000, 46.960, 8.370, null, null, null, "d1", false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalPlaybackActivity.class)
                .putExtra("userPoiDate", UserDb.getDateInUTC(start)).putExtra("deviceId", "dev1");
        JournalPlaybackActivity activity = Robolectric.buildActivity(JournalPlaybackActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.journalControlsLayout).getVisibility());
        assertEquals(3, activity.trackers.size());
        SeekBar seekBar = activity.findViewById(R.id.journalSeekBar);
        assertEquals(2, seekBar.getMax());
        assertTrue(((TextView) activity.findViewById(R.id.journalEndTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        ShadowLooper.idleMainLooper(450, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(seekBar.getProgress() > 0);
    }
}
