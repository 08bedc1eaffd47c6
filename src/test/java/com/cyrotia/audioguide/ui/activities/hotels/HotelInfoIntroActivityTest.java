package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoIntroActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        File pages = new File(data.getRoot(), "rest/site/howitworks/" + AppPreferences.getInstance().getCurrentLanguage());
        pages.getParentFile().mkdirs();
        Files.write(pages.toPath(), ("[{\"title\":\"Welcome\",\"description\":\"Your guide\",\"imageUrl\":\"https://images.example/1.png\"},"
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
    public void theFirstRunShowsTheServersPagesThenOpensTheStartPage() throws Exception {
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        HotelInfoStartPageActivity startPage = Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
        Intent starter = shadowOf(startPage).getNextStartedActivity();
        assertEquals(HotelInfoIntroActivity.class.getName(), starter.getComponent().getClassName());

        HotelInfoIntroActivity activity = Robolectric.buildActivity(HotelInfoIntroActivity.class, starter).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(3, PushHistoryDB.getInstance().getAllIntroHelpRows().size());
        activity.onNext(null);
        assertEquals(1, pager.getCurrentItem());
        activity.onNext(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoStartPageActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isFromMenu", true));
        assertTrue(next.hasExtra("dataStringStoredInIntro"));
        assertTrue(AppPreferences.getInstance().getIntroFiles().contains(".hotels.HotelInfoStartPageActivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIntroSkippedAfterAnotherIsStoredBesideIt() throws Exception {
        Robolectric.buildActivity(HotelInfoIntroActivity.class).setup().get().onSkip(null);
        Robolectric.buildActivity(HotelInfoIntroActivity.class,
                new Intent().putExtra("activityClassName", ".hotels.HotelInfoServicesActivity")).setup().get().onSkip(null);

        // what the next start of the app reads
        Application app = RuntimeEnvironment.getApplication();
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(),
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains(".hotels.HotelInfoStartPageActivity"));
        assertTrue(stored.contains(".hotels.HotelInfoServicesActivity"));
    }
}
