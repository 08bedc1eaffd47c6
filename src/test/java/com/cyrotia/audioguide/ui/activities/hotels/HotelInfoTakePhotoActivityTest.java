package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.PhotoSaveJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoTakePhotoActivityTest {

    /** The device's media store, holding the one picture the camera wrote. */
    static final class MediaStoreWith extends ContentProvider {
        final File picture;

        MediaStoreWith(File picture) {
            this.picture = picture;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoTakenFromTheJournalIsSavedIntoTheDay() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AppPreferences.getInstance().setDestinationId("d1");
        Intent today = new Intent(app, HotelInfoPOICommentsGridActivity.class).putExtra("destinationId", "d1")
                .putExtra("userPoiDate", UserDb.getDateInUTC(System.currentTimeMillis())).putExtra("deviceId", "dev1");
        HotelInfoPOICommentsGridActivity journal = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, today).setup().get();

        journal.findViewById(R.id.comment_photo_button).performClick();
        Intent camera = shadowOf(journal).getNextStartedActivity();
        assertEquals(HotelInfoTakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        HotelInfoTakePhotoActivity activity = Robolectric.buildActivity(HotelInfoTakePhotoActivity.class, camera).setup().get();
        View shutter = activity.findViewById(R.id.HotelInfoOfferCameraTakePicture);
        shutter.performClick();
        assertEquals(View.GONE, shutter.getVisibility());
        // Robolectric's camera delivers no JPEG for the four-callback takePicture: hand it over as the camera would.
        byte[] jpeg = new byte[4000];
        jpeg[0] = (byte) 0xFF;
        jpeg[1] = (byte) 0xD8;
        activity.pictureCallback.onPictureTaken(jpeg, Camera.open());
        assertTrue(activity.isFinishing());

        // The media store takes the new picture in, and the scheduler runs the job whose content trigger it fires.
        File picture = new File(((Uri) camera.getParcelableExtra("output")).getPath());
        assertEquals(4000, picture.length());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWith(picture));
        JobInfo job = null;
        for (JobInfo pending : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (pending.getTriggerContentUris()[0].getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) job = pending;
        }
        Uri added = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "31");
        Robolectric.buildService(PhotoSaveJobService.class).create().get().onStartJob(new JobParameters(null, null, job.getId(),
                null, null, null, 0, false, false, false, new Uri[]{added}, null, null));
        ShadowLooper.idleMainLooper();

        journal = Robolectric.buildActivity(HotelInfoPOICommentsGridActivity.class, today).setup().get();
        RecyclerView list = journal.findViewById(R.id.journalGridRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, journal.pois.get(0).buildPhotoList().size());
    }
}
