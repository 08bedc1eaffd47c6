package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.PartnersHistoryAdapter;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoIntroFromMenuActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        File pages = new File(data.getRoot(), "rest/site/howitworks/" + AppPreferences.getInstance().getCurrentLanguage());
        pages.getParentFile().mkdirs();
        Files.write(pages.toPath(), ("[{\"title\":\"How it works\",\"description\":\"Pick a topic\",\"imageUrl\":\"\"},"
                + "{\"title\":\"Maps\",\"description\":\"Find your way\",\"imageUrl\":\"https://images.example/1.png\"},"
                + "{\"title\":\"Draft\",\"description\":\"No picture yet\",\"imageUrl\":\"\"},"
                + "{\"title\":\"Listen\",\"description\":\"Audio at each place\",\"imageUrl\":\"https://images.example/2.png\"}]")
                .getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theListedTopicsOpenTheIntroAtTheChosenPage() throws Exception {
        HotelInfoIntroFromMenuActivity activity = Robolectric.buildActivity(HotelInfoIntroFromMenuActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.helpItemsRecyclerView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        ((PartnersHistoryAdapter.PartnersViewHolder) list.findViewHolderForAdapterPosition(2)).cell.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoIntroActivity.class.getName(), next.getComponent().getClassName());

        HotelInfoIntroActivity intro = Robolectric.buildActivity(HotelInfoIntroActivity.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        intro.onNext(null);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aTapOnTheIntroVideoLoadsTheVideo() throws Exception {
        File pages = new File(data.getRoot(), "rest/site/howitworks/" + AppPreferences.getInstance().getCurrentLanguage());
        Files.write(pages.toPath(), ("[{\"title\":\"How it works\",\"description\":\"<a href=\\\"https://media.example/pub/intro.mp4\\\">Watch</a>\",\"imageUrl\":\"\"},"
                + "{\"title\":\"Maps\",\"description\":\"Find your way\",\"imageUrl\":\"https://images.example/1.png\"}]")
                .getBytes(StandardCharsets.UTF_8));
        HotelInfoIntroFromMenuActivity activity = Robolectric.buildActivity(HotelInfoIntroFromMenuActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.helpItemsRecyclerView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        ViewGroup video = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.web_container);
        video.performClick();
        WebView player = (WebView) video.getChildAt(0);
        assertEquals("https://media.example/pub/intro.mp4", shadowOf(player).getLastLoadedUrl());
    }
}
