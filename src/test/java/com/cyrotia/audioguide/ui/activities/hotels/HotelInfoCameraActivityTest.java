package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoCameraActivityTest {

    @Test
    public void theInvoicePhotoIsSavedWithTheOfferAndTheOffersListFollows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("specialOffer", MadeOffer.offer("Spa day", 15, 40f, "CHF", 300000L, "shop-1"));
        HotelInfoCameraActivity activity = Robolectric.buildActivity(HotelInfoCameraActivity.class, intent).setup().get();

        activity.findViewById(R.id.HotelInfoOfferCameraTakePicture).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DeviceUtils.getStoragePath() + File.separator + "userdb.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select json from doc where kind = ?", new String[]{"invoice"});
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).contains("\"shopId\":\"shop-1\""));
        assertTrue(c.getString(0).contains("\"currrency\":\"CHF\""));
        c.close();
        db.close();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoOffersListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void afterLeavingTheAppAndComingBackThePreviewHoldsAnOpenCamera() {
        HotelInfoCameraActivity activity = Robolectric.buildActivity(HotelInfoCameraActivity.class).setup().get();
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.hotelInfoScanCameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();

        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        assertFalse(shadowOf(preview.getCamera()).isReleased());
    }
}
