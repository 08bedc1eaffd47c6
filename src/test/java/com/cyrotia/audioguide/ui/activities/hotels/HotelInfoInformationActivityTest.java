package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoInformationActivityTest {

    @Before
    public void loadNode() throws Exception {
        File city = new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite");
        city.delete();
        CityLiteDb.write("d1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(city.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update document set jsondata = ? where objid = 'node-n1'", new Object[]{"{\"type\":\"INFO\",\"name\":\"Pool\","
                + "\"parentId\":\"d1\",\"description\":\"<b>Pool</b> opens at 8\",\"photos\":[\"pool1-tablet.jpg\",\"pool1-thumb.jpg\","
                + "\"pool1-mobile.jpg\",\"pool2-tablet.jpg\",\"pool2-thumb.jpg\",\"pool2-mobile.jpg\"],\"videos\":[\"help.mp4\"]}"});
        db.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);
        Map<String, String> media = new HashMap<>();
        File dir = new File(DeviceUtils.getStoragePath() + "/RESTImageCache/node/1/n1");
        dir.mkdirs();
        for (String name : new String[]{"pool1-mobile.jpg", "pool2-mobile.jpg"}) {
            media.put(name, "node/1/n1/");
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        AppData.getInstance().getContainer().cityMediaUrls = media;
    }

    @Test
    public void aNodeShowsItsTextAndImagesAndAnImageOpensTheViewer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoInformationActivity.class).putExtra("nodeId", "n1");
        HotelInfoInformationActivity activity = Robolectric.buildActivity(HotelInfoInformationActivity.class, intent).setup().get();

        TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Pool opens at 8"));
        ViewGroup strip = activity.findViewById(R.id.hotelInfoInformationImagesList);
        assertEquals(2, strip.getChildCount());
        assertNotNull(((ImageView) strip.getChildAt(1).findViewById(R.id.hotelInfoPicture)).getDrawable());

        strip.getChildAt(1).findViewById(R.id.hotelInfoPictureFL).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoInformationActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("images_from_node", viewer.getStringExtra("documentNumber"));
        assertEquals(1, viewer.getIntExtra("node_image_index", -1));
    }

    @Test
    public void theViewerStepsToTheNextImageAndSharesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoInformationActivity.class)
                .putExtra("nodeId", "n1").putExtra("documentNumber", "images_from_node").putExtra("node_image_index", 0);
        HotelInfoInformationActivity activity = Robolectric.buildActivity(HotelInfoInformationActivity.class, intent).setup().get();

        TextView page = activity.findViewById(R.id.page_nbr_TV);
        assertEquals("1 / 2", page.getText().toString());
        activity.findViewById(R.id.nextImageButton).performClick();
        assertEquals("2 / 2", page.getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.zoomInfoNodeImage2)).getDrawable());

        activity.findViewById(R.id.shareImageButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aVideoWithoutAMediaEntryPlaysFromTheNodesFolderOnTheMediaServer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoInformationActivity.class).putExtra("nodeId", "n1");
        HotelInfoInformationActivity activity = Robolectric.buildActivity(HotelInfoInformationActivity.class, intent).setup().get();

        activity.findViewById(R.id.videoImage).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowVideoHelpActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://media.example/pub/node/1/n1/help.mp4", video.getStringExtra("videoPath"));
    }
}
