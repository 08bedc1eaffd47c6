package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoInformationActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    /** The city's INFO node n1 with two photos, served in the node's media folder, and a video. */
    @Before
    public void serveNode() throws Exception {
        for (String name : new String[]{"pool1-mobile.jpg", "pool2-mobile.jpg"}) {
            File image = new File(data.getRoot(), "node/1/n1/" + name);
            image.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        server = ServedCity.serve(data.getRoot(), "node-n1", "{\"type\":\"INFO\",\"name\":\"Pool\","
                + "\"parentId\":\"c1\",\"description\":\"<b>Pool</b> opens at 8\",\"photos\":[\"pool1-tablet.jpg\",\"pool1-thumb.jpg\","
                + "\"pool1-mobile.jpg\",\"pool2-tablet.jpg\",\"pool2-thumb.jpg\",\"pool2-mobile.jpg\"],\"videos\":[\"help.mp4\"]}",
                "media_v2", "{\"mediaFiles\":{\"all\":{\"pool1-mobile.jpg\":\"node/1/n1/\",\"pool2-mobile.jpg\":\"node/1/n1/\"}}}");
        ServedCity.load();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the node as a tap on it does. */
    private static HotelInfoInformationActivity open() {
        return Robolectric.buildActivity(HotelInfoInformationActivity.class, ServedCity.open("n1")).setup().get();
    }

    @Test
    public void aNodeShowsItsTextAndImagesAndAnImageOpensTheViewer() {
        HotelInfoInformationActivity activity = open();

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
        HotelInfoInformationActivity node = open();
        ((ViewGroup) node.findViewById(R.id.hotelInfoInformationImagesList)).getChildAt(0).findViewById(R.id.hotelInfoPictureFL).performClick();
        HotelInfoInformationActivity activity = Robolectric.buildActivity(HotelInfoInformationActivity.class, shadowOf(node).getNextStartedActivity()).setup().get();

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
        HotelInfoInformationActivity activity = open();

        activity.findViewById(R.id.videoImage).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowVideoHelpActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://media.example/pub/node/1/n1/help.mp4", video.getStringExtra("videoPath"));
    }

    @Test
    public void afterAPinchTheFingerLeftOnTheViewerMovesTheImageByItsOwnMoveOnly() {
        HotelInfoInformationActivity node = open();
        ((ViewGroup) node.findViewById(R.id.hotelInfoInformationImagesList)).getChildAt(0).findViewById(R.id.hotelInfoPictureFL).performClick();
        HotelInfoInformationActivity activity = Robolectric.buildActivity(HotelInfoInformationActivity.class, shadowOf(node).getNextStartedActivity()).setup().get();
        TouchImageView2 image = activity.findViewById(R.id.zoomInfoNodeImage2);

        // Two fingers spread apart around the middle, the first is lifted, and the second moves 10 px left.
        touch(image, MotionEvent.ACTION_DOWN, 0, 150, 200);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 150, 200, 250, 200);
        for (int step = 1; step <= 5; step++) touch(image, MotionEvent.ACTION_MOVE, 0, 150 - 20 * step, 200, 250 + 20 * step, 200);
        touch(image, MotionEvent.ACTION_POINTER_UP, 0, 50, 200, 350, 200);
        float before = translationX(image);
        touch(image, MotionEvent.ACTION_MOVE, 1, 340, 200);
        touch(image, MotionEvent.ACTION_UP, 1, 340, 200);

        assertTrue(image.currentScale > 1f);
        assertEquals(-10f, translationX(image) - before, 0.5f);
    }

    private static void touch(TouchImageView2 view, int action, int firstId, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = firstId + i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1f;
            at[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float translationX(TouchImageView2 view) {
        float[] values = new float[9];
        view.matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }
}
