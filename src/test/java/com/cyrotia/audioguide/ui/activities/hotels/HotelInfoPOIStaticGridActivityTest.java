package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.LinkHandlerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIStaticGridActivityTest {

    private HotelInfoPOIStaticGridActivity grid;

    /** Offline, a "map only" link of sights falls back to the grid: opened through the link as the app does. */
    @Before
    public void openTheSightsLinkOffline() {
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        AppData.getInstance().setMapOfNodeFilters(null);
        File file = new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite");
        file.delete();
        CityLiteDb.write("d1");
        SQLiteDatabase city = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        city.execSQL("insert into document values ('node-n2', 'n2', 'node', ?)", new Object[]{"{\"type\":\"LINK\",\"name\":\"Sights\","
                + "\"parentId\":\"d1\",\"lview\":\"GALLERY\",\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:sights\"],"
                + "\"params\":{\"poiGridDisplay\":\"MAPONLY\"}}}"});
        city.execSQL("insert into document values ('poi-p43', 'p43', 'poi', ?)", new Object[]{
                "{\"title\":\"Swimming pool\",\"lat\":46.96,\"lng\":8.37,\"viewType\":\"standard\",\"tagKeys\":[\":s:leisure\"]}"});
        city.execSQL("insert into document values ('poi-p44', 'p44', 'poi', ?)", new Object[]{
                "{\"title\":\"Lake bath\",\"lat\":46.96,\"lng\":8.38,\"viewType\":\"standard\",\"tagKeys\":[\":s:sights\"]}"});
        city.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        LinkHandlerActivity host = Robolectric.buildActivity(LinkHandlerActivity.class).create().get();
        host.openNode(AppData.getInstance().getNodeById("n2"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HotelInfoPOIStaticGridActivity.class.getName(), intent.getComponent().getClassName());
        grid = Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, intent).setup().get();
    }

    @Test
    public void theLinksTaggedPoisAreListedAndATapOpensOne() {
        RecyclerView items = grid.findViewById(R.id.poiGridRecyclerView);
        String shown = texts(items);
        assertTrue(shown, shown.contains("Winkelried monument") && shown.contains("Lake bath") && !shown.contains("Swimming pool"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the clock's start are dropped
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains("Winkelried")) items.getChildAt(i).findViewById(R.id.card_view_outer).performClick();
        }
        Intent poi = shadowOf(grid).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("p42", poi.getStringExtra("poiId"));
    }

    @Test
    public void aSearchWordKeepsOnlyTheMatchingPois() {
        EditText search = grid.findViewById(R.id.simpleSearchView);
        search.setText("bath");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        String shown = texts(grid.findViewById(R.id.poiGridRecyclerView));
        assertTrue(shown, shown.contains("Lake bath") && !shown.contains("Winkelried"));
    }

    @Test
    public void offlineTheGridOfACityWithItsOwnMapShowsItsPoisOnTheMap() {
        Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
        viewModes.put("d1", "100");
        AppPreferences.getInstance().storeMap(viewModes, "citiesViewMode");

        grid.findViewById(R.id.buttonShowOnMapCV).performClick();

        Intent map = shadowOf(grid).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        List<String> shown = map.getStringArrayListExtra("poiList");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("p42", "p44")) && !shown.contains("p43"));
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
