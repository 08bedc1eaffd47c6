package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoTakePhotoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTakenPhotoIsWrittenAndItsFileReturned() throws Exception {
        File photo = new File(folder.getRoot(), "photo.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoTakePhotoActivity.class).putExtra("output", Uri.fromFile(photo));
        HotelInfoTakePhotoActivity activity = Robolectric.buildActivity(HotelInfoTakePhotoActivity.class, intent).setup().get();

        View shutter = activity.findViewById(R.id.HotelInfoOfferCameraTakePicture);
        shutter.performClick();
        assertEquals(View.GONE, shutter.getVisibility());
        // Robolectric's camera delivers no JPEG for the four-callback takePicture: hand it over as the camera would.
        activity.pictureCallback.onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, Camera.open());

        assertEquals(4, photo.length());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo.getPath(), shadowOf(activity).getResultIntent().getStringExtra("filename"));
        assertTrue(activity.isFinishing());
    }
}
