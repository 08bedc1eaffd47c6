package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.CommonUtils2;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoContactTracingActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(data.getRoot());
        AppPreferences.getInstance().addIntroHealthFile(".hotels.HotelInfoContactTracingActivity");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String register(String deviceId) {
        return HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm(deviceId), TokenHolder.class).getResponse().getToken();
    }

    private static String notice(String token) {
        HttpRequestHelper.setToken(token);
        return ((HotelInfoContactTracingActivity.InfectedContactResponse) HttpRequestHelper.sendHttpRequest(
                "https://service-host.example/rest/health/findInfectedContact", "",
                HotelInfoContactTracingActivity.InfectedContactResponse.class, true).getResponse()).infectionNotice;
    }

    private static String text(HotelInfoContactTracingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportingIllnessSendsTheUnsentContactsAndShowsTheCode() throws Exception {
        String contactToken = register("device-b");
        HotelInfoPreferences.storeToken(register("device-a"));
        String seen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        BTContactData contact = new BTContactData();
        contact.setTime(seen);
        contact.setData1(CommonUtils2.md5Hex("device-b"));
        PushHistoryDB.getInstance().insertBTContact(contact, 14);

        HotelInfoContactTracingActivity activity = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        activity.findViewById(R.id.button_send_to_server_CV).performClick();
        activity.findViewById(R.id.confirm_button_TV).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        String[] stored = AppPreferences.getInstance().getContactTracing().split("\\|");
        assertEquals(8, stored[1].length());
        assertEquals(stored[1].substring(0, 1), text(activity, R.id.code_1));
        assertEquals(stored[1].substring(7), text(activity, R.id.code_8));
        assertTrue(PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().isEmpty());
        assertEquals(seen.substring(0, 10), notice(contactToken));
    }

    @Test
    public void aContactReportedByAnIllUserIsShownAsAWarning() throws Exception {
        String seen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        HttpRequestHelper.setToken(register("device-a"));
        ResponseData saved = HttpRequestHelper.sendHttpRequestForContact("https://service-host.example/rest/health/saveNearUserKeys",
                "{\"userKeys\": [{\"" + CommonUtils2.md5Hex("device-b") + "\":\"" + seen + "\"}], \"confirmCode\":\"ABCDEFGH\"}",
                ResponseData.class, true).getResponse();
        assertEquals(200, saved.getCode());
        HotelInfoPreferences.storeToken(register("device-b"));

        HotelInfoContactTracingActivity activity = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        String warning = activity.getString(R.string.contact_trace_7);
        for (int i = 0; i < 100 && !warning.equals(text(activity, R.id.incoming_notifications_TV)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertEquals(warning, text(activity, R.id.incoming_notifications_TV));
    }
}
