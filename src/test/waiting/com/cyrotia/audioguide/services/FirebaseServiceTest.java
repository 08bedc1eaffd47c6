package com.cyrotia.audioguide.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.playback.DataLoader;
import com.cyrotia.audioguide.workers.NotificationsUpdateWorker;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes as Firebase hands them to the service, and the workers they start, with the push server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        requests.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            if (path.equals("/rest/notifications/subscribe")) {
                reply(exchange, "{\"code\":200}");
            } else if (path.equals("/rest/notifications/getnew")) {
                reply(exchange, "{\"notifications\":[{\"id\":\"n1\",\"ownerId\":\"h42\",\"ownerInfo\":\"Lake Hotel\","
                        + "\"title\":\"Pool open\",\"description\":\"Until 9 pm\",\"updated\":1700000000000}]}");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        Loopback.route(server.getAddress().getPort());
        AppPreferences.getInstance().setHotelId("h42");
        AppPreferences.getInstance().setHotelCityId("c7");
        AppPreferences.getInstance().setHotelLanguage("de");
        AppPreferences.getInstance().setString("current_firebase_token", "device-token");
        HotelInfoPreferences.storeToken("user-token");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void partnerContextValuesFromThePartnersTopicSwitchItToAlternativeMode() {
        AppData.getInstance().setContainer(new AppDataContainer(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        AppData.getInstance().setWasContainerUpdated(true);
        Map<String, String> conditions = new HashMap<>();
        conditions.put("h42", "pool_open");
        AppPreferences.getInstance().storeMap(conditions, "secondsConditionsMap");
        Map<String, String> partners = new HashMap<>();
        partners.put("h42", "state_0");
        AppPreferences.getInstance().storeMap(partners, "partnersInAlterMode");
        List<String> loaded = new ArrayList<>();
        DataLoader.getInstance().listener = loaded::add;

        Bundle data = new Bundle();
        data.putString("from", "/topics/h42");
        data.putString("system_message", "partner_context_values");
        data.putString("pool_open", "true");
        data.putString("water", "24");
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Map<String, String> stored = AppPreferences.getInstance().getMap("partnersInAlterMode");
        assertEquals("state_1", stored.get("h42"));
        assertEquals("pool_open:true@@water:24", stored.get("h42_cv"));
        assertEquals(Collections.singletonList("setPartnerInAlterMode"), loaded);
    }

    @Test
    public void aNotificationPushFetchesTheNewNotificationsAndPostsThem() throws Exception {
        AppPreferences.getInstance().addEnPushOwner("h42");
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Lake Hotel");
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(push));
        meetConstraints(NotificationsUpdateWorker.class);

        String request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request, request.startsWith("/rest/notifications/getnew ") && request.contains("h42"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        for (int i = 0; i < 100 && posted == null; i++) {
            posted = shadowOf(manager).getNotification("n1".hashCode());
            Thread.sleep(50);
        }
        assertNotNull(posted);
        assertEquals(1, AppPreferences.getInstance().getNotifications().size());
        assertTrue(AppPreferences.getInstance().getNotifications().iterator().next().contains("Pool open"));
    }

    @Test
    public void theSubscribeWorkerSubscribesTheHotelAndEnablesItsPushes() throws Exception {
        FirebaseService.subscribe();
        WorkInfo info = meetConstraints(SubscribeWorker.class);

        String request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request, request.startsWith("/rest/notifications/subscribe ")
                && request.contains("\"ownerId\":\"h42\"") && request.contains("\"deviceToken\":\"device-token\"")
                && request.contains("\"language\":\"de\""));
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(info.getId()).get().getState());
        assertTrue(AppPreferences.getInstance().getEnPushOwners().contains("h42"));
    }

    /** The one request enqueued for the worker class, run now that its network constraint is met. */
    private WorkInfo meetConstraints(Class<?> worker) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
        assertEquals(1, infos.size());
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(infos.get(0).getId());
        return infos.get(0);
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends the app's https and http requests, whatever their host, to the loopback server. */
    static final class Loopback {
        static synchronized void route(int port) {
            System.setProperty("loopback.port", String.valueOf(port));
            if (System.getProperty("loopback.routed") != null) return;
            System.setProperty("loopback.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("loopback.port"), url.getFile()).openConnection(Proxy.NO_PROXY);
                }
            });
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("loopback.port"))));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
    }
}
