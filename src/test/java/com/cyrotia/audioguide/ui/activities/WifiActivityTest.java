package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HotelConfirmationTask;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tg.mob.dbtask.ObjectStore;
import tg.mob.wifi.WifiService;
import tg.mob.wifi.WifiSession;

/**
 * A guest confirmed at the hotel gets the hotel's network and hotspot provider from the data
 * server; on the Wi-Fi screen the guest requests a ticket for it, the server has the hotspot's
 * portal issue one, and the portal lets the device in with it; a made-up ticket it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the ticket walk first: it needs the app's singletons fresh
public class WifiActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        Files.write(new File(data.getRoot(), "objects.json").toPath(), ("["
                + "{\"type\":\"SPoi\",\"id\":\"poi1\",\"prnId\":\"b1\",\"group\":\"HTL\",\"groupId\":\"b1\",\"payload\":{\"id\":\"poi1\","
                + "\"parentId\":\"b1\",\"location\":{\"coordinates\":[8.36,46.95]},\"details\":{\"en\":{\"title\":\"Lakeside Hotel\"}}}},"
                + "{\"type\":\"Contact\",\"id\":\"c1\",\"prnId\":\"b1\",\"group\":\"HTL\",\"groupId\":\"b1\",\"payload\":{\"id\":\"c1\","
                + "\"destinationId\":\"d1\",\"parentId\":\"b1\",\"wifis\":[{\"id\":\"w1\",\"name\":\"LakeNet\",\"wkey\":\"lake-key\","
                + "\"providerId\":\"p1\",\"conftype\":\"SELECT\",\"inetConns\":[{\"key\":\"ic1\",\"value\":\"p1\",\"extra\":\"tk\"}]}]}},"
                + "{\"type\":\"FormDefinition\",\"id\":\"p1\",\"group\":\"PRV\",\"payload\":{\"formName\":\"p1\",\"formTitle\":\"Lake hotspot\","
                + "\"destinationId\":\"d1\",\"steps\":[{\"name\":\"tk\",\"title\":\"Room ticket\",\"connection\":\"TICKET\",\"requests\":"
                + "[{\"method\":\"POST\",\"path\":\"http://hotspot.example/login\",\"bodyParams\":{\"username\":{\"name\":\"ticket_user\"},"
                + "\"password\":{\"name\":\"ticket_pass\"}}}]}]}}]").getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aTicketRequestedForTheHotelsNetworkLetsTheDeviceInAndAMadeUpOneIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TokenHolder user = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-w"), TokenHolder.class).getResponse();
        HotelInfoPreferences.storeToken(user.getToken());
        HotelInfoPreferences.storeUserId(user.getUserId());
        AppPreferences.getInstance().setDestinationId("d1");
        AppPreferences.getInstance().setHotelId("b1");
        AGApplication.getInstance().initSubsystems();
        new HotelConfirmationTask(app);
        waitFor(() -> ObjectStore.getInstance().getObject2("c1", Contact.class) != null);

        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        waitFor(() -> WifiService.getUser() != null);
        activity.findViewById(R.id.wi_tab_tickets).performClick();
        RecyclerView tickets = activity.findViewById(R.id.wi_ticketlist);
        waitFor(() -> button(laidOut(tickets), "ticket") != null);
        assertTrue(text(tickets).contains("Lakeside Hotel|Network : LakeNet WAN: two steps|Lake hotspot: Room ticket, TICKET|"));
        button(tickets, "ticket").performClick();
        waitFor(() -> text(laidOut(tickets)).contains("has ticket"));

        ScanResult scan = new ScanResult();
        scan.SSID = "LakeNet";
        scan.BSSID = "00:11:22:33:44:55";
        scan.capabilities = "[WPA2-PSK-CCMP]";
        scan.level = -50;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan));
        activity.findViewById(R.id.wi_tab_nets).performClick();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        RecyclerView nets = activity.findViewById(R.id.wi_netlist);
        waitFor(() -> laidOut(nets).getChildCount() == 1
                && nets.getChildAt(0).findViewById(R.id.wirec_connecttic).getVisibility() == View.VISIBLE);
        WifiSession session = WifiService.getConnections().get(0);
        nets.getChildAt(0).findViewById(R.id.wirec_connecttic).performClick();
        waitFor(() -> session.config == WifiSession.ConnState.WAN || session.config == WifiSession.ConnState.ERROR);
        assertEquals(WifiSession.ConnState.WAN, session.config);

        activity.findViewById(R.id.wi_tab_options).performClick();
        activity.findViewById(R.id.wi_options_testmode).performClick();
        activity.findViewById(R.id.wi_options_faketicket).performClick();
        activity.findViewById(R.id.wi_options_testmode).performClick();
        activity.findViewById(R.id.wi_tab_nets).performClick();
        waitFor(() -> laidOut(nets).getChildCount() == 1);
        nets.getChildAt(0).findViewById(R.id.wirec_connecttic).performClick();
        waitFor(() -> session.config == WifiSession.ConnState.ERROR);
    }

    @Test
    public void onADeviceInALanguageTheDataServerLacksTheHotelsNetworkStillArrives() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("fi", "FI"));
        try {
            TokenHolder user = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                    new DeviceForm("device-fi"), TokenHolder.class).getResponse();
            HotelInfoPreferences.storeToken(user.getToken());
            HotelInfoPreferences.storeUserId(user.getUserId());
            AppPreferences.getInstance().setDestinationId("d1");
            AppPreferences.getInstance().setHotelId("b1");
            AGApplication.getInstance().initSubsystems();
            new HotelConfirmationTask(RuntimeEnvironment.getApplication());
            waitFor(() -> ObjectStore.getInstance().getObject2("c1", Contact.class) != null);
            assertEquals("LakeNet", ObjectStore.getInstance().getObject2("c1", Contact.class).getWifis().get(0).getName());
        } finally {
            Locale.setDefault(device);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    private static Button button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && !(view instanceof Button)) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
