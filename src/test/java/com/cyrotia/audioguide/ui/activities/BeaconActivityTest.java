package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconActivityTest {

    @Test
    public void aBeaconOpensItsPoiAndCloses() {
        AGPoi poi = FavoritesHelper.createAGPoi(46.95, 8.36, "Chapel");
        FavoritesHelper.saveFavoritePoi(poi);

        BeaconActivity activity = Robolectric.buildActivity(BeaconActivity.class,
                new Intent().putExtra("poiId", poi.getId())).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(poi.getId(), opened.getStringExtra("poiId"));
        assertTrue(activity.isFinishing());
    }
}
