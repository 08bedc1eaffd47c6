package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    /** The city's sight p1 is an audio POI with a video. */
    @Before
    public void serveCity() throws Exception {
        server = ServedCity.serve(folder.getRoot(), "poi-p1", "{\"title\":\"Chapel\",\"body\":\"Built in 1482.\",\"lat\":46.96,\"lng\":8.365,"
                + "\"viewType\":\"audio\",\"showOnMap\":true,\"tagKeys\":[\":s:sight\"],\"video\":[\"chapel.mp4\"]}");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anAudioPoiShowsItsTextPlaysIsMarkedFavouriteAndOpensItsMapAndVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", "p1");
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).setup().get();

        assertEquals("Chapel", ((TextView) activity.findViewById(R.id.textHeader)).getText().toString());
        assertEquals("Built in 1482.", ((TextView) activity.findViewById(R.id.htmlDescription)).getText().toString());

        ImageView play = activity.findViewById(R.id.audioPlay);
        play.performClick();
        assertTrue(PoiPlayer.INSTANCE.isPlaying());
        assertEquals("p1", PoiPlayer.INSTANCE.currentPoi.getId());
        assertEquals(R.drawable.ic_pause_24px_wrapper, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.favoriteButton).performClick();
        FavoritesHelper.loadFavoritesContainer();
        assertTrue(FavoritesHelper.getFavoritePoiIds().contains("p1"));

        activity.findViewById(R.id.buttonShowOnMapCV).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("p1", map.getStringExtra("poiId"));

        ((ViewGroup) activity.findViewById(R.id.imagesList)).getChildAt(0).findViewById(R.id.picture).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("p1", video.getStringExtra("KEY_POI_ID"));
        assertEquals(0, video.getIntExtra("KEY_IMAGEINDEX", -1));
    }

    @Test
    public void aTapOnPlayIsAnsweredWithoutHoldingTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", "p1");
        ImageView play = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).setup().get().findViewById(R.id.audioPlay);
        play.performClick();

        long start = System.currentTimeMillis();
        play.performClick();
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void aPoiIdThatNoDataHoldsClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", "p404");
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAudioPlayersListButtonCallsTheListenerSetOnThePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIActivity.class).putExtra("poiId", "p1");
        HotelInfoPOIActivity activity = Robolectric.buildActivity(HotelInfoPOIActivity.class, intent).setup().get();

        AudioPlayerView player = activity.findViewById(R.id.audioPlayer);
        List<View> clicked = new ArrayList<>();
        player.setListListener(clicked::add);
        player.findViewById(R.id.listButton).performClick();
        assertEquals(1, clicked.size());
    }

    @Test
    public void aPoiWithOnePhotoAndOneWithThreeShowThemInTheScrollingStrip() {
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
    }
}
