package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIStaticGridActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    private HotelInfoPOIStaticGridActivity grid;

    /** Offline, the city's "map" link of sights, shown as a gallery, falls back to the grid: opened through the link as the app does. */
    @Before
    public void openTheSightsLinkOffline() throws Exception {
        server = ServedCity.serve(data.getRoot(), "node-n2", "{\"type\":\"LINK\",\"name\":\"Sights\",\"parentId\":\"c1\",\"lview\":\"GALLERY\","
                + "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:sight\"],\"params\":{\"poiGridDisplay\":\"MAP\"}}}", "poi-p4",
                "{\"title\":\"Post office\",\"lat\":46.958,\"lng\":8.366,\"viewType\":\"standard\",\"tagKeys\":[\":s:shop\"]}");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        AppData.getInstance().setMapOfNodeFilters(null);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        Intent intent = ServedCity.open("n2");
        assertEquals(HotelInfoPOIStaticGridActivity.class.getName(), intent.getComponent().getClassName());
        grid = Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, intent).setup().get();
        View items = grid.findViewById(R.id.poiGridRecyclerView);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theLinksTaggedPoisAreListedAndATapOpensOne() {
        RecyclerView items = grid.findViewById(R.id.poiGridRecyclerView);
        String shown = texts(items);
        assertTrue(shown, shown.contains("Chapel") && shown.contains("Tower") && shown.contains("Bridge") && !shown.contains("Post office"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the clock's start are dropped
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains("Chapel")) items.getChildAt(i).findViewById(R.id.card_view_outer).performClick();
        }
        Intent poi = shadowOf(grid).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("p1", poi.getStringExtra("poiId"));
    }

    @Test
    public void aSearchWordKeepsOnlyTheMatchingPois() {
        EditText search = grid.findViewById(R.id.simpleSearchView);
        search.setText("bridge");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        String shown = texts(grid.findViewById(R.id.poiGridRecyclerView));
        assertTrue(shown, shown.contains("Bridge") && !shown.contains("Chapel"));
    }

    @Test
    public void offlineTheGridOfACityWithItsOwnMapShowsItsPoisOnTheMap() {
        Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
        viewModes.put("c1", "100");
        AppPreferences.getInstance().storeMap(viewModes, "citiesViewMode");

        grid.findViewById(R.id.buttonShowOnMapCV).performClick();

        Intent map = shadowOf(grid).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        List<String> shown = map.getStringArrayListExtra("poiList");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("p1", "p2", "p3")) && !shown.contains("p4"));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
