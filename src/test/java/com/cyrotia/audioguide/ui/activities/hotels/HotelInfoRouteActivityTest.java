package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.hardware.audio.VoiceRecorder;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;
import com.cyrotia.server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * A node of the served city that names this screen, opened as a node opens: the map node n3 of
     * ":s", or "show_on_map", which opens the city's own map.
     */
    private HotelInfoRouteActivity open(String node) throws Exception {
        String map = "{\"type\":\"ACTIVITY\",\"name\":\"Map\",\"key\":\"s\",\"activityClassName\":\".hotels.HotelInfoRouteActivity\",\"params\":{}}";
        server = ServedCity.serve(folder.getRoot(), "node-n3", map, "node-show_on_map", map);
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        return Robolectric.buildActivity(HotelInfoRouteActivity.class, ServedCity.open(node)).setup().get();
    }

    @Test
    public void aVoiceNoteIsSavedAsTodaysFileOnTheMap() throws Exception {
        HotelInfoRouteActivity activity = open("show_on_map");
        activity.findViewById(R.id.recordStartImage).performClick();
        Field recorder = HotelInfoRouteActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Files.write(new File(((VoiceRecorder) recorder.get(activity)).outputPath).toPath(), new byte[]{1, 2, 3});
        Thread.sleep(5);
        activity.findViewById(R.id.recordStopImage).performClick();
        ShadowLooper.idleMainLooper();

        FilterItem todays = AppData.getInstance().getMapFilter().get(0);
        assertEquals("userThisDayComments", todays.key);
        assertEquals(1, todays.tags.size());
        assertEquals(1, UserDb.getAllUserAGPoiForCurrentDestination().size());
        assertEquals(todays.tags.get(0), UserDb.getAllUserAGPoiForCurrentDestination().get(0).getId());
    }

    @Test
    public void aSearchedWordWithoutCategoriesShowsTheMatchingPlacesOfTheNode() throws Exception {
        HotelInfoRouteActivity activity = open("n3");
        ShadowLooper.idleMainLooper();

        activity.searchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(activity.getString(R.string.menu_filter), activity.filterPopup.titleText.getText().toString());
        for (FilterOption option : activity.filterItems) {
            if (option.key.equals("sight")) activity.toggleFilter(option, false);
        }
        activity.filterPopup.searchEdit.setText("bridge");
        assertEquals("1", activity.filterPopup.poiFilteredText.getText().toString());
        activity.hideFilter(null);

        assertEquals(1, activity.mapFragment.pois.size());
        assertEquals("Bridge", activity.mapFragment.pois.get(0).poi.getTitle());
    }

    @Test
    public void closingTheFilterWithTheSightsThatAreAllPlacesLeavesThemOnTheMap() throws Exception {
        HotelInfoRouteActivity activity = open("n3");
        ShadowLooper.idleMainLooper();

        activity.searchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.filterPopup.searchEdit.setText("");
        activity.hideFilter(null);
        ShadowLooper.idleMainLooper();

        assertAllPlacesShown(activity);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletUnchoosingTheSightsLeavesEveryPlaceOnTheMapWhileTheFilterIsOpen() throws Exception {
        HotelInfoRouteActivity activity = open("n3");
        ShadowLooper.idleMainLooper();

        activity.searchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.filterPopup.searchEdit.setText("");
        for (FilterOption option : activity.filterItems) {
            if (option.key.equals("sight")) activity.toggleFilter(option, false);
        }
        ShadowLooper.idleMainLooper();

        assertAllPlacesShown(activity);
    }

    /** Each of the three places has its marker on the map, and none is hidden. */
    private static void assertAllPlacesShown(HotelInfoRouteActivity activity) throws Exception {
        Field markers = RouteMapFragment.class.getDeclaredField("markersById");
        markers.setAccessible(true);
        for (String id : new String[]{"p1", "p2", "p3"}) {
            assertFalse(id, ((AGPoi) ((Map<String, Marker>) markers.get(activity.mapFragment)).get(id).getRelatedObject()).free);
        }
    }
}
