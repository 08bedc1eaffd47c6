package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.nidwalden.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void aPoiPhotoInTheImageCacheIsShownAsAPage() throws Exception {
        MadeCity.offline();
        JsonDoc doc = MadeCity.doc();
        doc.pois.get("tower").setPhotos(Collections.singletonList(new String[]{"tower.png", "tower.png"}));
        MadeCity.load(doc);
        File dir = new File(DeviceUtils.getStoragePath() + "/RESTImageCache/poi/1/tower");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "tower.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent().putExtra("KEY_POI_ID", "tower")).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(1, activity.pagerAdapter.getCount());
        ImageView image = activity.findViewById(R.id.slideshow_imageview);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
