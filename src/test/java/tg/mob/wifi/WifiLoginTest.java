package tg.mob.wifi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.wifi.ScanResult;

import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormRequest;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.audioguide.ServerHttpConfig;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.FrmParam;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tg.mob.dbtask.DbTasks;
import tg.mob.dbtask.ObjectStore;

@RunWith(RobolectricTestRunner.class)
public class WifiLoginTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void joinsTheNetworkAndSendsTheProvidersLoginFormWithTheTicket() throws Exception {
        AtomicReference<String> form = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            form.set(exchange.getRequestMethod() + " " + bytes.toString("UTF-8"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        DbTasks.init(app, new ServerHttpConfig(app));
        Contact hotel = new Contact();
        hotel.setId("c1");
        hotel.setDestinationId("d1");
        FormRequest login = new FormRequest();
        login.method = FormRequest.HttpMethod.POST;
        login.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
        login.bodyParams = new LinkedHashMap<>();
        login.bodyParams.put("lang", new FrmParam("lang", Arrays.asList("en")));
        login.bodyParams.put("code", new FrmParam(FrmParam.FNAME.ticket_pass.name(), null));
        FormStep step = new FormStep();
        step.name = "login";
        step.getRequests().add(login);
        FormDefinition provider = new FormDefinition();
        provider.formName = "p1";
        provider.steps = new ArrayList<>(Arrays.asList(step));
        ObjectStore.getInstance().putObjectList(Arrays.<Object>asList(hotel, provider));

        ScanResult scan = new ScanResult();
        scan.SSID = "HotelNet";
        scan.BSSID = "00:11:22:33:44:55";
        scan.capabilities = "[WPA2-PSK-CCMP]";
        scan.level = -50;
        WifiSession rec = new WifiSession();
        rec.update(scan);

        WifiService.startConnectionTest(rec, "c1", "p1", "wifi-key", "ticket 7");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && rec.config != WifiSession.ConnState.WAN && rec.config != WifiSession.ConnState.ERROR) {
            Thread.sleep(20);
        }
        assertEquals(WifiSession.ConnState.WAN, rec.config);
        assertEquals("POST lang=en&code=ticket+7", form.get());
    }
}
