package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPartnersHistoryActivityTest {

    @Test
    public void deletingAPartnersOfflineContentRemovesOnlyItsDatabase() throws Exception {
        Map<String, String> partners = new HashMap<>();
        partners.put("h1", "Old Inn@@en@@pw@@img1@@100@@c1@@en@@0");
        partners.put("h2", "New Inn@@en@@pw@@img2@@300@@c1@@en@@0");
        AppPreferences.getInstance().storeMap(partners, "partnersData");
        Map<String, String> dbs = new HashMap<>();
        dbs.put("hotel_h1_en", "123");
        dbs.put("hotel_h2_en", "456");
        AppPreferences.getInstance().storeMap(dbs, "latestLiteDbsTS");
        File first = new File(DeviceUtils.getFilesDirPath(), "hotel_h1_en_123.sqlite");
        File second = new File(DeviceUtils.getFilesDirPath(), "hotel_h2_en_456.sqlite");
        assertTrue(first.createNewFile() && second.createNewFile());
        HotelInfoPartnersHistoryActivity activity = Robolectric.buildActivity(HotelInfoPartnersHistoryActivity.class).setup().get();

        View delete = new View(activity);
        delete.setId(R.id.buttonDeleteOfflineStuff);
        activity.onViewString(delete, "h1");

        assertFalse(first.exists());
        assertTrue(second.exists());
        assertFalse(AppPreferences.getInstance().getMap("latestLiteDbsTS").containsKey("hotel_h1_en"));
    }
}
