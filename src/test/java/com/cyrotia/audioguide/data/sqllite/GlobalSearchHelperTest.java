package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A word typed into the global search finds, in the city's lite database named in the stored
 * timestamps, the POI and the node whose documents hold it, under a header with the city's name;
 * a found POI then brings the POIs of its database to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchHelperTest {

    @Test
    public void aWordFindsThePoiAndTheNodeOfTheCityDatabaseAndItsPoisComeToTheMap() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(DeviceUtils.getFilesDirPath(), "city_c1_de_12.sqlite"), null);
        db.execSQL("create table document(objid text, id text, doctype text, jsondata text)");
        add(db, "info", "info-c1", "info", "{\"name\":\"Stans\"}");
        add(db, "poi-p1", "p1", "poi", "{\"title\":\"Winkelried Monument\",\"lat\":46.95,\"lng\":8.36}");
        add(db, "poi-p2", "p2", "poi", "{\"title\":\"Town Hall\",\"lat\":46.95,\"lng\":8.37}");
        add(db, "node-n1", "n1", "node", "{\"name\":\"Winkelried Trail\"}");
        db.close();
        AppPreferences.getInstance().storeMap(Collections.singletonMap("city_c1_de", "12"), "latestLiteDbsTS");

        ArrayList<ILabelledImage> found = GlobalSearchHelper.search("winkelried", "c1");

        assertEquals(1, found.size());
        GlobalSearchHeader city = (GlobalSearchHeader) found.get(0);
        assertEquals("Stans", city.getName());
        List<String> names = new ArrayList<>();
        for (ILabelledImage item : city.getChildItems()) {
            if (!(item instanceof GlobalSearchHeader)) names.add(item.getId() + ":" + item.getName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("p1:Winkelried Monument"));
        assertTrue(names.contains("n1:Winkelried Trail"));
        assertTrue(city.getChildItems().stream().anyMatch(i -> i instanceof NodeDocWrapper));

        // a found POI opened on the map brings all POIs of its database along
        PoiDocWrapper poi = (PoiDocWrapper) city.getChildItems().stream().filter(i -> i instanceof PoiDocWrapper).findFirst().get();
        AppData.getInstance().setCurrentSearchDbPath(poi.getDatabaseName());
        List<String> onMap = new ArrayList<>();
        for (AGPoi p : AppData.getInstance().getDestAGPOIs()) onMap.add(p.getName());
        Collections.sort(onMap);
        assertEquals(Arrays.asList("Town Hall", "Winkelried Monument"), onMap);
    }

    private static void add(SQLiteDatabase db, String objid, String id, String type, String json) {
        ContentValues row = new ContentValues();
        row.put("objid", objid);
        row.put("id", id);
        row.put("doctype", type);
        row.put("jsondata", json);
        db.insert("document", null, row);
    }
}
