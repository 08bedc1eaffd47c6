package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A word typed into the global search finds, in the lite database of the loaded city, the POI and
 * the node whose documents hold it, under a header with the city's name; a found POI then brings
 * the POIs of its database to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchHelperTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aWordFindsThePoiAndTheNodeOfTheCityDatabaseAndItsPoisComeToTheMap() throws Exception {
        StandInServer server = ServedCity.serve(data.getRoot(), "node-n5", "{\"type\":\"LIST\",\"name\":\"Chapel trail\"}");
        try {
            ServedCity.load();

            ArrayList<ILabelledImage> found = GlobalSearchHelper.searchHotelsFirst("chapel", "c1");

            assertEquals(2, found.size());
            GlobalSearchHeader city = (GlobalSearchHeader) found.get(1);
            assertTrue(city.getName(), city.getName().startsWith("Stans ("));
            List<String> names = new ArrayList<>();
            for (ILabelledImage item : city.getChildItems()) {
                if (!(item instanceof GlobalSearchHeader)) names.add(item.getId() + ":" + item.getName());
            }
            assertEquals(2, names.size());
            assertTrue(names.contains("p1:Chapel"));
            assertTrue(names.contains("n5:Chapel trail"));
            assertTrue(city.getChildItems().stream().anyMatch(i -> i instanceof NodeDocWrapper));

            // a found POI opened on the map brings all POIs of its database along
            PoiDocWrapper poi = (PoiDocWrapper) city.getChildItems().stream().filter(i -> i instanceof PoiDocWrapper).findFirst().get();
            AppData.getInstance().setCurrentSearchDbPath(poi.getDatabaseName());
            List<String> onMap = new ArrayList<>();
            for (AGPoi p : AppData.getInstance().getDestAGPOIs()) onMap.add(p.getName());
            Collections.sort(onMap);
            assertEquals(Arrays.asList("Bridge", "Chapel", "Tower"), onMap);
        } finally {
            server.stop();
        }
    }
}
