package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyrotia.audioguide.json.JsonRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataLiteDbTest {

    @Test
    public void theContainerIsBuiltFromTheCityDatabaseOnDisk() {
        CityLiteDb.write("d1");

        assertNotNull(JsonRequestHelper.fillAppDataContainer(null, false, false));

        AppData data = AppData.getInstance();
        assertNotNull(data.getDestination());
        assertEquals("Winkelried monument", data.getPoiById("p42").poi.getTitle());
        assertEquals("Old town", data.getNodeById("n1").getName());
        assertEquals("Nidwalden", data.getNodeById("d1").getName());
    }
}
