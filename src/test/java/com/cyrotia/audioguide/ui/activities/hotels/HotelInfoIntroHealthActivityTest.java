package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoIntroHealthActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        File pages = new File(data.getRoot(), "rest/site/onboarding/5ebe78f50c0a36c1df2c609c/"
                + AppPreferences.getInstance().getCurrentLanguage());
        pages.getParentFile().mkdirs();
        Files.write(pages.toPath(), ("[{\"title\":\"Stay safe\",\"description\":\"Keep your distance\",\"imageUrl\":\"https://images.example/h1.png\"},"
                + "{\"title\":\"\",\"description\":\"\",\"imageUrl\":\"https://images.example/h2.png\"},"
                + "{\"title\":\"Draft\",\"description\":\"No picture yet\",\"imageUrl\":\"\"}]")
                .getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theTracingOnboardingShowsItsPagesOnceThenOpensTracing() throws Exception {
        HotelInfoContactTracingActivity tracing = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        Intent starter = shadowOf(tracing).getNextStartedActivity();
        assertEquals(HotelInfoIntroHealthActivity.class.getName(), starter.getComponent().getClassName());

        HotelInfoIntroHealthActivity activity = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class, starter).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(3, PushHistoryDB.getInstance().getAllIntroHealthHelpRows(".hotels.HotelInfoContactTracingActivity").size());
        activity.onNext(null);
        activity.onNext(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoContactTracingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().getIntroHealthFiles().contains(".hotels.HotelInfoContactTracingActivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheSelfProtectionHelpShowsNoneOfTheTracingPages() throws Exception {
        AppPreferences.getInstance().addIntroHealthFile(".hotels.HotelInfoContactTracingActivity");
        HotelInfoContactTracingActivity tracing = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        tracing.showHelp(null);
        Intent tracingIntro = shadowOf(tracing).getNextStartedActivity();
        ViewPager tracingPager = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class, tracingIntro).setup().get().findViewById(R.id.viewpager);
        for (int i = 0; i < 100 && tracingPager.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(2, tracingPager.getAdapter().getCount());

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        HotelInfoSelfProtectionActivity selfProtection = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelInfoSelfProtectionActivity.class).putExtra("topic", "settings")).setup().get();
        selfProtection.showHelp(null);
        HotelInfoIntroHealthActivity help = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class,
                shadowOf(selfProtection).getNextStartedActivity()).setup().get();

        assertNull(((ViewPager) help.findViewById(R.id.viewpager)).getAdapter());
        assertEquals(help.getString(R.string.wrong_response), ShadowToast.getTextOfLatestToast());
    }
}
