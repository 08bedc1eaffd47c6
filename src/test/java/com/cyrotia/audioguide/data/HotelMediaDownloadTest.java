package com.cyrotia.audioguide.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The media of a loaded hotel download from the media server into the hotel's folders, and the
 * hotel's stored load progress reaches 100 %.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelMediaDownloadTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        write("hotel/1/h1/pic.jpg", "picture");
        write("hotel/1/h1/de/intro.mp3", "audio");
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hotelMediaEndInTheirFilesAndOneHundredPercent() throws Exception {
        JsonDoc hotel = new JsonDoc();
        hotel.mediaUrls = Collections.singletonMap("pic.jpg", "/hotel/1/h1/");
        hotel.langMediaUrls = Collections.singletonMap("intro.mp3", "/hotel/1/h1/de/");
        JsonRequestHelper.jDocForHotelsMap.put("h1", hotel);
        AppData.getInstance().setContainer(new AppDataContainer(null, new HotelDAO(hotel), null, null, null, null, null, null,
                null, null, null, null, null, hotel.mediaUrls, hotel.langMediaUrls, null, null, null, null, null, null, null,
                null, null, null, null, null));

        AppData.getInstance().startTimerForHotel("h1", "de");

        long end = System.currentTimeMillis() + 20000;
        while (!"100".equals(AppPreferences.getInstance().getMap("hotelsLoad").get("h1"))) {
            assertTrue("progress " + AppPreferences.getInstance().getMap("hotelsLoad"), System.currentTimeMillis() < end);
            // the progress check runs at most every 1.8 s of uptime, which Robolectric's clock keeps
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(100);
        }
        File media = new File(DeviceUtils.getStoragePath());
        assertEquals("picture", read(new File(media, "hotel_h1/pic.jpg")));
        assertEquals("audio", read(new File(media, "hotel_h1_de/intro.mp3")));
    }

    private void write(String name, String text) throws Exception {
        File file = new File(data.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
