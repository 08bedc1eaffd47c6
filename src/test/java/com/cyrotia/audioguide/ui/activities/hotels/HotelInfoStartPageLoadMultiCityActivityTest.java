package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadMultiCityActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aCityChosenAfterAPartnerLoadsWithoutItDownloadsItsMediaAndItsPageOpensAScreenNode() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c9", "city_c9_en", "info-c9", "{\"name\":\"Lucerne\",\"languages\":[\"en\"]}",
                "node-c9", "{\"type\":\"LIST\",\"name\":\"Lucerne\",\"childNodeIds\":[]}");
        ServedLiteDb.write(data.getRoot(), "hotel/1/h1", "hotel_h1_en", "info", "{\"name\":\"Seehof\",\"destinationId\":\"c9\"}",
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\",\"childNodeIds\":[]}");
        File root = data.getRoot();
        ServedLiteDb.write(root, "city/1/c1", "city_c1_en", "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\"]}",
                "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[\"n1\",\"n2\"],\"poiIds\":[\"p1\",\"p2\"]}",
                "poi-p1", "{\"title\":\"Winkelried monument\",\"lat\":46.957,\"lng\":8.366}",
                "poi-p2", "{\"title\":\"Town hall\",\"lat\":46.958,\"lng\":8.365}",
                "media_v2", "{\"mediaFiles\":{\"all\":{\"p1.jpg\":\"city/1/c1/\",\"p2.jpg\":\"city/1/c1/\"},"
                        + "\"en\":{\"p1.mp4\":\"city/1/c1/en/\"}}}",
                "node-n1", "{\"type\":\"INFO\",\"name\":\"Old town\",\"parentId\":\"c1\"}",
                "node-n2", "{\"type\":\"ACTIVITY\",\"name\":\"Plan your day\",\"parentId\":\"c1\","
                        + "\"activityClassName\":\".hotels.HotelInfoPlanningHelpActivity\",\"params\":{\"activityTitle\":\"Day planner\"}}");
        ServedLiteDb.file(root, "city/1/c1/p1.jpg", "monument");
        ServedLiteDb.file(root, "city/1/c1/p2.jpg", "hall");
        ServedLiteDb.file(root, "city/1/c1/en/p1.mp4", "film");
        ServedLiteDb.file(root, "city/1/c1/c1_2.mbtiles", "tiles");
        ServedLiteDb.file(root, "city/1/c1/c1_13-gh.ghz", "graph");
        ServedLiteDb.file(root, "download/journal-demo/mobile.journal_example_640x360.mp4", "help");
        server = StandInServer.start(data.getRoot());
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setFirstRun(false);
        prefs.setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        prefs.setCurrentLanguage("en");
        prefs.setDestinationId("c9");
        prefs.setDestinationLanguage("en");
        prefs.setHotelId("h1");
        prefs.setHotelLanguage("en");
        JsonRequestHelper.fillAppDataContainer(null, true, false);
        assertNotNull(AppData.getInstance().getHotelInfo());

        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup().get();
        View city = new View(start);
        city.setTag("c1");
        start.goToCity(city);
        Intent load = shadowOf(start).getNextStartedActivity();
        assertEquals("c1", load.getStringExtra("cityId"));
        HotelInfoStartPageLoadMultiCityActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, load).setup().get();

        Intent enter = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals("c1", prefs.getDestinationId());
        assertNull(prefs.getHotelId());
        long end = System.currentTimeMillis() + 30000;
        while (!"100".equals(prefs.getMap("citiesViewMode").get("c1"))) {
            assertTrue("progress " + prefs.getMap("citiesViewMode"), System.currentTimeMillis() < end);
            finishSystemDownloads();
            // the progress checks run at most every 1.8 s of uptime, which Robolectric's clock keeps
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(100);
        }
        assertNotNull(AppData.getInstance().getPoiById("p1"));
        File media = new File(DeviceUtils.getStoragePath());
        assertEquals("monument", read(new File(media, "city_c1/p1.jpg")));
        assertEquals("hall", read(new File(media, "city_c1/p2.jpg")));
        assertEquals("film", read(new File(media, "city_c1_en/p1.mp4")));
        assertEquals("tiles", read(new File(DeviceUtils.getExternalPath(), "c1_2.mbtiles")));
        Activity entered = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, enter).setup().get();
        for (int i = 0; i < 300 && shadowOf(entered).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(new File(DeviceUtils.getFilesDirPath(), "city_c1_en_5.sqlite").exists());
        HotelInfoServicesActivity page = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                shadowOf(entered).getNextStartedActivity()).setup().get();
        RecyclerView grid = page.findViewById(R.id.hotelInfoGridView);
        View card = null;
        for (int i = 0; i < 100 && card == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            card = HotelInfoServicesActivityTest.findText(grid, "Plan your day");
        }
        assertNotNull(HotelInfoServicesActivityTest.findText(grid, "Old town"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.findContainingItemView(card).findViewById(R.id.card_view_outer).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoPlanningHelpActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Day planner", opened.getStringExtra("activityTitle"));
    }

    @Test
    public void aLanguageChangeKeepsThePartnerInTheNewLanguage() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCurrentLanguage("de");
        prefs.setDestinationId("c1");
        prefs.setHotelId("h1");
        prefs.setHotelLanguage("en");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                .putExtra("cityId", "c1").putExtra("newLang", "de");
        HotelInfoStartPageLoadMultiCityActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, intent).setup().get();

        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("h1", prefs.getHotelId());
        assertEquals("de", prefs.getHotelLanguage());
        assertEquals("de", prefs.getDestinationLanguage());
    }


    /** The device's download manager at work: each queued download is fetched into its file. */
    private static void finishSystemDownloads() throws Exception {
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            while (queued.moveToNext()) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(
                        queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
                File target = new File(request.getDestination().getPath());
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                request.setTotalSize(target.length());
                request.setBytesSoFar(target.length());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
