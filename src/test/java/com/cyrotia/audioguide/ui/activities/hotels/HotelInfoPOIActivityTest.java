package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anAudioPoiShowsItsTextPlaysIsMarkedFavouriteAndOpensItsMapAndVideo() {
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        CityLiteDb.write("d1");
        SQLiteDatabase city = SQLiteDatabase.openDatabase(
                new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        city.execSQL("update document set jsondata = ? where objid = 'poi-p42'", new Object[]{"{\"title\":\"Winkelried monument\","
                + "\"body\":\"Raised in 1865.\",\"lat\":46.957,\"lng\":8.366,\"viewType\":\"audio\",\"showOnMap\":true,\"tagKeys\":[\":s:sights\"],"
                + "\"video\":[\"monument.mp4\"]}"});
        city.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class)
                .putExtra("poiId", "p42").putExtra("activityTitle", "Old town");
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).setup().get();

        assertEquals("Winkelried monument", ((TextView) activity.findViewById(R.id.textHeader)).getText().toString());
        assertEquals("Raised in 1865.", ((TextView) activity.findViewById(R.id.htmlDescription)).getText().toString());

        ImageView play = activity.findViewById(R.id.audioPlay);
        play.performClick();
        assertTrue(PoiPlayer.INSTANCE.isPlaying());
        assertEquals("p42", PoiPlayer.INSTANCE.currentPoi.getId());
        assertEquals(R.drawable.ic_pause_24px_wrapper, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.favoriteButton).performClick();
        FavoritesHelper.loadFavoritesContainer();
        assertTrue(FavoritesHelper.getFavoritePoiIds().contains("p42"));

        activity.findViewById(R.id.buttonShowOnMapCV).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("p42", map.getStringExtra("poiId"));

        ((ViewGroup) activity.findViewById(R.id.imagesList)).getChildAt(0).findViewById(R.id.picture).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("p42", video.getStringExtra("KEY_POI_ID"));
        assertEquals(0, video.getIntExtra("KEY_IMAGEINDEX", -1));
    }

    @Test
    public void aPoiWithOnePhotoAndOneWithThreeShowThemInTheScrollingStrip() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot());
        try {
            ServedCity.load();
            AGApplication.getInstance().initSubsystems();
            for (String[] poi : new String[][]{{"p2", "1"}, {"p3", "3"}}) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", poi[0]);
                HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).setup().get();

                HorizontalScrollView strip = activity.findViewById(R.id.imageslScrollView);
                ViewGroup images = activity.findViewById(R.id.imagesList);
                assertSame(strip, images.getParent());
                assertEquals(Integer.parseInt(poi[1]), images.getChildCount());
                ImageView last = images.getChildAt(images.getChildCount() - 1).findViewById(R.id.picture);
                assertEquals(R.id.pictureFL, ((View) last.getParent()).getId());
            }
        } finally {
            server.stop();
        }
    }
}
