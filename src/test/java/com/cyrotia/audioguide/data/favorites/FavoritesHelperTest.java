package com.cyrotia.audioguide.data.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A point the user saves and a city POI marked as favourite go into the destination's favourites
 * file and come back from it when the favourites are read again.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesHelperTest {

    @Test
    public void savedFavouritesAreReadBackFromTheDestinationsFile() {
        AppPreferences.getInstance().setDestinationId("c1");
        AGPoi bench = FavoritesHelper.createAGPoi(46.95, 8.36, "Bench");
        FavoritesHelper.saveFavoritePoi(bench);
        FavoritesHelper.addFavorite("p7");
        assertTrue(new File(DeviceUtils.getStoragePath(), "c1favorites.json").isFile());

        // another destination has none; coming back reads the file again
        AppPreferences.getInstance().setDestinationId("c2");
        FavoritesHelper.loadFavoritesContainer();
        assertNull(FavoritesHelper.getUserFavorite(bench.getId()));
        AppPreferences.getInstance().setDestinationId("c1");
        FavoritesHelper.loadFavoritesContainer();

        AGPoi read = FavoritesHelper.getUserFavorite(bench.getId());
        assertEquals("Bench", read.getName());
        assertEquals(46.95, read.location.getLat(), 1e-9);
        assertEquals(8.36, read.location.getLng(), 1e-9);
        assertTrue(FavoritesHelper.isFavorite("p7"));
        assertTrue(FavoritesHelper.isUserFavorite(bench.getId()));
    }
}
