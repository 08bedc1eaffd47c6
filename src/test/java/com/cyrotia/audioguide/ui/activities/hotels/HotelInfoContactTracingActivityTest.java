package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.alarm.BleScanner;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.CommonUtils;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
        // The app's own background requests set the shared token from the stored one, so the device asked as is stored too.
        HotelInfoPreferences.storeToken(token);
        HttpRequestHelper.setToken(token);
        return ((HotelInfoContactTracingActivity.InfectedContactResponse) HttpRequestHelper.sendHttpRequest(
                "https://service-host.example/rest/health/findInfectedContact", "",
                HotelInfoContactTracingActivity.InfectedContactResponse.class, true).getResponse()).infectionNotice;
    }

    private static String text(HotelInfoContactTracingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportingIllnessSendsTheScannedContactsAndShowsTheCode() throws Exception {
        // The stand-in knows a device by the key of the id it registered with: here its Bluetooth address.
        String[] met = {"00:11:22:33:AA:BB", "00:11:22:33:AA:CC"};
        String[] metTokens = {register(met[0]), register(met[1])};
        HotelInfoPreferences.storeToken(register("device-a"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        new BleScanner().startScan();
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, new byte[] {2, 1, 6}));
        for (String address : met) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(address), record, -70, 0L));
        }
        ShadowLooper.idleMainLooper();

        HotelInfoContactTracingActivity activity = Robolectric.buildActivity(HotelInfoContactTracingActivity.class).setup().get();
        activity.findViewById(R.id.button_send_to_server_CV).performClick();
        activity.findViewById(R.id.confirm_button_TV).performClick();
        // The screen's own infection lookup sets the shared token too, so it has to be done first.
        String noContact = activity.getString(R.string.contact_trace_5);
        for (int i = 0; i < 100 && (AppPreferences.getInstance().getContactTracing().isEmpty()
                || !noContact.equals(text(activity, R.id.incoming_notifications_TV))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        String[] stored = AppPreferences.getInstance().getContactTracing().split("\\|");
        assertEquals(8, stored[1].length());
        assertEquals(stored[1].substring(0, 1), text(activity, R.id.code_1));
        assertEquals(stored[1].substring(7), text(activity, R.id.code_8));
        assertTrue(PushHistoryDB.getInstance().fetchAllNotSentToServerContacts().isEmpty());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, notice(metTokens[0]));
        assertEquals(today, notice(metTokens[1]));
    }

    @Test
    public void aContactReportedByAnIllUserIsShownAsAWarning() throws Exception {
        String seen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        HttpRequestHelper.setToken(register("device-a"));
        ResponseData saved = HttpRequestHelper.sendHttpRequestForContact("https://service-host.example/rest/health/saveNearUserKeys",
                "{\"userKeys\": [{\"" + CommonUtils.md5Hex("device-b") + "\":\"" + seen + "\"}], \"confirmCode\":\"ABCDEFGH\"}",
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
        TextView yes = activity.findViewById(R.id.yes_buttonTV);
        assertNotEquals(yes.getCurrentTextColor(), ((CardView) activity.findViewById(R.id.yes_buttonCV)).getCardBackgroundColor().getDefaultColor());
    }
}
