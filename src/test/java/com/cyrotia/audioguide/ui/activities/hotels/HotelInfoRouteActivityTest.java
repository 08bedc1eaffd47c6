package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.hardware.audio.VoiceRecorder;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRouteActivityTest {

    /** A city of a sight and a restaurant, tagged ":s:sight" and ":s:food", with the tag index, its dictionary nodes and a map node n1 of ":s". */
    @Before
    public void city() {
        JsonDoc doc = new JsonDoc();
        doc.pois = new HashMap<>();
        doc.nodes = new HashMap<>();
        doc.destinationInfoDoc = new DestinationInfoDoc();
        doc.destinationInfoDoc.name = "Stans";
        doc.pois.put("p42", poi("p42", "Winkelried monument", ":s:sight"));
        doc.pois.put("p43", poi("p43", "Lake restaurant", ":s:food"));
        File f = RuntimeEnvironment.getApplication().getDatabasePath("city.db");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table document (objid text, id text, doctype text, jsondata text)");
        db.execSQL("insert into document values ('node-t1', 't1', 'node', '{\"type\":\"LIST\",\"name\":\"Sights\"}')");
        db.execSQL("insert into document values ('node-n1', 'n1', 'node', '{\"type\":\"LIST\",\"name\":\"Map\",\"key\":\"s\"}')");
        db.execSQL("insert into document values ('node-t2', 't2', 'node', '{\"type\":\"LIST\",\"name\":\"Food\"}')");
        db.close();
        doc.dbFilePass = f.getPath();
        PoiTagIndexDoc tags = new Gson().fromJson("{\"poiTagIndex\":{\"childTags\":{\"s\":{\"poiIds\":[\"p42\",\"p43\"],\"childTags\":{"
                + "\"sight\":{\"dictionaryNodeId\":\"t1\",\"poiIds\":[\"p42\"]},\"food\":{\"dictionaryNodeId\":\"t2\",\"poiIds\":[\"p43\"]}}}}}}", PoiTagIndexDoc.class);
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(doc), null, null, tags, null, null,
                new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));
        AGApplication.getInstance().initSubsystems();
    }

    @Test
    public void theFirstOpeningShowsTheSightsOfTheCity() {
        HotelInfoRouteActivity activity = Robolectric.buildActivity(HotelInfoRouteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(1, activity.mapFragment.pois.size());
        assertEquals("Winkelried monument", activity.mapFragment.pois.get(0).poi.getTitle());
        assertEquals(activity.getString(R.string.found) + " " + activity.getString(R.string.objects) + " 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceNoteIsSavedAsTodaysFileOnTheMap() throws Exception {
        HotelInfoRouteActivity activity = Robolectric.buildActivity(HotelInfoRouteActivity.class).setup().get();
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
    public void aSearchedWordWithoutCategoriesShowsTheMatchingPlacesOfTheNode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoRouteActivity.class).putExtra("nodeId", "n1");
        HotelInfoRouteActivity activity = Robolectric.buildActivity(HotelInfoRouteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.searchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (FilterOption option : activity.filterItems) {
            if (option.key.equals("sight")) activity.toggleFilter(option, false);
        }
        activity.filterPopup.searchEdit.setText("restaurant");
        assertEquals("1", activity.filterPopup.poiFilteredText.getText().toString());
        activity.hideFilter(null);

        assertEquals(1, activity.mapFragment.pois.size());
        assertEquals("Lake restaurant", activity.mapFragment.pois.get(0).poi.getTitle());
    }

    private static Poi poi(String id, String title, String tag) {
        Poi p = new Poi();
        p.setId(id);
        p.setTitle(title);
        p.setLocation(new LatLng(46.95, 8.36));
        p.setShowOnMap(true);
        p.setTagKeys(Arrays.asList(tag));
        return p;
    }
}
