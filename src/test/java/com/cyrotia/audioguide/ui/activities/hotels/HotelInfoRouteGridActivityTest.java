package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivityTest;
import com.cyrotia.server.StandInServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteGridActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aTappedRouteOpensTheMapWithItsMarkers() throws Exception {
        server = ServedCity.serve(data.getRoot(), "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[\"n2\"],"
                + "\"galleryGradientBGColor\":\"#336699\",\"galleryFontColor\":\"#FFFFFF\"}", "node-my_city_routes", "{\"type\":\"ACTIVITY\",\"name\":\"Routes\",\"parentId\":\"c1\","
                + "\"activityClassName\":\".hotels.HotelInfoRouteGridActivity\"}");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        HotelInfoRouteGridActivity activity = Robolectric.buildActivity(HotelInfoRouteGridActivity.class, ServedCity.open("my_city_routes")).setup().get();
        GridView grid = activity.findViewById(R.id.routesGridView1);
        // every route lies wholly in the grid as the screen lays it out
        assertEquals(grid.getCount(), grid.getChildCount());
        assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());

        assertEquals("Old town", ((TextView) grid.getChildAt(1).findViewById(R.id.routeTitle)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), intent.getComponent().getClassName());
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && FastMapActivityTest.markers(map) < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, FastMapActivityTest.markers(map));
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
