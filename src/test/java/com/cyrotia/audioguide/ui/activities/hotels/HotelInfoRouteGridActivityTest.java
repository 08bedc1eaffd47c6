package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteGridActivityTest {

    private static void cityWithOneRoute() {
        CityLiteDb.write("d1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite").getPath(), null, 0);
        db.execSQL("update document set jsondata = ? where objid = 'node-d1'", new Object[]{
                "{\"type\":\"LIST\",\"name\":\"Nidwalden\",\"childNodeIds\":[\"n1\"],\"galleryGradientBGColor\":\"#336699\",\"galleryFontColor\":\"#FFFFFF\"}"});
        db.execSQL("insert into document values ('simpleroute-1', 'r1', 'simpleroute', ?)", new Object[]{
                "{\"name\":\"Old town\",\"photo\":[\"oldtown-mobile.jpg\"],\"waypoints\":[{\"lat\":46.957,\"lng\":8.366,\"pois\":[\"p42\"]}]}"});
        db.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);
    }

    @Test
    public void aTappedRouteOpensOnTheMap() {
        cityWithOneRoute();
        AGApplication.getInstance().initSubsystems();
        HotelInfoRouteGridActivity activity = Robolectric.buildActivity(HotelInfoRouteGridActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.routesGridView1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);

        assertEquals("Old town", ((TextView) grid.getChildAt(1).findViewById(R.id.routeTitle)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("key_route_id", -1));
    }

    @Test
    public void withoutASpeechEngineTheStorePageOfGoogleTtsIsOffered() {
        AGApplication.getInstance().initSubsystems();
        HotelInfoRouteGridActivity activity = Robolectric.buildActivity(HotelInfoRouteGridActivity.class).setup().get();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tts_install_text), ((TextView) prompt.findViewById(R.id.dialog_text)).getText().toString());
        withText(prompt.getWindow().getDecorView(), activity.getString(R.string.dialog_ok)).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.tts", store.getDataString());
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
