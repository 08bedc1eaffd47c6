package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theVideoOfAPoiOpensItsPagesWithItsPhotoFirst() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot(), "media_v2", "{\"mediaFiles\":{\"all\":{\"photo1-tablet.jpg\":\"city/1/c1/\"}}}",
                "poi-p9", "{\"title\":\"Museum\",\"images\":[\"photo1-mobile.jpg\",\"photo1-thumb.jpg\",\"photo1-tablet.jpg\"],"
                        + "\"video\":[\"museum.mp4\"],\"lat\":46.95,\"lng\":8.36,\"viewType\":\"standard\",\"tagKeys\":[\":s:sight\"]}");
        try (OutputStream out = new FileOutputStream(new File(folder.getRoot(), "city/1/c1/photo1-tablet.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            ServedCity.load();
            Intent museum = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", "p9");
            HotelInfoPOIActivity poi = Robolectric.buildActivity(HotelInfoPOIActivity.class, museum).setup().get();
            ((ViewGroup) poi.findViewById(R.id.imagesList)).getChildAt(1).findViewById(R.id.picture).performClick();

            SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class, shadowOf(poi).getNextStartedActivity()).setup().get();

            assertFalse(activity.isFinishing());
            assertEquals(2, activity.pagerAdapter.getCount());
            ImageView image = activity.findViewById(R.id.slideshow_imageview);
            assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop();
        }
    }
}
