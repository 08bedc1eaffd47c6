package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ServerHttpConfig;
import com.cyrotia.audioguide.nidwalden.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageDataTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void pullAsksTheServerForTheDestinationsData() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/ds/upd", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerHttpConfig.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        AppPreferences.getInstance().setDestinationId("d7");
        AGApplication.getInstance().initSubsystems();
        ManageData activity = Robolectric.buildActivity(ManageData.class).setup().get();

        activity.findViewById(R.id.dmj_bt_pull).performClick();
        for (int i = 0; i < 200 && body.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertNotNull(body.get());
        assertTrue(body.get(), body.get().contains("\"cmd\":\"pull\"") && body.get().contains("{\"group\":\"DST\",\"id\":\"d7\""));
    }
}
