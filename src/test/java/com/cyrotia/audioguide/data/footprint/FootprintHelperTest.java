package com.cyrotia.audioguide.data.footprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Visits queued on the device are sent to the health service; the one the server takes and the
 * one it already holds (409) both leave the outbox, and both stay in the visit history.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintHelperTest {

    private static final String MY_VISITS = "https://api.example/rest/health/myvisits";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void queuedVisitsAreSentAndLeaveTheOutboxAlsoOn409() throws Exception {
        String token = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-f"), TokenHolder.class).getResponse().getToken();
        HotelInfoPreferences.storeToken(token);
        HttpRequestHelper.setToken(token);

        VisitInfo known = new VisitInfo(1000L, "p1", new ArrayList<Visitor>());
        HttpRequestHelper.sendHttpRequest(MY_VISITS, known, ResponseData.class);
        VisitInfo fresh = new VisitInfo(2000L, "p1", new ArrayList<Visitor>());
        FootprintHelper.addVisitInfo(known);
        FootprintHelper.addVisitInfo(fresh);
        String db = ResourceProvider.getLocalVisitInfoDBPath();
        assertEquals(2, SQLiteHelper.getAllItemsFromTable(db, FootprintHelper.SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class).size());

        FootprintHelper.sendVisitInfoToServer();
        long end = System.currentTimeMillis() + 15000;
        while (!SQLiteHelper.getAllItemsFromTable(db, FootprintHelper.SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class).isEmpty()) {
            assertTrue("the outbox is still not empty", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }

        assertEquals(2, FootprintHelper.getVisitInfos().size());
        // the server holds the fresh visit now
        assertEquals("409", HttpRequestHelper.sendHttpRequest(MY_VISITS, fresh, ResponseData.class).getResponseCode());
    }

    @Test
    public void aFootprintCodeGivesBackThePartnerTableAndEvent() {
        String code = FootprintHelper.getFootprintStringFromFields("p-1", "t2", "Dinner >> 8?");
        assertTrue(FootprintHelper.checkFootprintQr(code));
        Map<String, String> fields = FootprintHelper.getFootprintFieldsFromQr(code);
        assertEquals("p-1", fields.get(FootprintHelper.PARTNER_ID_KEY));
        assertEquals("t2", fields.get(FootprintHelper.TABLE_ID_KEY));
        assertEquals("Dinner >> 8?", fields.get(FootprintHelper.EVENT_NAME_KEY));
        assertFalse(FootprintHelper.checkFootprintQr("https://share.example/mobileapp?footprint_p1"));
    }
}
